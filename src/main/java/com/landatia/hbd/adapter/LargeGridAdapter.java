/*
 * Shows shop photos in a grid, each loaded from shop_url joined by a slash to the photo's image
 * path. Tapping a photo opens ImagePagerActivity with the list from SetData, the shop_url, the
 * tapped position and that photo's thumbnail. shop_url and SetData should be set before rows are
 * shown, since binding and taps read them.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopBigImageResponse;
import com.landatia.hbd.widget.image.ImagePagerActivity;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 店铺照片大图列表，点击图片进入大图浏览
 */
public class LargeGridAdapter extends BaseAbsAdapter<ShopBigImageResponse> {

	/**
	 * Base address for photo URLs, also handed to the viewer.
	 */
	public String shop_url;

	private ArrayList<String> mImageUrls = new ArrayList<String>();

	public LargeGridAdapter(Context context) {
		super(context);
	}

	/**
	 * 大图浏览用的图片相对地址列表
	 */
	public void SetData(ArrayList<String> imageUrls) {
		// Kept by reference; this same list is put into the viewer's Bundle on tap.
		this.mImageUrls = imageUrls;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.large_grid_item, null);
			imageView = (ImageView) convertView.findViewById(R.id.large_icon);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		final ShopBigImageResponse bean = getItem(position);
		ImageLoader.getInstance().displayImage(shop_url + "/" + bean.getImg(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("image_urls", mImageUrls);
				bundle.putString("shop_url", shop_url);
				// The caption and shop name keys are sent as empty strings.
				bundle.putSerializable("image_message", "");
				bundle.putSerializable("small_map", bean.getThumb_174_142());
				bundle.putSerializable("shop_name", "");
				// The grid position is sent as is, so it points at the tapped photo in image_urls
				// only if that list follows the grid order.
				bundle.putInt("position", position);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
