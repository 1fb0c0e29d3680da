/*
 * Reuses the recommended-shop row binding with a layout that adds a route button; tapping that
 * button reports the row position to the OnCalendarListener, if one is set.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnCalendarListener;

/**
 * 订场（高尔夫）商家列表，可点击去该位置
 */
public class EntertainmentAdapter extends HomeRecommendAdapter {

	private OnCalendarListener mListener;

	public EntertainmentAdapter(Context context) {
		super(context, R.layout.entertainment_item);
	}

	public void setListener(OnCalendarListener listener) {
		this.mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The listener is reattached on every bind so a recycled row reports its current position,
		// not the one it was first built for.
		convertView.findViewById(R.id.route_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}
