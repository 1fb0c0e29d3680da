/*
 * First-level tag with pid, sort_id and name strings and a list of ShopTagTwo children. pid, name
 * and the child list have setters, so a level can be assembled by hand; setList stores the given
 * list reference without copying it.
 */
package com.landatia.hbd.model;

import java.util.List;

public class ShopTagOne {
	private String pid;
	private String sort_id;
	private String name;
	private List<ShopTagTwo> list;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSort_id() {
		return sort_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ShopTagTwo> getList() {
		return list;
	}

	public void setList(List<ShopTagTwo> list) {
		this.list = list;
	}
}
