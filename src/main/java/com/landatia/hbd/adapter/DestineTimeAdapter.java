package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.DestineSetTime;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 预定时间选择列表
 */
public class DestineTimeAdapter extends BaseAbsAdapter<DestineSetTime> {

	private String mSelect;

	public DestineTimeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.destine_time_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = getItem(position).getBook_time();
		holder.mNameTv.setText(name);
		holder.mNameTv.setTextColor(name.equals(mSelect) ? 0xFFFF6600 : 0xFF333333);
		return convertView;
	}

	/**
	 * 设置选中项
	 */
	public void setSelect(String select) {
		this.mSelect = select;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView mNameTv;
	}
}
