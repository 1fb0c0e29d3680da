/*
 * Wraps a list of strings; getList returns the stored list itself, not a copy.
 */
package com.landatia.hbd.model;

import java.util.List;

public class FoodRemark {
	private List<String> list;

	public List<String> getList() {
		return list;
	}
}
