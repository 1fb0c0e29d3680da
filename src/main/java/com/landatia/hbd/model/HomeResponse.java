/*
 * Describes one shop on a list, with its contact, notice, address, icon, image and POS data, and
 * picks the detail activity class to open for it. getToClass maps the type and shop_type codes to
 * an activity class and caches the result in clazz.
 */
package com.landatia.hbd.model;

import com.landatia.hbd.DestineDetailActivity;
import com.landatia.hbd.GolfDetailActivity;
import com.landatia.hbd.HourlyDetailActivity;
import com.landatia.hbd.RestaurantDetailActivity;
import com.landatia.hbd.ShopDetailActivity;
import com.landatia.hbd.ToShopDetailActivity;
import com.landatia.hbd.WaterDetailActivity;

public class HomeResponse {
	private int shop_id;
	private int type;
	private String name;
	private String mobile;
	private String notice;
	private String address;
	private int shop_type;
	private String type_icon;
	private int defaultImage;
	private String shop_url;// 图片集
	private boolean pos_state;// true 有pos ；false 无pos

	/**
	 * getToClass fills this field lazily and nothing ever clears it, so calling setType or
	 * setShop_type after the first successful lookup leaves the old class in place.
	 */
	private Class<?> clazz;

	public Class<?> getToClass() {
		if (clazz == null) {
			// When type is 1, only shop_type values 1, 3 and 6 are mapped; any other type uses the
			// wider table covering 1 to 8, where 5 and 7 share the golf activity. For example,
			// type 1 with shop_type 2 yields null, but type 0 with shop_type 2 yields
			// ShopDetailActivity.
			if (this.type == 1) {
				switch (this.shop_type) {
				case 1:
					clazz = RestaurantDetailActivity.class;
					break;
				case 3:
					clazz = ToShopDetailActivity.class;
					break;
				case 6:
					clazz = DestineDetailActivity.class;
					break;
				default:
					break;
				}
			} else {
				switch (this.shop_type) {
				case 1:
					clazz = RestaurantDetailActivity.class;
					break;
				case 2:
					clazz = ShopDetailActivity.class;
					break;
				case 3:
					clazz = ToShopDetailActivity.class;
					break;
				case 4:
					clazz = WaterDetailActivity.class;
					break;
				case 5:
				case 7:
					clazz = GolfDetailActivity.class;
					break;
				case 6:
					clazz = DestineDetailActivity.class;
					break;
				case 8:
					clazz = HourlyDetailActivity.class;
					break;
				default:
					break;
				}
			}
		}
		// A null result is not cached, so unmapped codes are evaluated again on every call and
		// callers must handle null.
		return clazz;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getShop_type() {
		return shop_type;
	}

	public void setShop_type(int shop_type) {
		this.shop_type = shop_type;
	}

	public String getType_icon() {
		return type_icon;
	}

	public void setType_icon(String type_icon) {
		this.type_icon = type_icon;
	}

	public int getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public boolean isPos_state() {
		return pos_state;
	}

	public void setPos_state(boolean pos_state) {
		this.pos_state = pos_state;
	}

	@Override
	public String toString() {
		// clazz prints as null until getToClass has found a class.
		return "HomeResponse [shop_id=" + shop_id + ", type=" + type
				+ ", name=" + name + ", mobile=" + mobile + ", notice="
				+ notice + ", address=" + address + ", shop_type=" + shop_type
				+ ", type_icon=" + type_icon + ", defaultImage=" + defaultImage
				+ ", shop_url=" + shop_url + ", pos_state=" + pos_state
				+ ", clazz=" + clazz + "]";
	}

}
