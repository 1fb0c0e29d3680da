/*
 * Saved delivery-address record: id, address text, recipient name, phone and an is_default number.
 * Being Serializable, it can be placed in a Bundle or Intent extra. The two-argument constructor
 * fills only id and address.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class AddressResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String address;
	private String delivery_name;
	private String phone;
	private int is_default;

	public AddressResponse() {
	}

	/**
	 * The remaining fields keep Java defaults: null strings and 0 for is_default.
	 */
	public AddressResponse(String id, String address) {
		this.id = id;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDelivery_name() {
		return delivery_name;
	}

	public void setDelivery_name(String delivery_name) {
		this.delivery_name = delivery_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
}
