/*
 * Serializable aggregate carrying shop info, a commodity list, a tag list, court info held in
 * interval_list, a favourite flag, an image-set URL string and a POS flag.
 */
package com.landatia.hbd.model;

import java.io.Serializable;
import java.util.List;

public class DestineResponse implements Serializable {
	/**
	 * Java serialization also writes every non-null field, so each referenced type must itself be
	 * serializable, or writing the object throws NotSerializableException.
	 */
	private static final long serialVersionUID = 5780449802046725352L;
	private DestineShopInfo shop_info;
	private List<CommodityResponse> commodity_list;
	private List<DestineTagList> tag_list;
	private CourtInfo interval_list;
	private boolean isFav;
	private String shop_url;// 图片集
	private boolean pos_state;// true 有pos ；false 无pos

	public DestineShopInfo getShop_info() {
		return shop_info;
	}

	public void setShop_info(DestineShopInfo shop_info) {
		this.shop_info = shop_info;
	}

	public List<CommodityResponse> getCommodity_list() {
		return commodity_list;
	}

	public void setCommodity_list(List<CommodityResponse> commodity_list) {
		this.commodity_list = commodity_list;
	}

	public List<DestineTagList> getTag_list() {
		return tag_list;
	}

	public void setTag_list(List<DestineTagList> tag_list) {
		this.tag_list = tag_list;
	}

	/**
	 * The boolean field isFav is exposed as isFav and setFav, so bean-style tools see a property
	 * named fav.
	 */
	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public CourtInfo getInterval_list() {
		return interval_list;
	}

	public void setInterval_list(CourtInfo interval_list) {
		this.interval_list = interval_list;
	}

	@Override
	public String toString() {
		// shop_url and pos_state are left out of this string.
		return "DestineResponse [shop_info=" + shop_info + ", commodity_list="
				+ commodity_list + ", tag_list=" + tag_list
				+ ", interval_list=" + interval_list + ", isFav=" + isFav + "]";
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

}
