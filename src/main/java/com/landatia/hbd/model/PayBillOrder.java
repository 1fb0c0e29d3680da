/*
 * Serializable summary row for a bill order: shop, order id, payable amount, status codes, table,
 * shop name, creation time and a comment flag. It is a plain bean with no logic, and
 * PayBillOrderList wraps a list of these.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class PayBillOrder implements Serializable{

	/**
	 * Fixed at 1L so serialized instances keep loading after compatible field changes. Changing it
	 * makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String shop_id;// 商家ID
	private String order_id;// 订单纪录ID
	/**
	 * A float, so cent values such as 0.1 are stored approximately. PayBillOrderDetail keeps its
	 * prices as strings instead.
	 */
	private float amount_payable;// 商品总价格
	private int state;// 订单状态
	private int knownstate;// 状态含义
	private String table;// TABLE编号
	private String shop_name;// 店家名称
	private String create_time;// 订单创建时间
	/**
	 * An int flag with no range check, which reads 0 until set.
	 */
	private int is_comment;// 是否已经评价
	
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
	public float getAmount_payable() {
		return amount_payable;
	}
	public void setAmount_payable(float amount_payable) {
		this.amount_payable = amount_payable;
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
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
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
	@Override
	public String toString() {
		// Built by concatenation, so null fields print as the text null.
		return "PayBillOrderResponse [shop_id=" + shop_id + ", order_id=" + order_id + ", amount_payable="
				+ amount_payable + ", state=" + state + ", knownstate=" + knownstate + ", table=" + table
				+ ", shop_name=" + shop_name + ", create_time=" + create_time + "]";
	}

}
