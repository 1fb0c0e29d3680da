/*
 * Serializable pair of a numeric id and a tag_name string, both read through getters only.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class DestineTagList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String tag_name;

	public int getId() {
		return id;
	}

	public String getTag_name() {
		return tag_name;
	}
}
