/*
 * Full view of one shop order: shop details and location, order identity and status codes, payment
 * method and state, and table and order type. It also carries the original dishes in
 * order_content, each later addition in add_order_content, and discount, coupon, reminder, pickup
 * and refund text. It is a plain bean: every getter returns the stored value and every setter
 * assigns it without checks, so unset numbers read 0, booleans false, and strings and lists null.
 * Status and flag fields mix int, boolean and String types, so each must be compared in its own
 * type.
 */
package com.landatia.hbd.model;

import java.util.List;

public class ToShopOrderResponse {

	/**
	 * An int here, while PayBillOrder and PayBillOrderDetail hold shop_id as a String, so moving
	 * ids between these models needs parsing or formatting.
	 */
	private int shop_id;// 商家ID
	private String name;// 商家名称
	private String mobile; // 商家电话
	private String address; // 商家地址
	private String logo; // 商家LOGO
	/**
	 * Coordinates are doubles with no range check, and an unset position reads 0.0 for both.
	 */
	private double longitude; // 商家地址GPS经度
	private double latitude; // 商家地址GPS纬度
	private String shop_url; // 店家链接地址
	private boolean pos_state; // 是否开启POS打印机， 1为开启 0为不开启
	private String order_id;// 订单记录ID
	private String phone;// 订单唯一编号
	private String message;// 购买方留言
	private String order_extension;// 提示
	/**
	 * item_amount and amount_payable are floats, so cent amounts are approximations. The discount
	 * and coupon amounts further down are strings, so combining them needs parsing first.
	 */
	private float item_amount;// 总金额
	/**
	 * These codes match the PayBean constants one for one, so PayBean.getPayName(pay_method)
	 * yields the display label. Codes outside 0 to 7 fall back to the cash label there.
	 */
	private int pay_method;// 支付方法：0为默认，1为货到付款，2：为银联支付，3：为刷卡支付，4：为现金支付，5：为支付宝，6：为微信，7：为百度钱包;
	private int pay_state;// 是否已经支付，0为未支付，1为已支付
	private String create_time;// 创建时间
	/**
	 * Codes 2 and 5 are not described, and the int is stored without validation.
	 */
	private int state;// 状态，1为未付款，3为未确认或堂吃订单，4为未完成，6为退款订单，7为已完成
	/**
	 * table_id and table_name are set separately and are not checked against each other.
	 */
	private int table_id;// TABLE编号
	private String table_name;// table表名称
	private int order_type;// 订单类型，1为堂吃，2为预约，3为外卖
	/**
	 * Stored independently of order_content, so it is not recomputed when that list is replaced.
	 */
	private int order_content_num;// 菜品数量
	private boolean order_is_confirm;// 商家菜品是否缺货
	private String invoice;// 订单发票
	/**
	 * The headcount is stored as a string, so numeric use needs parsing and must handle null.
	 */
	private String book_people_number;// 预约人数
	/**
	 * order_content and add_order_content hold the caller's list references as given, so mutating
	 * a list after calling its setter changes what this bean returns.
	 */
	private List<ToShopOrderFood> order_content;// 原单菜品信息
	private List<ToShopAddFoodResponse> add_order_content;// 新增菜品信息
	private String order_discount;// 优惠券信息
	private float amount_payable;// 商品总价格
	private boolean is_confirm;// 是否确认订单
	/**
	 * waiter_id is a string id, unlike the int shop_id and table_id.
	 */
	private String waiter_id;// 接单员 ID 记录
	/**
	 * An int with no listed values, which reads 0 until set.
	 */
	private int calling_state;// 叫号状态
	/**
	 * The remind and confirm fields are strings, so flag checks must compare text such as 0, 1 or
	 * 2 rather than ints.
	 */
	private String remind_state_all;///本单催单标记 0 接单中 1 已经接单  2 催单按钮
	private String remind_all;///本单催单提示文案
	private String remind_info;///more滴审核中行头部提示
	private String confirm_add_order;///更多滴加单按钮处理
	private String confirm_order;///更多滴接单后,大图处理
	private String call_number;///呼叫码
	private String payment_order;///付款码
	private String discount_price;///电子券金额信息
	private String coupon_price;///代金券金额消息
	/**
	 * coupon_id and coupon_price are set separately, and nothing here keeps them consistent.
	 */
	private String coupon_id;///代金券ID
	private int is_comment;///已经评价
	/**
	 * Both hhg fields are strings, including the yes-or-no flag is_hhg_order.
	 */
	private String hhg_take_code; // 提货码
	private String is_hhg_order; // 是否hhg订单
	private String bar_code;// 商品二维码
	/**
	 * Held as raw text, the same as the field of this name in PayBillOrderDetail.
	 */
	private String verification_show_type;
	
	/**
	 * The three refund fields are independent strings. refund_state and refund_status are distinct
	 * fields despite their similar names, and no code here ties one to the other.
	 */
	private String refund_state;//退款状态
	private String refund_info;//退款情况信息
	private String refund_status; // 退款订单状态

	public String getRefund_status() {
		return refund_status;
	}

	public void setRefund_status(String refund_status) {
		this.refund_status = refund_status;
	}

	public String getRefund_info() {
		return refund_info;
	}

	public void setRefund_info(String refund_info) {
		this.refund_info = refund_info;
	}

	public String getRefund_state() {
		return refund_state;
	}

	public void setRefund_state(String refund_state) {
		this.refund_state = refund_state;
	}

	public String getVerification_show_type() {
		return verification_show_type;
	}

	public void setVerification_show_type(String verification_show_type) {
		this.verification_show_type = verification_show_type;
	}

