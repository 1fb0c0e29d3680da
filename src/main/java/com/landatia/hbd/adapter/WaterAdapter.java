/*
 * Binds shop records to rows showing name, a minute value, a delivery count, a logo and a marker
 * image, reusing rows through a view holder stored as each row's tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class WaterAdapter extends BaseAbsAdapter<ShopResponse> {

	public WaterAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopResponse response=getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.water_item, null);
			holder.mShopNameTv = (TextView) convertView
					.findViewById(R.id.shopName_tv);
			holder.mNumberTv = (TextView) convertView.findViewById(R.id.number_tv);
			holder.mDistanceTv=(TextView) convertView.findViewById(R.id.distance_tv);
			holder.mImageView=(ImageView) convertView.findViewById(R.id.imageView);
			holder.isOpenIv=(ImageView) convertView.findViewById(R.id.isOpen_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mShopNameTv.setText(response.getName());
		// A missing or empty minute value shows as "0"; the view named for distance holds that
		// minute value here.
		holder.mDistanceTv.setText(String.valueOf(TextUtils.isEmpty(response.getMinute()) ? "0" : response.getMinute()));
		// The marker is visible only for shops that are not open, and is set on every bind so
		// recycled rows stay correct.
		holder.isOpenIv.setVisibility(response.isOpen() ? View.GONE : View.VISIBLE);
		// The bucket value, or "0" when it is empty, fills the number_of_delivery pattern.
		holder.mNumberTv.setText(String.format(mContext.getString(R.string.number_of_delivery),String.valueOf(TextUtils.isEmpty(response.getBucket()) ? "0" : response.getBucket())));
		// The logo path is appended to a fixed base address and loaded into the row's image view.
		ImageLoader.getInstance().displayImage("http://www.shop-images.example"+response.getLogo(),holder.mImageView);
		return convertView;
	}

	/**
	 * 优化处理
	 */
	private class ViewHolder {
		private TextView mShopNameTv;
		private TextView mNumberTv;
		private TextView mDistanceTv;
		private ImageView mImageView;
		private ImageView isOpenIv;
	}

}
