/*
 * Bundles an order's detail: the shop info, a list of detail entries, the order itself and a list
 * of OrderMeta entries, exposed through plain getters and setters with no checks.
 */
package com.landatia.hbd.model;

import java.util.List;

public class OrderDetailResponse {
	private OrderDetailShopResp shop;
	/**
	 * Both lists stay null when they were never set, so callers must check before iterating.
	 */
	private List<OrderDetailListResp> list;
	private OrderResponse order;
	private List<OrderMeta> order_meta;

	public List<OrderMeta> getOrder_meta() {
		return order_meta;
	}

	public void setOrder_meta(List<OrderMeta> order_meta) {
		this.order_meta = order_meta;
	}

	public OrderResponse getOrder() {
		return order;
	}

	public void setOrder(OrderResponse order) {
		this.order = order;
	}

	public List<OrderDetailListResp> getList() {
		return list;
	}

	public void setList(List<OrderDetailListResp> list) {
		this.list = list;
	}

	public OrderDetailShopResp getShop() {
		return shop;
	}

	public void setShop(OrderDetailShopResp shop) {
		this.shop = shop;
	}
}
