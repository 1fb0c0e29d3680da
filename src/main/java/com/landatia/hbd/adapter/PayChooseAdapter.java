/*
 * Lists payment methods by type name with a selected marker; setSelect stores a name and redraws,
 * and a row shows the marker only if its name equals that string.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.PayBean;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 支付方式选择弹窗列表
 */
public class PayChooseAdapter extends BaseAbsAdapter<PayBean> {

	private String mSelect;

	public PayChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pay_choose_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.mSelectedTv = (TextView) convertView.findViewById(R.id.selected_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = getItem(position).getType_name();
		holder.mNameTv.setText(name);
		// INVISIBLE keeps the marker's space so rows stay aligned; a null name or null selection
		// shows no marker.
		holder.mSelectedTv.setVisibility(name != null && name.equals(mSelect) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * 设置选中的支付方式名称
	 */
	public void setSelect(String select) {
		this.mSelect = select;
		// Rebinds every row so the marker moves to the new choice.
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView mNameTv;
		private TextView mSelectedTv;
	}
}
