/*
 * Wrapper holding a list of ShopResponse entries; the list stays null until set.
 */
package com.landatia.hbd.model;

import java.util.List;

public class ShopListResponse {

	private List<ShopResponse> list;

	public List<ShopResponse> getList() {
		return list;
	}

	public void setList(List<ShopResponse> list) {
		this.list = list;
	}

}
