/*
 * Full-screen image viewer. It reads a list of relative image paths and a shared prefix from the
 * launching intent, pages through them in a ViewPager, and shows a "current/total" counter with
 * name and description text. initialize uses the views looked up in findView. Tapping any image
 * closes the screen.
 */
package com.landatia.hbd.widget.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.library.activity.BaseActivity;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 大图浏览：extras image_urls(图片相对地址列表), shop_url(地址前缀), position(起始页),
 * shop_name, image_message(名称和介绍), small_map(没有大图时显示的小图)
 */
public class ImagePagerActivity extends BaseActivity {
    private ViewPager mPager;
    private TextView mIndicatorTv, mNameTv, mMessageTv;
    private ArrayList<String> mUrls;
    private String mShopUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState, String name) {
        setContentView(R.layout.image_pager);
    }

    @Override
    protected void findView() {
        mPager = (ViewPager) findViewById(R.id.image_pager);
        mIndicatorTv = (TextView) findViewById(R.id.image_pager_indicator_tv);
        mNameTv = (TextView) findViewById(R.id.image_pager_name_tv);
        mMessageTv = (TextView) findViewById(R.id.image_pager_message_tv);
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        mUrls = bundle.getStringArrayList("image_urls");
        // The empty default means each path is loaded exactly as given when no prefix is passed.
        mShopUrl = bundle.getString("shop_url", "");
        // When no list is given, the screen falls back to the single small_map image. Without that
        // image the list is empty, which leaves the pager empty and the counter blank.
        if (mUrls == null || mUrls.isEmpty()) {
            mUrls = new ArrayList<String>();
            if (!TextUtils.isEmpty(bundle.getString("small_map"))) {
                mUrls.add(bundle.getString("small_map"));
            }
        }
        mNameTv.setText(bundle.getString("shop_name"));
        mMessageTv.setText(bundle.getString("image_message"));

        mPager.setAdapter(new ImageAdapter());
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The counter is set here directly because the listener only fires on page changes, and
        // selecting the page already shown fires nothing.
        int position = bundle.getInt("position", 0);
        mPager.setCurrentItem(position);
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // Position is zero-based; for example, position 2 with five images shows "3/5".
        mIndicatorTv.setText(mUrls.isEmpty() ? "" : (position + 1) + "/" + mUrls.size());
    }

    /**
     * Pages are plain ImageViews created on demand and removed when the pager drops them. The view
     * itself is the page key, hence the identity check in isViewFromObject.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 点图片返回
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The full URL is the prefix joined directly to the stored path, with no separator
            // added.
            ImageLoader.getInstance().displayImage(mShopUrl + mUrls.get(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
