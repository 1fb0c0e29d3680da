/*
 * Binds each ShopResponse to a shop list row, showing name, distance, a closed indicator, delivery
 * hours, delivery fee with minimum order price, and logo. Child views are cached in a ViewHolder
 * stored in the row's tag, so a recycled row only has its contents rewritten.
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

public class ShopAdapter extends BaseAbsAdapter<ShopResponse> {

	public ShopAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		final ShopResponse shopResponse = getItem(position);
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.shops_item, null);

			holder.mShopNameTv = (TextView) view.findViewById(R.id.shopName_tv);
			holder.mTimeTv = (TextView) view.findViewById(R.id.time_tv);
			holder.mDistanceTv = (TextView) view.findViewById(R.id.distance_tv);
			holder.mTrasnferTv = (TextView) view.findViewById(R.id.trasfer_tv);
			holder.mImageView = (ImageView) view.findViewById(R.id.imageView);
			holder.isOpenIv = (ImageView) view.findViewById(R.id.isOpen_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.mShopNameTv.setText(shopResponse.getName());
		holder.mDistanceTv.setText(NumberFormatUtil.convertToM(shopResponse.getDistance()));
		// The indicator is shown only when isOpen() is false and hidden for open shops; it is set
		// on every bind so recycled rows stay correct.
		holder.isOpenIv.setVisibility(shopResponse.isOpen() ? View.GONE : View.VISIBLE);
		//配送时间

		if(!TextUtils.isEmpty(shopResponse.getStart_time()) && !TextUtils.isEmpty(shopResponse.getStop_time()) && shopResponse.getStart_time().length() > 5 && shopResponse.getStop_time().length() > 5) {
			holder.mTimeTv.setText(String.format("配送时间: %s ~ %s",
					shopResponse.getStart_time().substring(0, 5),
					shopResponse.getStop_time().substring(0, 5)));
		} else {
			holder.mTimeTv.setText(String.format("配送时间: %s ~ %s",
					shopResponse.getStart_time(), shopResponse.getStop_time()));
		}

		// The fee and the minimum order price are inserted as they are, with no number formatting.
		holder.mTrasnferTv.setText(String.format("配送费:  %s元  |  起送价格：%s元", shopResponse.getFreight(),shopResponse.getStart_price()));
		
		// The logo path is appended to the host with no separator.
		String image_url = "http://www.shop.example" + shopResponse.getLogo();
		ImageLoader.getInstance().displayImage(image_url, holder.mImageView);
		
		return view;
	}

	private class ViewHolder {
		private TextView mShopNameTv, mTimeTv, mDistanceTv,mTrasnferTv;
		private ImageView mImageView, isOpenIv;
	}
}
