/*
 * Renders ShopTagOne names as rows and gives a gray background to the row whose sort id equals the
 * stored key. Every other row gets a white-gray drawable. updatePid sets the key and triggers a
 * redraw, so selecting a sort option moves the highlight to that row.
 */
package com.landatia.hbd.modul.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopTagOne;
import com.landatia.library.adapter.BaseAbsAdapter;

public class ShopTagSortOneAdapter extends BaseAbsAdapter<ShopTagOne> {
	/**
	 * The key is compared with item.getSort_id(), not getPid(). Until updatePid runs, a row is
	 * highlighted only if its sort id is this same string.
	 */
	private String pid = "-111";

	public ShopTagSortOneAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView holdView = null;
		if (convertView == null) {
			holdView = new ItemView();
			convertView = mInflater.inflate(
					R.layout.base_findshop_popup_one_item, null);
			holdView.nameLy = (LinearLayout) convertView
					.findViewById(R.id.base_findshop_one_item_name_ly);
			holdView.nameTx = (TextView) convertView
					.findViewById(R.id.base_findshop_one_item_name_tx);
			convertView.setTag(holdView);
		} else {
			holdView = (ItemView) convertView.getTag();
		}
		ShopTagOne item = mDataSource.get(position);
		holdView.nameTx.setText(item.getName());
		// Because both branches set a background, a reused row view is repainted for its current
		// item instead of keeping an older highlight.
		if(pid.equals(item.getSort_id())){
			holdView.nameLy.setBackgroundColor(mContext.getResources().getColor(R.color.font_gray4));
		}else{
			holdView.nameLy.setBackgroundResource(R.drawable.font_white_gray_bg);
		}
		return convertView;
	}

	public void updatePid(String pid) {
		this.pid = pid;
		notifyDataSetChanged();
	}

	class ItemView {
		public LinearLayout nameLy;
		public TextView nameTx;
	}
}
