/*
 * Groups tag entries into three ShopTagOne lists, district, shop and sort. Each list has its own
 * getter and setter and is null until assigned.
 */
package com.landatia.hbd.model;

import java.util.List;

public class ShopTag {

	private List<ShopTagOne> district;
	private List<ShopTagOne> shop;
	private List<ShopTagOne> sort;

	public List<ShopTagOne> getShop() {
		return shop;
	}

	public void setShop(List<ShopTagOne> shop) {
		this.shop = shop;
	}

	public List<ShopTagOne> getDistrict() {
		return district;
	}

	public void setDistrict(List<ShopTagOne> district) {
		this.district = district;
	}

	public List<ShopTagOne> getSort() {
		return sort;
	}

	public void setSort(List<ShopTagOne> sort) {
		this.sort = sort;
	}

}
