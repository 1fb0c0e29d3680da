/*
 * Labels filter rows for the selectable name list: a commodity type shows its tag name, and any
 * other item is cast to a string and shown as it is.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

import com.landatia.hbd.model.CommodityTypeResp;

/**
 * 商家详情：商品分类筛选列表，选中项变色；每项是分类名，或商品分类(CommodityTypeResp)
 */
public class DetailChooseAdapter<T> extends NameChooseAdapter<T> {

	public DetailChooseAdapter(Context context) {
		super(context, true);
	}

	@Override
	protected String getName(T item) {
		return item instanceof CommodityTypeResp ? ((CommodityTypeResp) item).getTag_name() : (String) item;
	}
}
