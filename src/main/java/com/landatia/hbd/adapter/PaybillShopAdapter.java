/*
 * Binds each ShopResponse in the list to a row of the pay-bill shop layout, showing its name,
 * formatted distance, address, star rating and logo. Rows are recycled: a ViewHolder caches the
 * child views on the first inflate, and each later call only rewrites their contents.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.NumberFormatUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class PaybillShopAdapter extends BaseAbsAdapter<ShopResponse> {

	public PaybillShopAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		final ShopResponse shopResponse = getItem(position);
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.paybill_shop_item, null);
			holder.mShopNameTv = (TextView) view.findViewById(R.id.shopName_tv);
			holder.mDistanceTv = (TextView) view.findViewById(R.id.distance_tv);
			holder.mShopAddressTv = (TextView) view.findViewById(R.id.tv_paybill_address);
			holder.mImageView = (ImageView) view.findViewById(R.id.iv_paybill_item);
			holder.bar=(RatingBar)view.findViewById(R.id.comment_list_item_ratingbar);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.mShopNameTv.setText(shopResponse.getName());
		holder.mDistanceTv.setText(NumberFormatUtil.convertToM(shopResponse.getDistance()));
		holder.mShopAddressTv.setText(shopResponse.getAddress());
		// The star value goes through Float.valueOf before RatingBar.setRating, which needs a
		// float.
		holder.bar.setRating(Float.valueOf(shopResponse.getStar()));
		
		String image_url = "http://www.shop.example" + shopResponse.getLogo();
		ImageLoader.getInstance().displayImage(image_url, holder.mImageView);
		
		return view;
	}

	private class ViewHolder {
		private TextView mShopNameTv, mDistanceTv,mShopAddressTv;
		private ImageView mImageView;
		private RatingBar bar;
	}
}
