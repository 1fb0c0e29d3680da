/*
 * Lists ShopTagTwo names and colors the selected one, where selection can mean either a district
 * or a category. updatedistrict_id and upcategory_id each store their id, switch the adapter into
 * the matching mode and refresh the list. getView then compares only the active mode's id with the
 * item. The two modes are exclusive, so the most recent non-null call decides which id field of
 * the items is checked.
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

public class ShopTagTwoAdapter extends BaseAbsAdapter<ShopTagTwo> {

	private String district_id = "-111";
	private String category_id = "-111";
	/**
	 * Mode flags. At most one of them is true after any update call. Both start false, and in that
	 * state getView sets no text color at all.
	 */
	private Boolean isDistrict=false;
	private Boolean isCategory=false;

	public ShopTagTwoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView holdView = null;
		if (convertView == null) {
			holdView = new ItemView();
			convertView = mInflater.inflate(
					R.layout.base_findshop_popup_two_item, null);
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
		// District mode wins only because the setters keep the flags exclusive. For example, after
		// upcategory_id("5") a row is colored when item.getCategory_id() equals "5", and its
		// district id is ignored.
		if(isDistrict){
			if(district_id.equals(item.getDistrict_id())){
				holdView.nameTx.setTextColor(mContext.getResources().getColor(R.color.login_btn_selected));
			}else{
				holdView.nameTx.setTextColor(mContext.getResources().getColor(R.color.font_black3));
			}
		}else if(isCategory){
			if(category_id.equals(item.getCategory_id())){
				holdView.nameTx.setTextColor(mContext.getResources().getColor(R.color.login_btn_selected));
			}else{
				holdView.nameTx.setTextColor(mContext.getResources().getColor(R.color.font_black3));
			}
		}
		return convertView;
	}

	/**
	 * A null id is ignored completely: the mode, the stored id and the list stay unchanged and no
	 * refresh happens.
	 */
	public void updatedistrict_id(String district_id) {
		if(district_id!=null){
			this.isCategory=false;
			this.isDistrict=true;
			this.district_id = district_id;
			notifyDataSetChanged();
		}
	}
	public void upcategory_id(String category_id) {
		if(category_id!=null){
			this.isCategory=true;
			this.isDistrict=false;
			this.category_id = category_id;
			notifyDataSetChanged();
		}
	}

	class ItemView {
		public LinearLayout nameLy;
		public TextView nameTx;
	}

}
