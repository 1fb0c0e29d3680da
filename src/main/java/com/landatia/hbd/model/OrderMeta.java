/*
 * Holds an order's state and create_time, both as strings; OrderMetaResponse holds the same pair
 * with state as an int.
 */
package com.landatia.hbd.model;

public class OrderMeta {
	private String state;
	private String create_time;

	public String getState() {
		return state;
	}

	public String getCreate_time() {
		return create_time;
	}
}
