/*
 * Fixes the detail filter adapter to plain String items, so each row's label is the string itself.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

/**
 * 商家列表：分类/服务/排序筛选列表，选中项变色
 */
public class RestaurantsChooseAdapter extends DetailChooseAdapter<String> {

	public RestaurantsChooseAdapter(Context context) {
		super(context);
	}
}
