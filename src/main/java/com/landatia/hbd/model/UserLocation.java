/*
 * Serializable snapshot of a user and a place: user id and name, double longitude and latitude,
 * and address, city and street strings. userId and userName can be set but are not exposed by any
 * getter in this class. Every location field has both a getter and a setter.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class UserLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	/**
	 * Coordinates are doubles that default to 0.0, so an unset location reads as 0,0 rather than
	 * as null.
	 */
	private double longitude;
	private double latitude;
	private String addrStr;
	private String city;
	private String street;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
