package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 商家详情：商品分类筛选列表
 */
public class DetailChooseAdapter extends BaseAbsAdapter<String> {

	private String mSelect;

	public DetailChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.detail_choose_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = getItem(position);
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
