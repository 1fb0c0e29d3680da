package com.landatia.hbd.adapter;

import android.content.Context;

/**
 * 商家详情：商品分类筛选列表，选中项变色
 */
public class DetailChooseAdapter extends CollectChooseAdapter {

	public DetailChooseAdapter(Context context) {
		super(context, true);
	}
}