	public String getIs_hhg_order() {
		return is_hhg_order;
	}

	public void setIs_hhg_order(String is_hhg_order) {
		this.is_hhg_order = is_hhg_order;
	}

	public String getHhg_take_code() {
		return hhg_take_code;
	}

	public void setHhg_take_code(String hhg_take_code) {
		this.hhg_take_code = hhg_take_code;
	}

	public String getBar_code() {
		return bar_code;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public String getWaiter_id() {
		return waiter_id;
	}

	public void setWaiter_id(String waiter_id) {
		this.waiter_id = waiter_id;
	}

	public int getCalling_state() {
		return calling_state;
	}

	public void setCalling_state(int calling_state) {
		this.calling_state = calling_state;
	}

	public String getRemind_state_all() {
		return remind_state_all;
	}

	public void setRemind_state_all(String remind_state_all) {
		this.remind_state_all = remind_state_all;
	}

	public String getRemind_all() {
		return remind_all;
	}

	public void setRemind_all(String remind_all) {
		this.remind_all = remind_all;
	}

	public String getRemind_info() {
		return remind_info;
	}

	public void setRemind_info(String remind_info) {
		this.remind_info = remind_info;
	}

	public String getConfirm_add_order() {
		return confirm_add_order;
	}

	public void setConfirm_add_order(String confirm_add_order) {
		this.confirm_add_order = confirm_add_order;
	}

	public String getConfirm_order() {
		return confirm_order;
	}

	public void setConfirm_order(String confirm_order) {
		this.confirm_order = confirm_order;
	}

	public String getCall_number() {
		return call_number;
	}

	public void setCall_number(String call_number) {
		this.call_number = call_number;
	}

	public String getPayment_order() {
		return payment_order;
	}

	public void setPayment_order(String payment_order) {
		this.payment_order = payment_order;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public int getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(int is_comment) {
		this.is_comment = is_comment;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	/**
	 * This boolean getter uses the is-prefix, so the bean property is pos_state.
	 */
	public boolean isPos_state() {
		return pos_state;
	}

	public void setPos_state(boolean pos_state) {
		this.pos_state = pos_state;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrder_extension() {
		return order_extension;
	}

	public void setOrder_extension(String order_extension) {
		this.order_extension = order_extension;
	}

	public float getItem_amount() {
		return item_amount;
	}

	public void setItem_amount(float item_amount) {
		this.item_amount = item_amount;
	}

	public int getPay_method() {
		return pay_method;
	}

	public void setPay_method(int pay_method) {
		this.pay_method = pay_method;
	}

	public int getPay_state() {
		return pay_state;
	}

	public void setPay_state(int pay_state) {
		this.pay_state = pay_state;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<ToShopOrderFood> getOrder_content() {
		return order_content;
	}

	public void setOrder_content(List<ToShopOrderFood> order_content) {
		this.order_content = order_content;
	}

	public List<ToShopAddFoodResponse> getAdd_order_content() {
		return add_order_content;
	}

	public void setAdd_order_content(List<ToShopAddFoodResponse> add_order_content) {
		this.add_order_content = add_order_content;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public int getOrder_content_num() {
		return order_content_num;
	}

	public void setOrder_content_num(int order_content_num) {
		this.order_content_num = order_content_num;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public String getBook_people_number() {
		return book_people_number;
	}

	public void setBook_people_number(String book_people_number) {
		this.book_people_number = book_people_number;
	}

	/**
	 * Returns order_is_confirm, which is separate from is_confirm further down; the two must not
	 * be confused.
	 */
	public boolean isOrder_is_confirm() {
		return order_is_confirm;
	}

	public void setOrder_is_confirm(boolean order_is_confirm) {
		this.order_is_confirm = order_is_confirm;
	}

	public String getOrder_discount() {
		return order_discount;
	}

	public void setOrder_discount(String order_discount) {
		this.order_discount = order_discount;
	}

	public float getAmount_payable() {
		return amount_payable;
	}

	public void setAmount_payable(float amount_payable) {
		this.amount_payable = amount_payable;
	}

	@Override
	public String toString() {
		// Concatenates a debug string. Null fields print as null, and both dish lists print
		// through their elements' toString, including each ToShopAddFoodResponse's own summary.
		return "ToShopOrderResponse [shop_id=" + shop_id + ", name=" + name + ", mobile=" + mobile + ", address="
				+ address + ", logo=" + logo + ", longitude=" + longitude + ", latitude=" + latitude + ", shop_url="
				+ shop_url + ", pos_state=" + pos_state + ", order_id=" + order_id + ", phone=" + phone + ", message="
				+ message + ", order_extension=" + order_extension + ", item_amount=" + item_amount + ", pay_method="
				+ pay_method + ", pay_state=" + pay_state + ", create_time=" + create_time + ", state=" + state
				+ ", table_id=" + table_id + ", table_name=" + table_name + ", order_type=" + order_type
				+ ", order_content_num=" + order_content_num + ", order_is_confirm=" + order_is_confirm + ", invoice="
				+ invoice + ", book_people_number=" + book_people_number + ", order_content=" + order_content
				+ ", add_order_content=" + add_order_content + ", order_discount=" + order_discount
				+ ", amount_payable=" + amount_payable + "]";
	}

	/**
	 * The accessors for is_confirm sit after toString. This is_confirm is distinct from
	 * order_is_confirm and from the is_confirm inside each ToShopAddFoodResponse.
	 */
	public boolean isIs_confirm() {
		return is_confirm;
	}

	public void setIs_confirm(boolean is_confirm) {
		this.is_confirm = is_confirm;
	}

}
