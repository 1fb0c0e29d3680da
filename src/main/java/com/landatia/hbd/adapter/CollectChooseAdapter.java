package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 我的收藏：收藏类型筛选列表
 */
public class CollectChooseAdapter extends BaseAbsAdapter<String> {

	public CollectChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collect_choose_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = getItem(position);
		holder.mNameTv.setText(name);
		return convertView;
	}

	private class ViewHolder {
		private TextView mNameTv;
	}
}
