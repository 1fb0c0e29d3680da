/*
 * Wraps a list of OrderMetaResponse entries; the field is public and also has accessors.
 */
package com.landatia.hbd.model;

import java.util.List;

public class OrderMetaListResp {
	public List<OrderMetaResponse> list;

	public List<OrderMetaResponse> getList() {
		return list;
	}

	public void setList(List<OrderMetaResponse> list) {
		this.list = list;
	}
}
