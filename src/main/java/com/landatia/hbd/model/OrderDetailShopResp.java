/*
 * Read-only shop block of an order detail, holding name, phone, logo, shop_url and confirm_order,
 * all as strings.
 */
package com.landatia.hbd.model;

public class OrderDetailShopResp {
	private String name;
	private String phone;
	private String logo;
	private String shop_url;
	private String confirm_order;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getLogo() {
		return logo;
	}

	public String getShop_url() {
		return shop_url;
	}

	public String getConfirm_order() {
		return confirm_order;
	}
}
