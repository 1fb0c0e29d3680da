package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 搜索：关键字联想列表
 */
public class KeywordsSearchAdapter extends BaseAbsAdapter<String> {

	public KeywordsSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.keywords_search_item, null);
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
