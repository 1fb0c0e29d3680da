/*
 * Holds two read-only image strings, img and thumb_174_142.
 */
package com.landatia.hbd.model;

public class ShopBigImageResponse {
	private String img;
	private String thumb_174_142;

	public String getImg() {
		return img;
	}

	public String getThumb_174_142() {
		return thumb_174_142;
	}
}
