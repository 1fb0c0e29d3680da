/*
 * Holds the pricing result for an order: the activity ID, the coupon eligibility flag, the final
 * payable amount and the price differences named in the field comments, all as plain strings with
 * getters and setters.
 */
package com.landatia.hbd.model;

public class ActivityPrice {
	private String activity_id;//活动ID
	private String coupon_state;//是否满足优惠券条件(表示满足使用条件，可使用任何一种优惠)
	/**
	 * Money values here are strings, so any arithmetic needs parsing first; a null or non-numeric
	 * value fails at that parsing step, not in this class.
	 */
	private String  amount_payable;//订单最终金额

	private String activity_poor_price;// 满减活动价格差
	private String coupon_price;// 优惠券面值
	private String coupon_poor_price;// 满减优惠券其他条件价格差
	public String getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}
	public String getCoupon_state() {
		return coupon_state;
	}
	public void setCoupon_state(String coupon_state) {
		this.coupon_state = coupon_state;
	}
	public String getAmount_payable() {
		return amount_payable;
	}
	public void setAmount_payable(String amount_payable) {
		this.amount_payable = amount_payable;
	}
	public String getActivity_poor_price() {
		return activity_poor_price;
	}
	public void setActivity_poor_price(String activity_poor_price) {
		this.activity_poor_price = activity_poor_price;
	}
	public String getCoupon_price() {
		return coupon_price;
	}
	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}
	public String getCoupon_poor_price() {
		return coupon_poor_price;
	}
	public void setCoupon_poor_price(String coupon_poor_price) {
		this.coupon_poor_price = coupon_poor_price;
	}

}
