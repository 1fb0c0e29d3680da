/*
 * Extends ShopResponse with one extra mobile string, so an instance can be passed anywhere a
 * ShopResponse is expected.
 */
package com.landatia.hbd.model;

/**
 * 预定商家详情里的商家：即商家（DestineShopActivity 当 ShopResponse 取用），另有 mobile
 */
public class DestineShopInfo extends ShopResponse {
	private static final long serialVersionUID = 1L;
	private String mobile;

	public String getMobile() {
		return mobile;
	}
}
