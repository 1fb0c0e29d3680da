/*
 * Reply model for the booking calls, holding the new order id and the shop id, with getters only.
 */
package com.landatia.hbd.model;

public class AdditionDestineResponse {
	private String order_id;
	private String shop_id;

	public String getOrder_id() {
		return order_id;
	}

	public String getShop_id() {
		return shop_id;
	}
}
