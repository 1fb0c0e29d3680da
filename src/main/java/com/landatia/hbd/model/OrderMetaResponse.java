/*
 * Holds the same pair as OrderMeta, but state is an int, so a value that was never filled reads as
 * 0.
 */
package com.landatia.hbd.model;

public class OrderMetaResponse {
	private int state;
	private String create_time;

	public int getState() {
		return state;
	}

	public String getCreate_time() {
		return create_time;
	}
}
