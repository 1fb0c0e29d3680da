/*
 * Shows plain strings as one-line choose rows, since getName returns the item itself; the public
 * constructor turns selection highlighting off.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

/**
 * 我的收藏：收藏类型筛选列表；其他文字列表(搜索、分类筛选)也由此派生
 */
public class CollectChooseAdapter extends NameChooseAdapter<String> {

	public CollectChooseAdapter(Context context) {
		this(context, false);
	}

	protected CollectChooseAdapter(Context context, boolean markSelect) {
		super(context, markSelect);
	}

	@Override
	protected String getName(String item) {
		return item;
	}
}
