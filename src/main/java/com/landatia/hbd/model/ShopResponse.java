/*
 * Serializable shop record carrying id, name, contact, coordinates, times, prices, flags,
 * counters, and table and order context. id, name, address, phone, longitude, latitude, isupnote,
 * shop_url, order_id, table_id, table_name, pos_state and isFav have setters, so an instance can
 * be patched by hand; the rest are read-only. DestineShopInfo extends this class with a mobile
 * field.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class ShopResponse implements Serializable {
	/**
	 * The explicit serialVersionUID keeps the serialized form's version fixed, so adding fields
	 * does not by itself stop older serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String logo;
	private String address;
	private String phone;
	/**
	 * Coordinates are doubles with setters. distance is a separate int with no setter and is never
	 * computed from them in this class.
	 */
	private double longitude;
	private double latitude;
	private int distance;
	/**
	 * Times are strings, so comparing them needs parsing; start_price is a float while freight is
	 * an int.
	 */
	private String start_time;
	private String stop_time;
	private float start_price;
	private int freight;
	private String notice;
	private String introduce;
	private String star;
	private String discount;
	private String district_name;
	private String tag_type;
	private int shop_type;
	private String service_type;
	private String activity_service_type;
	/**
	 * These is_ and count fields are ints rather than booleans, so a value that was never filled
	 * reads as 0.
	 */
	private int is_activity;
	private int is_wifi;
	private int shop_push;
	private int productCount;
	private int commentTotal;
	private int img_number;
	private int collect_type;
	private int isupnote;
	/**
	 * store_id is a string while id is an int; they are separate fields.
	 */
	private String store_id;
	private String food_name;
	private String food_img;
	private String bucket;
	private String minute;
	private String shop_url;
	private String lan_ip;
	private String wifi_ssid;
	private String order_id;
	/**
	 * table_id is an int here but a string in QrcodeShopResponse.
	 */
	private int table_id;
	private String table_name;
	private boolean pos_state;
	private boolean isOpen;
	private boolean isFav;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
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

	public void setPhone(String phone) {
		this.phone = phone;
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

	public int getDistance() {
		return distance;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getStop_time() {
		return stop_time;
	}

	public float getStart_price() {
		return start_price;
	}

	public int getFreight() {
		return freight;
	}

	public String getNotice() {
		return notice;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getStar() {
		return star;
	}

	public String getDiscount() {
		return discount;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getTag_type() {
		return tag_type;
	}

	public int getShop_type() {
		return shop_type;
	}

	public String getService_type() {
		return service_type;
	}

	public String getActivity_service_type() {
		return activity_service_type;
	}

	public int getIs_activity() {
		return is_activity;
	}

	public int getIs_wifi() {
		return is_wifi;
	}

	public int getShop_push() {
		return shop_push;
	}

	public int getProductCount() {
		return productCount;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public int getImg_number() {
		return img_number;
	}

	public int getCollect_type() {
		return collect_type;
	}

	public int getIsupnote() {
		return isupnote;
	}

	public void setIsupnote(int isupnote) {
		this.isupnote = isupnote;
	}

	public String getStore_id() {
		return store_id;
	}

	public String getFood_name() {
		return food_name;
	}

	public String getFood_img() {
		return food_img;
	}

	public String getBucket() {
		return bucket;
	}

	public String getMinute() {
		return minute;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public String getLan_ip() {
		return lan_ip;
	}

	public String getWifi_ssid() {
		return wifi_ssid;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public boolean isPos_state() {
		return pos_state;
	}

	public void setPos_state(boolean pos_state) {
		this.pos_state = pos_state;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public boolean isFav() {
		return isFav;
	}

	/**
	 * setFav writes the isFav field; as in the isFav getter, the accessor name drops the is
	 * prefix, following bean naming for booleans.
	 */
	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}
}
