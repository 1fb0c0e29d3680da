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
}
