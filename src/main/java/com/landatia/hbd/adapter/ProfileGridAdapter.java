/*
 * Fills a grid with shop images, one ImageView per ShopBigImageResponse, loading each item's
 * 174x142 thumbnail from the shop host. Cells are recycled through an ItemView holder stored in
 * the view's tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.ShopBigImageResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class ProfileGridAdapter extends BaseAbsAdapter<ShopBigImageResponse> {

	OnPositionClickListener clickListener;

	public OnPositionClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnPositionClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public ProfileGridAdapter(Context context) {
		super(context);
	}

	/**
	 * Holder for the one image view of a grid cell, kept in the cell's tag so that recycled cells
	 * skip findViewById.
	 */
	class ItemView {
		private ImageView large_icon;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ItemView item;
		if (view == null) {
			item = new ItemView();
			view = mInflater.inflate(R.layout.large_gridview_item, null);
			item.large_icon = (ImageView) view.findViewById(R.id.large_icon);
			view.setTag(item);
		} else {
			item = (ItemView) view.getTag();
		}
		
		// The item is read straight from mDataSource by position.
		final ShopBigImageResponse shopBigImageResponse = mDataSource.get(position);
		
		final String thumb_174_142 = shopBigImageResponse.getThumb_174_142();
		
		String imageUrl = "http://www.shop.example/" + thumb_174_142;

		ImageLoader.getInstance().displayImage(imageUrl,
				item.large_icon);


		return view;
	}

}
