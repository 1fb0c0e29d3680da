/*
 * Serializable detail view of one bill order: the summary fields of PayBillOrder plus payment
 * method, string amounts, coupon and activity text, two lists of DigitalCouponResponse, a bar code
 * and payment state. It only stores and returns values, and no field is computed or checked. Unset
 * numbers read 0, while unset strings and lists read null.
 */
package com.landatia.hbd.model;

import java.io.Serializable;
import java.util.List;

public class PayBillOrderDetail implements Serializable {

	/**
	 * Kept explicit so serialized instances stay loadable across compatible field changes.
	 * Altering it breaks reading previously serialized objects.
	 */
	private static final long serialVersionUID = 1L;

	private String shop_id;// 商家ID
	private String order_id;// 订单记录ID
	/**
	 * Prices and amounts in this class are strings, unlike the float amount_payable in
	 * PayBillOrder. Callers must parse them before doing arithmetic, and must handle null or
	 * non-numeric text.
	 */
	private String price;// 订单价格
	private int state;// 订单状态
	private int knownstate;// 状态含义
	private String table_name;// table 号
	private String shop_name;// 商家名称
	private String create_time;// 订单创建时间
	/**
	 * Uses the same 0 to 7 codes as the PayBean constants, so PayBean.getPayName can turn it into
	 * a label. Unknown codes get the cash-payment label there.
	 */
	private int pay_method;// 支付方式
	private String item_amount;// 总价
	private int is_comment;// 订单评价
	private String activity_info; // 活动信息
	private String coupon_price;// 使用代金券减的金额
	/**
	 * electro_list and electron_list are two separate lists of the same element type with
	 * near-identical names. The setters store the given reference as is, so later changes to the
	 * caller's list show through here.
	 */
	private List<DigitalCouponResponse> electro_list;// 电子券列表
	private List<DigitalCouponResponse> electron_list;// 电子代金券适用商品
														// 列表
	private String electro_info;// 电子券文字描述
	private String activity_type; // 商品活动类型
	private String confirm_order;// 商品活动是否有二次提示
	private String bar_code;// 商品二维码
	/**
	 * Only 0 and 1 are described, and nothing here rejects other int values.
	 */
	private int pay_state;// 代付款订单0,未付款 1,已付款
	private String activity_price;// 活动价格
	/**
	 * Has the same name and type as the field in ToShopOrderResponse, and is held as a raw string
	 * without interpretation.
	 */
	private String verification_show_type;

	
	public String getVerification_show_type() {
		return verification_show_type;
	}

	public void setVerification_show_type(String verification_show_type) {
		this.verification_show_type = verification_show_type;
	}

	public String getBar_code() {
		return bar_code;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public String getActivity_price() {
		return activity_price;
	}

	public void setActivity_price(String activity_price) {
		this.activity_price = activity_price;
	}

	public int getPay_state() {
		return pay_state;
	}

	public void setPay_state(int pay_state) {
		this.pay_state = pay_state;
	}

	public String getConfirm_order() {
		return confirm_order;
	}

	public void setConfirm_order(String confirm_order) {
		this.confirm_order = confirm_order;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	public String getElectro_info() {
		return electro_info;
	}

	public void setElectro_info(String electro_info) {
		this.electro_info = electro_info;
	}

	public List<DigitalCouponResponse> getElectron_list() {
		return electron_list;
	}

	public void setElectron_list(List<DigitalCouponResponse> electron_list) {
		this.electron_list = electron_list;
	}

	public String getItem_amount() {
		return item_amount;
	}

	public void setItem_amount(String item_amount) {
		this.item_amount = item_amount;
	}

	public List<DigitalCouponResponse> getElectro_list() {
		return electro_list;
	}

	public void setElectro_list(List<DigitalCouponResponse> electro_list) {
		this.electro_list = electro_list;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}

	public String getActivity_info() {
		return activity_info;
	}

	public void setActivity_info(String activity_info) {
		this.activity_info = activity_info;
	}

	public int getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(int is_comment) {
		this.is_comment = is_comment;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getKnownstate() {
		return knownstate;
	}

	public void setKnownstate(int knownstate) {
		this.knownstate = knownstate;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTable_name() {
		return table_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public int getPay_method() {
		return pay_method;
	}

	public void setPay_method(int pay_method) {
		this.pay_method = pay_method;
	}

	@Override
	public String toString() {
		// Concatenates fields into a debug string. Null fields appear as null, and the coupon
		// lists use List.toString, which calls each element's toString.
		return "PayBillOrderDetail [shop_id=" + shop_id + ", order_id=" + order_id + ", price=" + price + ", state="
				+ state + ", knownstate=" + knownstate + ", table_name=" + table_name + ", shop_name=" + shop_name
				+ ", create_time=" + create_time + ", pay_method=" + pay_method + ", item_amount=" + item_amount
				+ ", is_comment=" + is_comment + ", activity_info=" + activity_info + ", coupon_price=" + coupon_price
				+ ", electro_list=" + electro_list + ", electron_list=" + electron_list + ", electro_info="
				+ electro_info + ", activity_type=" + activity_type + ", confirm_order=" + confirm_order + "]";
	}

}
