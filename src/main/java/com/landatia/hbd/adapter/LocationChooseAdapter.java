package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 历史地址选择列表
 */
public class LocationChooseAdapter extends BaseAbsAdapter<UserLocation> {

	public LocationChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView addressTv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.location_choose_item, null);
			addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(addressTv);
		} else {
			addressTv = (TextView) convertView.getTag();
		}
		addressTv.setText(getItem(position).getAddrStr());
		return convertView;
	}
}
