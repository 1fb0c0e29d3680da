/*
 * Names a group and holds its list of DeskResponse entries; toString prints the name and the
 * list's own string form.
 */
package com.landatia.hbd.model;

import java.util.List;

public class DeskListResponse {
	private String name;
	private List<DeskResponse> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DeskResponse> getList() {
		return list;
	}

	public void setList(List<DeskResponse> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "DeskListResponse [name=" + name + ", list=" + list + "]";
	}

}
