/*
 * Lists bookable times as one-line rows showing each book time; highlighting is on, so the time
 * given to setSelect is recolored.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

import com.landatia.hbd.model.DestineSetTime;

/**
 * 预定时间选择列表，选中项变色
 */
public class DestineTimeAdapter extends NameChooseAdapter<DestineSetTime> {

	public DestineTimeAdapter(Context context) {
		super(context, true);
	}

	@Override
	protected String getName(DestineSetTime item) {
		return item.getBook_time();
	}
}
