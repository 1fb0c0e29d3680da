/*
 * Read-only version info: an int version_code, which can be compared numerically, plus
 * version_name and url strings.
 */
package com.landatia.hbd.model;

public class VersionResponse {
	private int version_code;
	private String version_name;
	private String url;

	public int getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public String getUrl() {
		return url;
	}
}
