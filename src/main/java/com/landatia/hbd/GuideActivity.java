/*
 * First-launch guide: a ViewPager pages through slogans built in code, and the start button marks
 * the guide as seen and moves on to the main screen. initialize sets the adapter on the pager that
 * findView looked up, so it needs findView to have run first. Pages are plain TextViews that are
 * created and removed on demand, with nothing cached.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.library.activity.BaseActivity;

/**
 * 首次启动的引导界面，看完后进入主界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds one page per entry, because getCount returns this array's length; adding a string adds
	 * a page.
	 */
	private static final String[] PAGES = { "扫码点餐，到店即享", "外卖、预订、买单，一个应用全搞定",
			"优惠活动，随时掌握" };

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.guide);
	}

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(R.id.start_btn).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a centered TextView built when the pager asks for it. destroyItem
				// removes it again, so only the pages the pager keeps are alive.
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setText(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 引导已看过
		new SPreferenceConfig(this).setIsFirst(false);
		// The guide is finished after the main screen starts, so Back from the main screen does
		// not return here.
		startIntent(MainActivity.class);
		finish();
	}
}
