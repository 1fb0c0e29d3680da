/*
 * Binds shop rows: name, address, distance text from NumberFormatUtil, a logo loaded from a fixed
 * image host plus the logo path, and a closed marker. A subclass may pass its own layout through
 * the protected constructor; that layout must contain every view id looked up in getView, as the
 * doc on that constructor lists.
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
import com.landatia.library.utils.NumberFormatUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * 首页推荐商家列表；钟点工、订场商家列表共用(HourlyShopAdapter、EntertainmentAdapter)
 */
public class HomeRecommendAdapter extends BaseAbsAdapter<ShopResponse> {

	private final int mLayoutId;

	public HomeRecommendAdapter(Context context) {
		this(context, R.layout.home_recommend_item);
	}

	/** @param layoutId 含shopName_tv、address_tv、distance_tv、imageView、isOpen_iv的列表项 */
	protected HomeRecommendAdapter(Context context, int layoutId) {
		super(context);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// mLayoutId picks the row layout, so one holder class serves this class and its
			// subclasses.
			convertView = mInflater.inflate(mLayoutId, null);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.shopName_tv);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.mDistanceTv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.isOpenIv = (ImageView) convertView.findViewById(R.id.isOpen_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopResponse response = getItem(position);
		holder.mShopNameTv.setText(response.getName());
		holder.mAddressTv.setText(response.getAddress());
		holder.mDistanceTv.setText(NumberFormatUtil.convertToM(response.getDistance()));
		// The marker shows when the shop is not open and is GONE, taking no space, when it is
		// open.
		holder.isOpenIv.setVisibility(response.isOpen() ? View.GONE : View.VISIBLE);
		// The logo path is appended straight after the host, so it is expected to begin with its
		// own separator.
		ImageLoader.getInstance().displayImage("http://www.shop-images.example" + response.getLogo(), holder.mImageView);
		return convertView;
	}

	private class ViewHolder {
		private TextView mShopNameTv, mAddressTv, mDistanceTv;
		private ImageView mImageView, isOpenIv;
	}
}
