/*
 * Read-only pair of an order_id and a tn string, the same two values that GenerateOrderResponse
 * carries.
 */
package com.landatia.hbd.model;

public class PayBillRecord {
	private String order_id;
	private String tn;

	public String getOrder_id() {
		return order_id;
	}

	public String getTn() {
		return tn;
	}
}
