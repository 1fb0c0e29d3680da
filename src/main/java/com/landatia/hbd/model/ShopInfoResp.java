/*
 * Plain bean for shop contact and status: a phone string and two int flags, is_fav and is_stop.
 * Both flags read 0 until set and are not range-checked.
 */
package com.landatia.hbd.model;

public class ShopInfoResp {
	
	private String phone;
	
	private int is_fav;
	
	private int is_stop;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIs_fav() {
		return is_fav;
	}

	@Override
	public String toString() {
		return "ShopInfoResp [phone=" + phone + ", is_fav=" + is_fav
				+ ", is_shop=" + is_stop + "]";
	}

	public int getIs_stop() {
		return is_stop;
	}

	public void setIs_stop(int is_stop) {
		this.is_stop = is_stop;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}
	
	

}
