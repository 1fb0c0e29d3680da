/*
 * Lists shops beside a map, each row showing name, address and a pin icon. The row whose position
 * equals mCurrentIndex gets the red pin and every other row the blue one. setSelected moves that
 * mark and redraws all rows.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.adapter.BaseAbsAdapter;

public class ShopMapAdapter extends BaseAbsAdapter<ShopResponse> {
	
	/**
	 * Starts at 0, so the first row is marked before any selection is made.
	 */
	private int mCurrentIndex = 0;
	
	public ShopMapAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ShopResponse resp = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_map_item, null);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.shopName_tv);
			holder.mAdderssTv = (TextView) convertView.findViewById(R.id.shopAdderss_tv);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mShopNameTv.setText(resp.getName());
		holder.mAdderssTv.setText(resp.getAddress());
		// With mCurrentIndex at 2, only row 2 gets pinred. An index outside the list leaves every
		// pin blue.
		holder.mImageView.setImageResource(mCurrentIndex == position ? R.drawable.pinred : R.drawable.pinblue);
		return convertView;
	}
	
	/**
	 * Calls notifyDataSetChanged so both the old and the new row redraw their pins.
	 */
	public void setSelected(int position) {
		mCurrentIndex = position;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		private TextView mShopNameTv;
		private TextView mAdderssTv;
		private ImageView mImageView;
	}
}
