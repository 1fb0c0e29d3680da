/*
 * Base for one-line text lists: a subclass turns an item into text through getName, and this class
 * inflates and recycles the row. When mMarkSelect is true, a row whose text equals the string
 * given to setSelect is drawn orange and all others in the normal color.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 每项只显示一行文字的筛选/选择列表；markSelect为true时，选中项(setSelect)的文字显示为橙色
 */
public abstract class NameChooseAdapter<T> extends BaseAbsAdapter<T> {

	private final boolean mMarkSelect;
	private String mSelect;

	public NameChooseAdapter(Context context, boolean markSelect) {
		super(context);
		mMarkSelect = markSelect;
	}

	/** 该项显示的文字 */
	protected abstract String getName(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.name_choose_item, null);
			nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(nameTv);
		} else {
			nameTv = (TextView) convertView.getTag();
		}
		String name = getName(getItem(position));
		nameTv.setText(name);
		if (mMarkSelect) {
			// Both colors are set because a recycled row keeps its last color; a null mSelect
			// matches no row.
			nameTv.setTextColor(name.equals(mSelect) ? 0xFFFF6600 : 0xFF333333);
		}
		return convertView;
	}

	/**
	 * 设置选中项
	 */
	public void setSelect(String select) {
		this.mSelect = select;
		// Redraws all rows so the old highlight clears and the new one shows.
		notifyDataSetChanged();
	}
}
