/*
 * List adapter that shows one image per item. Each item is a path appended to a fixed image host
 * prefix and loaded through ImageLoader.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatia.hbd.R;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * banner内容图片列表
 */
public class BannerContentAdapter extends BaseAbsAdapter<String> {

	public BannerContentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params of the XML root are not applied.
			convertView = mInflater.inflate(R.layout.banner_content_item, null);
			imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// The ImageView is kept as the row's tag, so a recycled row skips findViewById.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://www.shop-images.example" + getItem(position), imageView);
		return convertView;
	}
}
