/*
 * Serializable record of a discount: start and end times, a price difference, a pay method and the
 * user's number, all as strings.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class FavourableResponse implements Serializable {
	private static final long serialVersionUID = 8176179372415026900L;
	private String start_time;// 开始时间
	private String end_time;// 结束时间
	/**
	 * poor_price and pay_method are opaque strings here; any numeric use or code comparison
	 * happens in the caller, which must cope with null when the field was never set.
	 */
	private String poor_price;
	private String pay_method;
	private String use_number;// 使用者号码

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPoor_price() {
		return poor_price;
	}

	public void setPoor_price(String poor_price) {
		this.poor_price = poor_price;
	}

	public String getPay_method() {
		return pay_method;
	}

	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}

	public String getUse_number() {
		return use_number;
	}

	public void setUse_number(String use_number) {
		this.use_number = use_number;
	}

}
