/*
 * Serializable holder of a single book_time string, exposed through a getter only.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class DestineSetTime implements Serializable {
	private static final long serialVersionUID = 1L;
	private String book_time;

	public String getBook_time() {
		return book_time;
	}
}
