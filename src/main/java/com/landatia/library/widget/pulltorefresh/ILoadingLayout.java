package com.landatia.library.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows public methods to be called on a Loading Layout View
 */
public interface ILoadingLayout {

	/**
	 * Set the drawable used in the loading layout. This is useful if you want to
	 * use a custom drawable.
	 * 
	 * @param imageDrawable
	 *            - Custom Drawable to use
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 设置松开刷新的提示文本
	 * 
	 * @param releaseLabel
	 *            String to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置下拉刷新的提示文本
	 * 
	 * @param pullLabel
	 *            String to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新中的提示文本
	 * 
	 * @param refreshingLabel
	 *            String to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置刷新的时间提示
	 * 
	 * @param lastUpdatedLabel
	 *            String to display
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * 设置提示文本的字体
	 * 
	 * @param typeface
	 */
	public void setTextTypeface(Typeface typeface);
}
