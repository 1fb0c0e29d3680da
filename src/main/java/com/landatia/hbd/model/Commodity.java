/*
 * Serializable container for a list of commodity entries, a pay_order code, a confirm_order string
 * and an is_hhg string.
 */
package com.landatia.hbd.model;

import java.io.Serializable;
import java.util.List;

public class Commodity implements Serializable {
	/**
	 * Three int constants from 1 to 3, named for payment and call ordering; pay_order is a plain
	 * int, and this class does not restrict it to these values.
	 */
	public static final int AFTER_PAYMENT = 1;
	public static final int FIRST_PAYMEMNT = 2;
	public static final int FIRST_CALL = 3;
	private static final long serialVersionUID = -8801390673033735247L;
	private List<CommodityResponse> food_list;
	private int pay_order;
	private String confirm_order;// 确认订单
	private String is_hhg;

	public String getIs_hhg() {
		return is_hhg;
	}

	public void setIs_hhg(String is_hhg) {
		this.is_hhg = is_hhg;
	}

	public String getConfirm_order() {
		return confirm_order;
	}

	public void setConfirm_order(String confirm_order) {
		this.confirm_order = confirm_order;
	}

	public int getPay_order() {
		return pay_order;
	}

	public void setPay_order(int pay_order) {
		this.pay_order = pay_order;
	}

	public List<CommodityResponse> getFood_list() {
		return food_list;
	}

	public void setFood_list(List<CommodityResponse> food_list) {
		this.food_list = food_list;
	}
}
