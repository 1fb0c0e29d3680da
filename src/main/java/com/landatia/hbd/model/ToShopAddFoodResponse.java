/*
 * Describes one batch of dishes added to an existing order: a note, an index, the added
 * ToShopOrderFood lines, and confirmation and reminder flags. ToShopOrderResponse keeps a list of
 * these in add_order_content.
 */
package com.landatia.hbd.model;

import java.util.List;

public class ToShopAddFoodResponse {

	private String message;// 新增菜品备注
	private int index;// 新增菜品ID
	private List<ToShopOrderFood> list;// 新增菜品信息
	private boolean is_confirm;// 是否已经确定订单
	/**
	 * receive_state and remind_state are strings, so checks must compare the text 0 or 1 with
	 * equals, not numbers.
	 */
	private String receive_state;// more_dian订单标记， 0 接单中，1 已经接单
	private String remind_state;// 催单标记，如果为1 显示已经催单，为0 显示确定催单按钮

	public String getReceive_state() {
		return receive_state;
	}

	public void setReceive_state(String receive_state) {
		this.receive_state = receive_state;
	}

	public String getRemind_state() {
		return remind_state;
	}

	public void setRemind_state(String remind_state) {
		this.remind_state = remind_state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<ToShopOrderFood> getList() {
		return list;
	}

	public void setList(List<ToShopOrderFood> list) {
		this.list = list;
	}

	/**
	 * This boolean getter uses the is-prefix, giving the bean property is_confirm.
	 */
	public boolean isIs_confirm() {
		return is_confirm;
	}

	public void setIs_confirm(boolean is_confirm) {
		this.is_confirm = is_confirm;
	}

	@Override
	public String toString() {
		return "ToShopAddFoodResponse [message=" + message + ", index=" + index + ", list=" + list + ", is_confirm="
				+ is_confirm + "]";
	}

}
