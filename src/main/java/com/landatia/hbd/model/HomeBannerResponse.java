/*
 * Mutable record of one banner entry with id, title, ad_url and picture strings. Unlike the
 * getter-only models in this package, it has a setter for every field, so an instance can be built
 * and filled by hand.
 */
package com.landatia.hbd.model;

public class HomeBannerResponse {
	private String id;
	private String title;
	private String ad_url;
	private String picture;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getPicture() {
		return picture;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
