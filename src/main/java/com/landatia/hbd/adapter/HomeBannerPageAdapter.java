/*
 * Feeds a ViewPager with one full-size image per banner, loaded by the image loader from a fixed
 * image host plus the banner's picture path. Each page is a new ImageView added to the container
 * in instantiateItem and removed in destroyItem. A tap reports the page position through
 * OnPositionClickListener, if one is set.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.HomeBannerResponse;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页广告轮播适配器
 */
public class HomeBannerPageAdapter extends PagerAdapter {

	private Context mContext;

	/**
	 * Held by reference; after the list changes, notifyDataSetChanged is needed for the pager to
	 * read the new count.
	 */
	private List<HomeBannerResponse> mDataSource;

	private OnPositionClickListener mListener;

	public HomeBannerPageAdapter(Context context, List<HomeBannerResponse> dataSource) {
		this.mContext = context;
		this.mDataSource = dataSource;
	}

	public void setHomeBanClickListener(OnPositionClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own ImageView, so identity comparison matches page to
		// view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(mContext);
		// FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("http://www.shop-images.example" + mDataSource.get(position).getPicture(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPosition(position);
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
