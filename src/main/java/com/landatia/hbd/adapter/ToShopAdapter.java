/*
 * Binds shop records to list rows showing name, distance, opening hours, a logo and a marker
 * image, reusing rows through a tagged view holder. The logo is handed to the shared ImageLoader
 * instance for display in the row's image view.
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
import com.landatia.library.utils.NumberFormatUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class ToShopAdapter extends BaseAbsAdapter<ShopResponse> {

	public ToShopAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopResponse response=getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.to_shops_item, null);
			holder.mShopNameTv = (TextView) convertView
					.findViewById(R.id.shopName_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mDistanceTv=(TextView) convertView.findViewById(R.id.distance_tv);
			holder.mImageView=(ImageView) convertView.findViewById(R.id.imageView);
			holder.isOpenIv=(ImageView) convertView.findViewById(R.id.isOpen_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mShopNameTv.setText(response.getName());
		holder.mDistanceTv.setText(NumberFormatUtil.convertToM(response.getDistance()));
		// The marker image is shown only when the shop is not open and hidden otherwise; both
		// cases are set on every bind so a recycled row never keeps the previous shop's state.
		holder.isOpenIv.setVisibility(response.isOpen() ? View.GONE : View.VISIBLE);
		// A missing start or stop time, or one of five characters or fewer, is shown as it is;
		// longer times are cut to their first five characters, so "09:00:00" becomes "09:00".
		// Checking emptiness and length first keeps substring from running on a null or short
		// value.
		if (TextUtils.isEmpty(response.getStart_time())
				|| TextUtils.isEmpty(response.getStop_time())
				|| response.getStart_time().length() <= 5
				|| response.getStop_time().length() <= 5) {
			holder.mTimeTv.setText(String.format("营业时间: %s ~ %s",
					response.getStart_time(), response.getStop_time()));
		} else {
			holder.mTimeTv.setText(String.format("营业时间: %s ~ %s", response
					.getStart_time().substring(0, 5), response.getStop_time()
					.substring(0, 5)));
		}
		// The logo path from the record is appended to a fixed base address before loading.
		ImageLoader.getInstance().displayImage("http://www.shop-images.example"+response.getLogo(),holder.mImageView);
		return convertView;
	}

	/**
	 * 优化处理
	 */
	private class ViewHolder {
		private TextView mShopNameTv;
		private TextView mTimeTv;
		private TextView mDistanceTv;
		private ImageView mImageView;
		private ImageView isOpenIv;
	}

}
