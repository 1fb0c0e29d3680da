/*
 * Describes one coupon: its ID, shop limit, face price, full_price, effective time and an integer
 * state, with plain accessors.
 */
package com.landatia.hbd.model;

public class Coupon {
	private String coupon_id;
	private String limit_shop;
	/**
	 * price and full_price are strings, so comparing an order total against full_price needs
	 * numeric parsing by the caller; state is an int and reads 0 when it was never set.
	 */
	private String price;
	private String full_price;
	private String effective_time;
	private int state;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getLimit_shop() {
		return limit_shop;
	}

	public void setLimit_shop(String limit_shop) {
		this.limit_shop = limit_shop;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFull_price() {
		return full_price;
	}

	public void setFull_price(String full_price) {
		this.full_price = full_price;
	}

	public String getEffective_time() {
		return effective_time;
	}

	public void setEffective_time(String effective_time) {
		this.effective_time = effective_time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
