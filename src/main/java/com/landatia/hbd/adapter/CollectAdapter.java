/*
 * Lists collected shops, one ShopResponse per row. Each row shows the shop name, logo, a category
 * label derived from collect_type, and a marker that appears when the shop is not open. Row views
 * are inflated once and then reused through a ViewHolder stored in the view tag. The logo path
 * from each response is appended to a fixed host before being handed to ImageLoader.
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
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class CollectAdapter extends BaseAbsAdapter<ShopResponse> {

	public CollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// The item is read before the view is set up. Everything below binds from this one object.
		ShopResponse response = getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_collect_item, null);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.shopName_tv);
			holder.mImageView  = (ImageView) convertView.findViewById(R.id.imageView);
			holder.isOpenIv    =(ImageView) convertView.findViewById(R.id.isOpen_iv);
			holder.mCollectTypeTv = (TextView) convertView.findViewById(R.id.collect_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Maps collect_type 1 to 8 to category string resources. Any other value leaves the label
		// text as it already is. Case 8 is last, so it needs no break.
		switch (response.getCollect_type()) {
		case 1:	//餐厅
			holder.mCollectTypeTv.setText(R.string.restauants);
			break;
		case 2://到店点餐
			holder.mCollectTypeTv.setText(R.string.to_store_ordering);
			break;
		case 3://预定
			holder.mCollectTypeTv.setText(R.string.book_table);
			break;
		case 4://商超
			holder.mCollectTypeTv.setText(R.string.shop);
			break;
		case 5://茶水站
			holder.mCollectTypeTv.setText(R.string.home_water_station);

			break;
		case 6://订场
			holder.mCollectTypeTv.setText(R.string.home_title_golf);
			break;
		case 7://生活服务
			holder.mCollectTypeTv.setText(R.string.living_services);
			break;	
			
		case 8://钟点工
			holder.mCollectTypeTv.setText(R.string.hourly);
	
		}
		
		holder.mShopNameTv.setText(response.getName());
		
		// The marker is the inverse of isOpen: visible for a closed shop, gone for an open one.
		holder.isOpenIv.setVisibility(response.isOpen() ? View.GONE :View.VISIBLE);
		
		// The logo value is treated as a path under a fixed host; the loader fetches it and places
		// it into the row's ImageView.
		ImageLoader.getInstance().displayImage("http://www.shop-images.example" +response.getLogo(), holder.mImageView);
		
		return convertView;
	}

	private class ViewHolder {
		
		private TextView mShopNameTv;
		private ImageView mImageView;
		private TextView mCollectTypeTv;
		private ImageView isOpenIv;
		
	}
	
	
}
