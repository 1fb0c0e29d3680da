/*
 * Serializable shop-and-table record: an int shop_id plus name, url, logo, address, table_id,
 * order_id and type strings. shop_id, shop_name, shop_url and table_id have setters, so those four
 * can be overwritten on an existing instance, while logo, address, order_id and type are
 * read-only.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class QrcodeShopResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int shop_id;
	private String shop_name;
	private String shop_url;
	private String logo;
	private String address;
	/**
	 * table_id is a string here, but ShopResponse stores table_id as an int, so moving a value
	 * between the two needs a parse.
	 */
	private String table_id;
	private String order_id;
	private String type;

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public String getLogo() {
		return logo;
	}

	public String getAddress() {
		return address;
	}

	public String getTable_id() {
		return table_id;
	}

	public void setTable_id(String table_id) {
		this.table_id = table_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getType() {
		return type;
	}
}
