/*
 * One entry with food_name, price and item_number, all stored as strings, so counts and prices
 * need parsing before any arithmetic.
 */
package com.landatia.hbd.model;

public class ReduceList {
	private String food_name;
	private String price;
	private String item_number;

	public String getFood_name() {
		return food_name;
	}

	public String getPrice() {
		return price;
	}

	public String getItem_number() {
		return item_number;
	}
}
