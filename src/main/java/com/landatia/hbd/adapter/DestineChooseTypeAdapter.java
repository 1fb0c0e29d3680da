package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.DestineTagList;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 预定详情：菜品分类筛选列表
 */
public class DestineChooseTypeAdapter extends BaseAbsAdapter<DestineTagList> {

	public DestineChooseTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.destine_choose_type_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = getItem(position).getTag_name();
		holder.mNameTv.setText(name);
		return convertView;
	}

	private class ViewHolder {
		private TextView mNameTv;
	}
}
