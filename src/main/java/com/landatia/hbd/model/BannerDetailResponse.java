/*
 * Model for one banner's detail: a title, a body text and a list of picture strings, with getters
 * only.
 */
package com.landatia.hbd.model;

import java.util.List;

public class BannerDetailResponse {
	private String title;
	private String content;
	private List<String> content_picture;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<String> getContent_picture() {
		return content_picture;
	}
}
