/*
 * Combines one shop's ShopResponse with its list of CommodityResponse entries and a few flags. It
 * holds data only, and no field is derived from another.
 */
package com.landatia.hbd.model;

import java.util.List;

public class ShopWithCommodsResponse {

	private ShopResponse shop;// 商家信息
	private List<CommodityResponse> list;// 菜品信息
	private int collect_type;// 保留字段
	/**
	 * A boolean here, while ShopInfoResp stores is_fav as an int, so converting between the two
	 * needs a mapping.
	 */
	private boolean is_fav;// 是否喜欢
	private String market_id;// 热门ID
	private String tagName;// 热门名称

	public ShopResponse getShop() {
		return shop;
	}

	public void setShop(ShopResponse shop) {
		this.shop = shop;
	}

	public List<CommodityResponse> getList() {
		return list;
	}

	public void setList(List<CommodityResponse> list) {
		this.list = list;
	}

	public int getCollect_type() {
		return collect_type;
	}

	public void setCollect_type(int collect_type) {
		this.collect_type = collect_type;
	}

	public String getMarket_id() {
		return market_id;
	}

	public void setMarket_id(String market_id) {
		this.market_id = market_id;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Uses the JavaBeans is-prefix for booleans, so the bean property is is_fav.
	 */
	public boolean isIs_fav() {
		return is_fav;
	}

	public void setIs_fav(boolean is_fav) {
		this.is_fav = is_fav;
	}

	@Override
	public String toString() {
		return "ShopWithCommodsResponse [shop=" + shop + ", list=" + list + ", is_fav=" + is_fav + ", collect_type="
				+ collect_type + ", market_id=" + market_id + ", tagName=" + tagName + "]";
	}

}
