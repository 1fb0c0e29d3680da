/*
 * Serializable table record: a numeric id plus desk, home and name strings, with plain getters and
 * setters.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class DeskResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String desk;
	private String home;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDesk() {
		return desk;
	}

	public void setDesk(String desk) {
		this.desk = desk;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
