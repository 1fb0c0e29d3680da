package com.landatia.hbd.model;

import java.util.List;

/**
 * Holds a message string plus a list of ReduceList entries; getList returns the stored list
 * itself.
 */
public class Reduce {
	private String message;
	private List<ReduceList> list;

	public String getMessage() {
		return message;
	}

	public List<ReduceList> getList() {
		return list;
	}
}
