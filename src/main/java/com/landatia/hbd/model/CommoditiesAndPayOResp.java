/*
 * Serializable pairing of an array of commodity entries with an integer pay_order, like Commodity
 * but holding the food as an array.
 */
package com.landatia.hbd.model;

import java.io.Serializable;
import java.util.Arrays;

public class CommoditiesAndPayOResp implements Serializable {

	private static final long serialVersionUID = -8801390673033735247L;
	private CommodityResponse[] food_list;
	private int pay_order;

	public CommodityResponse[] getFood_list() {
		return food_list;
	}

	public void setFood_list(CommodityResponse[] food_list) {
		this.food_list = food_list;
	}

	public int getPay_order() {
		return pay_order;
	}

	public void setPay_order(int pay_order) {
		this.pay_order = pay_order;
	}

	@Override
	public String toString() {
		// Arrays.toString prints null for a missing array and otherwise prints each element
		// through its own toString.
		return "CommoditiesAndPayOResp [food_list="
				+ Arrays.toString(food_list) + ", pay_order=" + pay_order + "]";
	}

}
