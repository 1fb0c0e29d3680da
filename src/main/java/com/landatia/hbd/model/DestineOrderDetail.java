/*
 * Detail model for a booking order: shop name, address, contact, logo and coordinates, plus the
 * booker's name, phone, time and party size, and a state code. getOrderTypeName turns the state
 * into a localized label using string resources.
 */
package com.landatia.hbd.model;

import android.content.Context;
import com.landatia.hbd.R;

public class DestineOrderDetail {
	private String order_id;
	private String name;
	private String address;
	private String mobile;
	private String logo;
	private String shop_url;
	private double longitude;
	private double latitude;
	private String book_name;
	private String phone;
	private String book_time;
	private String book_people_number;
	/**
	 * book_room is an int, while the party size in book_people_number is a string.
	 */
	private int book_room;
	private String create_time;
	private String order_extension;
	private int state;
	private int is_comment;

	// 订单状态名称
	public String getOrderTypeName(Context context) {
		// Example: state 4 gives order_type4 and state 5 gives order_type5. Any other value, such
		// as 0 or 3, falls through to order_type3.
		switch (state) {
		case 4:
			return context.getString(R.string.order_type4);
		case 5:
			return context.getString(R.string.order_type5);
		default:
			return context.getString(R.string.order_type3);
		}
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLogo() {
		return logo;
	}

	public String getShop_url() {
		return shop_url;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getBook_name() {
		return book_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getBook_time() {
		return book_time;
	}

	public String getBook_people_number() {
		return book_people_number;
	}

	public int getBook_room() {
		return book_room;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getOrder_extension() {
		return order_extension;
	}

	public int getState() {
		return state;
	}

	public int getIs_comment() {
		return is_comment;
	}
}
