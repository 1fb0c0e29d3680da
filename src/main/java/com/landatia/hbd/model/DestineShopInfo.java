package com.landatia.hbd.model;

import java.io.Serializable;

public class DestineShopInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String address;
	private String phone;
	private String mobile;
	private String logo;
	private String notice;
	private String introduce;
	private String start_time;
	private String stop_time;
	private int freight;
	private float start_price;
	private double longitude;
	private double latitude;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLogo() {
		return logo;
	}

	public String getNotice() {
		return notice;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getStop_time() {
		return stop_time;
	}

	public int getFreight() {
		return freight;
	}

	public float getStart_price() {
		return start_price;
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
}
