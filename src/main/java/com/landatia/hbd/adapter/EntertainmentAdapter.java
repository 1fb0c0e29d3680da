package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.NumberFormatUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * 订场（高尔夫）商家列表，可点击去该位置
 */
public class EntertainmentAdapter extends BaseAbsAdapter<ShopResponse> {

	private OnCalendarListener mListener;

	public EntertainmentAdapter(Context context) {
		super(context);
	}

	public void setListener(OnCalendarListener listener) {
		this.mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.entertainment_item, null);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.shopName_tv);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.mDistanceTv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.isOpenIv = (ImageView) convertView.findViewById(R.id.isOpen_iv);
			holder.mRouteTv = (TextView) convertView.findViewById(R.id.route_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopResponse response = getItem(position);
		holder.mShopNameTv.setText(response.getName());
		holder.mAddressTv.setText(response.getAddress());
		holder.mDistanceTv.setText(NumberFormatUtil.convertToM(response.getDistance()));
		holder.isOpenIv.setVisibility(response.isOpen() ? View.GONE : View.VISIBLE);
		ImageLoader.getInstance().displayImage("http://www.shop-images.example" + response.getLogo(), holder.mImageView);
		holder.mRouteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView mShopNameTv, mAddressTv, mDistanceTv, mRouteTv;
		private ImageView mImageView, isOpenIv;
	}
}
