/*
 * Wraps a single list of strings, calling_list, exposed through a getter and a setter.
 */
package com.landatia.hbd.model;

import java.util.List;

public class CalllingWatier {
	
	private List<String> calling_list;

	public List<String> getCalling_list() {
		return calling_list;
	}

	public void setCalling_list(List<String> calling_list) {
		this.calling_list = calling_list;
	}
	
}
