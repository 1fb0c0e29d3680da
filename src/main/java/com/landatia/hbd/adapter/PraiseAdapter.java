/*
 * Lists the user's liked dishes, each with an image, a name and a heart icon whose state comes
 * from the item's isupnote flag. Tapping the heart reports the row position to an optional
 * OnPositionClickListener. The adapter then flips that item's flag locally and redraws the list,
 * so the icon changes without reloading data.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class PraiseAdapter extends BaseAbsAdapter<ShopResponse> {
	/**
	 * Set through setClickListener; while it is null, taps on the heart do nothing at all, not
	 * even the local toggle.
	 */
	OnPositionClickListener clickListener;
	public PraiseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		final ShopResponse shopResponse = getItem(position);
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.my_praise_item, null);

			holder.praise_item_imageView = (ImageView) view
					.findViewById(R.id.praise_item_imageView);
			holder.praise_item_empty_imageview = (ImageView) view
					.findViewById(R.id.praise_item_empty_imageview);
			holder.praise_item_shopName_tv = (TextView) view
					.findViewById(R.id.praise_item_shopName_tv);
			holder.praise_item_numbers = (TextView) view
					.findViewById(R.id.praise_item_numbers);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.praise_item_shopName_tv.setText(shopResponse.getFood_name());
		// An isupnote of 0 shows the empty heart and hides the count; any other value shows the
		// full heart and the count. Both branches set both views, because a recycled row may still
		// show the previous item's state.
		if (shopResponse.getIsupnote()==0) {
			holder.praise_item_empty_imageview.setImageResource(R.drawable.praise_empty);
			holder.praise_item_numbers.setVisibility(View.GONE);
		} else {
			holder.praise_item_empty_imageview.setImageResource(R.drawable.praise_full);
			holder.praise_item_numbers.setVisibility(View.VISIBLE);
		}

		ImageLoader.getInstance().displayImage(
				"http://www.shop.example" + shopResponse.getFood_img(),
				holder.praise_item_imageView);
		// The listener is rebound on every call so that it captures this row's position and item
		// rather than those of the row the view was recycled from.
		holder.praise_item_empty_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener!=null) {
					// The listener is called before the flag flips, so it sees the item's old
					// isupnote value.
					clickListener.onPosition(position);
					// Example: a flag of 0 becomes 1 and 1 becomes 0; any other nonzero value also
					// becomes 0.
					if (shopResponse.getIsupnote()==0) {
						shopResponse.setIsupnote(1);
					}else {
						shopResponse.setIsupnote(0);
					}
					notifyDataSetChanged();
				}
				
			}
		});
		return view;
	}

	private class ViewHolder {
		private ImageView praise_item_imageView;
		private TextView praise_item_shopName_tv;
		private ImageView praise_item_empty_imageview;
		private TextView praise_item_numbers;
	}
	public OnPositionClickListener getClickListener() {
		return clickListener;
	}
	public void setClickListener(OnPositionClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
