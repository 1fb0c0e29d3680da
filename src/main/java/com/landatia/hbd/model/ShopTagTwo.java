/*
 * Second-level tag under a ShopTagOne, holding category_id, district_id and name strings, all
 * read-only.
 */
package com.landatia.hbd.model;

public class ShopTagTwo {
	private String category_id;
	private String district_id;
	private String name;

	public String getCategory_id() {
		return category_id;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public String getName() {
		return name;
	}
}
