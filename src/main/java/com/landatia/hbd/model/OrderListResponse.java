/*
 * Wraps a list of OrderResponse; getList returns the stored list itself, not a copy.
 */
package com.landatia.hbd.model;

import java.util.List;

public class OrderListResponse {
	private List<OrderResponse> list;

	public List<OrderResponse> getList() {
		return list;
	}
}
