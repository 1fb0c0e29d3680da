/*
 * One food row of an order, with an id, name, float price, count, message and several state
 * fields. The display fields status, index and is_confirm are written through setters; index and
 * is_confirm have setters but no getters in this class.
 */
package com.landatia.hbd.model;

public class ToShopOrderFood {
	private String id;
	private String food_name;
	private float price;
	private int item_number;
	private String message;
	/**
	 * state is a boolean while receive_state and remind_state are strings, so those two are
	 * compared as text.
	 */
	private boolean state;
	private String receive_state;
	private String remind_state;
	private int status;// 显示类型：1 加菜标题，3 留言
	private int index;
	private boolean is_confirm;

	public String getId() {
		return id;
	}

	public String getFood_name() {
		return food_name;
	}

	public float getPrice() {
		return price;
	}

	public int getItem_number() {
		return item_number;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isState() {
		return state;
	}

	public String getReceive_state() {
		return receive_state;
	}

	public String getRemind_state() {
		return remind_state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIs_confirm(boolean is_confirm) {
		this.is_confirm = is_confirm;
	}
}
