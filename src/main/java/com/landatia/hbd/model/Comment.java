/*
 * Model for one user review: id, phone, text, star count and creation time, all strings with
 * getters only.
 */
package com.landatia.hbd.model;

public class Comment {
	private String id;
	private String phone;
	private String content;
	/**
	 * Held as a string, so a caller must parse it for any numeric use.
	 */
	private String star_number;
	private String create_time;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getContent() {
		return content;
	}

	public String getStar_number() {
		return star_number;
	}

	public String getCreate_time() {
		return create_time;
	}
}
