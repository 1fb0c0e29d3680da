/*
 * Model for one commodity category, holding only its tag name.
 */
package com.landatia.hbd.model;

public class CommodityTypeResp {
	private String tag_name;

	public String getTag_name() {
		return tag_name;
	}
}
