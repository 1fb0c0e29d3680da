/*
 * Serializable holder of a single price, kept as a string rather than as a number.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class DigitalCouponResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String price;

	public String getPrice() {
		return price;
	}
}
