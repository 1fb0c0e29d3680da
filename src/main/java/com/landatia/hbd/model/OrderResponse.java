/*
 * Flat record of one order: identifiers, shop fields, integer status codes, money amounts and many
 * string flags. Most fields are read-only. state, pay_state, pay_method, knownstate, is_comment
 * and is_room also have setters, so those six values can be changed in place on an instance that
 * is already held.
 */
package com.landatia.hbd.model;

public class OrderResponse {
	/**
	 * id is an int while order_id is a string; they are separate fields, and neither is derived
	 * from the other here.
	 */
	private int id;
	private String order_id;
	private int shop_id;
	private String shop_name;
	private String shop_logo;
	private int shop_type;
	/**
	 * The status codes are plain ints with no named constants here. A value that was never filled
	 * reads as 0, which callers cannot tell apart from a real code 0.
	 */
	private int state;
	private int pay_state;
	private int pay_method;
	private int knownstate;
	private int is_comment;
	private int calling_state;
	private int storeNum;
	private String create_time;
	/**
	 * item_amount, amount_payable, carriage and package_amount are floats, so arithmetic on them
	 * can show binary rounding; for example, 0.1f + 0.2f is not exactly 0.3.
	 */
	private float item_amount;
	private float amount_payable;
	private float carriage;
	private float package_amount;
	private String address;
	private String phone;
	private String user_name;
	private String message;
	private String invoice;
	/**
	 * Coupon and discount values are strings, unlike the float amounts above, so they must be
	 * parsed before any arithmetic.
	 */
	private String coupon_id;
	private String coupon_price;
	private String discount_price;
	private String bar_code;
	private String confirm_order;
	private String confirm_add_order;
	/**
	 * The remaining flags and states are strings rather than ints like state above, so callers
	 * compare them as text.
	 */
	private String receive_all;
	private String is_hhg_order;
	private String is_room;
	private String is_room_time;
	private String room_time;
	private String refund_state;
	private String verification_show_type;

	public int getId() {
		return id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public int getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	public int getShop_type() {
		return shop_type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPay_state() {
		return pay_state;
	}

	public void setPay_state(int pay_state) {
		this.pay_state = pay_state;
	}

	public int getPay_method() {
		return pay_method;
	}

	public void setPay_method(int pay_method) {
		this.pay_method = pay_method;
	}

	public int getKnownstate() {
		return knownstate;
	}

	public void setKnownstate(int knownstate) {
		this.knownstate = knownstate;
	}

	public int getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(int is_comment) {
		this.is_comment = is_comment;
	}

	public int getCalling_state() {
		return calling_state;
	}

	public int getStoreNum() {
		return storeNum;
	}

	public String getCreate_time() {
		return create_time;
	}

	public float getItem_amount() {
		return item_amount;
	}

	public float getAmount_payable() {
		return amount_payable;
	}

	public float getCarriage() {
		return carriage;
	}

	public float getPackage_amount() {
		return package_amount;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getMessage() {
		return message;
	}

	public String getInvoice() {
		return invoice;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public String getBar_code() {
		return bar_code;
	}

	public String getConfirm_order() {
		return confirm_order;
	}

	public String getConfirm_add_order() {
		return confirm_add_order;
	}

	public String getReceive_all() {
		return receive_all;
	}

	public String getIs_hhg_order() {
		return is_hhg_order;
	}

	public String getIs_room() {
		return is_room;
	}

	/**
	 * is_room is the only string field in this class that has a setter.
	 */
	public void setIs_room(String is_room) {
		this.is_room = is_room;
	}

	public String getIs_room_time() {
		return is_room_time;
	}

	public String getRoom_time() {
		return room_time;
	}

	public String getRefund_state() {
		return refund_state;
	}

	public String getVerification_show_type() {
		return verification_show_type;
	}
}
