/*
 * Pairs a food ID with its count, both stored as strings, so counts need parsing before
 * arithmetic.
 */
package com.landatia.hbd.model;

public class FoodState {

	private String food_id;
	private String food_num;

	public String getFood_id() {
		return food_id;
	}

	public void setFood_id(String food_id) {
		this.food_id = food_id;
	}

	public String getFood_num() {
		return food_num;
	}

	public void setFood_num(String food_num) {
		this.food_num = food_num;
	}

}
