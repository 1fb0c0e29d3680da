/*
 * Lists bookable courts or services, each row showing its count info text and a book button;
 * tapping the button passes the row position to the OnCalendarListener.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.Court;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 订场/钟点工详情：可预订的场地(服务)列表，点击预订
 */
public class GolfDetailAdapter extends BaseAbsAdapter<Court> {

	private OnCalendarListener mListener;

	public GolfDetailAdapter(Context context) {
		super(context);
	}

	public void setListener(OnCalendarListener listener) {
		this.mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.golf_detail_item, null);
			holder.mInfoTv = (TextView) convertView.findViewById(R.id.info_tv);
			holder.mDestineTv = (TextView) convertView.findViewById(R.id.destine_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mInfoTv.setText(getItem(position).getCount_info());
		// Set on every bind, not only on inflate, so the captured position follows row recycling;
		// taps before setListener is called are ignored.
		holder.mDestineTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView mInfoTv;
		private TextView mDestineTv;
	}
}
