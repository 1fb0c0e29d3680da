/*
 * Read-only content of one push notice: title and message text, order and shop identifiers with
 * their types, and an int state. shop_id and shop_type are strings here, whereas ShopResponse
 * keeps shop_type as an int.
 */
package com.landatia.hbd.model;

public class PushResponse {
	private String notice_title;
	private String notice_message;
	private String order_id;
	private String order_type;
	private String shop_id;
	private String shop_type;
	private int state;

	public String getNotice_title() {
		return notice_title;
	}

	public String getNotice_message() {
		return notice_message;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_type() {
		return shop_type;
	}

	public int getState() {
		return state;
	}
}
