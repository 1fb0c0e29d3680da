/*
 * Hourly-worker shop list, identical to the recommended-shop list with its default layout.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

/**
 * 钟点工商家列表
 */
public class HourlyShopAdapter extends HomeRecommendAdapter {

	public HourlyShopAdapter(Context context) {
		super(context);
	}
}
