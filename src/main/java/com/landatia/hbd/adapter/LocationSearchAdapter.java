/*
 * Lists address search results, each row showing a location's street on one line and its full
 * address string on another, with a ViewHolder cached in the row tag so recycled rows skip view
 * lookups.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 地址搜索结果列表
 */
public class LocationSearchAdapter extends BaseAbsAdapter<UserLocation> {

	public LocationSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.location_search_item, null);
			holder.mStreetTv = (TextView) convertView.findViewById(R.id.street_tv);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the location for this position from the adapter's data.
		UserLocation location = getItem(position);
		holder.mStreetTv.setText(location.getStreet());
		holder.mAddressTv.setText(location.getAddrStr());
		return convertView;
	}

	private class ViewHolder {
		private TextView mStreetTv;
		private TextView mAddressTv;
	}
}
