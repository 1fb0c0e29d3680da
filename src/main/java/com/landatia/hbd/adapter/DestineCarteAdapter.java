/*
 * Lists commodities with name, sold count, price and picture. Pictures are loaded from a prefix
 * set through setShop_url, or from a fixed host when no prefix is set. Row views are recycled
 * through a ViewHolder kept in the tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class DestineCarteAdapter extends BaseAbsAdapter<CommodityResponse> {

	/**
	 * Prefix placed before each food_img path. While it is null or empty the fixed host is used
	 * instead.
	 */
	private String shop_url;
	
	public DestineCarteAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.destine_detail_item, null);
			
			holder.mCommodityNameTv = (TextView) convertView.findViewById(R.id.tvCommodityName);
			holder.mSalesNumber	= (TextView) convertView.findViewById(R.id.tvSalesNumber);
			holder.mSalesPrice	= (TextView) convertView.findViewById(R.id.tvSalesPrice);
			holder.mFoodIv	= (ImageView) convertView.findViewById(R.id.imageView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CommodityResponse  bean = mDataSource.get(position);
		holder.mCommodityNameTv.setText(bean.getFood_name());
		// The sold count is converted to a string and inserted into the have_sold_number format
		// resource.
		holder.mSalesNumber.setText(String.format(mContext.getResources().getString(R.string.have_sold_number), String.valueOf(bean.getSell_number())));
		
		// The price gets a yuan sign in front and is shown as returned, with no rounding or
		// formatting.
		holder.mSalesPrice.setText("￥"+bean.getPrice());
		
		// TextUtils.isEmpty treats both null and empty as unset, so either case falls through to
		// the fixed host.
		if(! TextUtils.isEmpty(shop_url)){
			
			ImageLoader.getInstance().displayImage(shop_url+bean.getFood_img(), holder.mFoodIv);
			
		}else{
			
			ImageLoader.getInstance().displayImage("http://www.shop-images.example"+bean.getFood_img(), holder.mFoodIv);
		}
 		
		return convertView;
	}

	/**
	 * Does not redraw, so the prefix applies only to rows bound afterwards. Set it before
	 * supplying data.
	 */
	public void setShop_url(String shop_url) {
		
		this.shop_url = shop_url;
		
	}

	private class ViewHolder{
		
		private TextView mCommodityNameTv,mSalesNumber,mSalesPrice;
		private ImageView mFoodIv;
	
	}

}
