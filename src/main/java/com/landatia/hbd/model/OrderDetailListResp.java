/*
 * One line of an order detail: a product_name, a float price, an int item_number and a message,
 * all read through getters only.
 */
package com.landatia.hbd.model;

public class OrderDetailListResp {
	private String product_name;
	/**
	 * price is a float, so sums over several lines can pick up binary rounding error.
	 */
	private float price;
	private int item_number;
	private String message;

	public String getProduct_name() {
		return product_name;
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
}
