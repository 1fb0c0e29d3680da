/*
 * Lists ShopTagTwo names and marks the selected one by text color rather than background. A row
 * whose category id equals the stored pid is drawn in the selected-button color, and the others
 * are drawn in black. updatePid changes the key and refreshes the list, so the colors are
 * recomputed for each visible row.
 */
package com.landatia.hbd.modul.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopTagTwo;
import com.landatia.library.adapter.BaseAbsAdapter;

public class ShopTagShopTwoAdapter extends BaseAbsAdapter<ShopTagTwo> {

	/**
	 * Despite its name, this value is matched against item.getCategory_id(), not a pid field.
	 * Until updatePid is called, a row is marked only if its category id is this same string.
	 */
	private String pid = "-111";

	public ShopTagShopTwoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView holdView = null;
		if (convertView == null) {
			holdView = new ItemView();
			convertView = mInflater.inflate(
					R.layout.base_findshop_popup_shop_two_item, null);
			holdView.nameLy = (LinearLayout) convertView
					.findViewById(R.id.base_findshop_one_item_name_ly);
			holdView.nameTx = (TextView) convertView
					.findViewById(R.id.base_findshop_one_item_name_tx);
			convertView.setTag(holdView);
		} else {
			holdView = (ItemView) convertView.getTag();
		}
		ShopTagTwo item = mDataSource.get(position);
		holdView.nameTx.setText(item.getName());
		// Each row sets its text color in one branch or the other, so a recycled row never keeps a
		// stale selected color.
		if(pid.equals(item.getCategory_id())){
			holdView.nameTx.setTextColor(mContext.getResources().getColor(R.color.login_btn_selected));
		}else{
			holdView.nameTx.setTextColor(mContext.getResources().getColor(R.color.font_black3));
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
