/*
 * Read-only user record with an int id and name, token, mobile, avatar and sex strings. Unset
 * strings read as null, and an unset id reads as 0.
 */
package com.landatia.hbd.model;

public class UserResponse {
	private int id;
	private String name;
	private String token;
	private String mobile;
	private String avatar;
	private String sex;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}
}
