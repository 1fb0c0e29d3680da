/*
 * Lists dish categories as one-line text rows showing each DestineTagList's tag name, with
 * selection highlighting off.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

import com.landatia.hbd.model.DestineTagList;

/**
 * 预定详情：菜品分类筛选列表
 */
public class DestineChooseTypeAdapter extends NameChooseAdapter<DestineTagList> {

	public DestineChooseTypeAdapter(Context context) {
		super(context, false);
	}

	@Override
	protected String getName(DestineTagList item) {
		return item.getTag_name();
	}
}
