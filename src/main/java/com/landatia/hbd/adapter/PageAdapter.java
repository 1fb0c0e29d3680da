/*
 * Serves prebuilt page views to a ViewPager: instantiateItem adds the view at that index to the
 * container and returns it as its key, and destroyItem removes it, so views are reused rather than
 * rebuilt.
 */
package com.landatia.hbd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面适配器：每页是一个已经生成好的View
 */
public class PageAdapter extends PagerAdapter {

	private List<View> mPageViews;

	public PageAdapter(List<View> pageViews) {
		this.mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPageViews.get(position);
		// The view must have no parent when added; destroyItem removing it keeps that true when
		// the page comes back.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
