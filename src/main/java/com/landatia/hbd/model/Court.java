/*
 * Serializable holder for a single count_info string, read-only.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class Court implements Serializable {
	private static final long serialVersionUID = 1L;
	private String count_info;

	public String getCount_info() {
		return count_info;
	}
}
