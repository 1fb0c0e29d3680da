/*
 * Lists saved user locations in the shared selectable name list, labelling each row with the
 * location's address string.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

import com.landatia.hbd.model.UserLocation;

/**
 * 历史地址选择列表
 */
public class LocationChooseAdapter extends NameChooseAdapter<UserLocation> {

	public LocationChooseAdapter(Context context) {
		super(context, false);
	}

	@Override
	protected String getName(UserLocation item) {
		return item.getAddrStr();
	}
}
