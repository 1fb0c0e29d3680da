/*
 * Shows one golf shop and its courts, and lets the user favourite the shop, call it, open its
 * route or start booking a court. The ShopResponse in the "data" extra fills the header at once
 * while a shop-detail request goes out. When its DestineResponse arrives, the header, texts and
 * court list are redrawn from it and the favourite icon is set. mResponse stays null until then,
 * and the favourite, route and booking actions each check it and do nothing without it. A Boolean
 * true response is taken as a completed favourite toggle and flips the local flag.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landatia.hbd.adapter.GolfDetailAdapter;
import com.landatia.hbd.biz.EntertainmentBiz;
import com.landatia.hbd.biz.MyCollectBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.Court;
import com.landatia.hbd.model.DestineResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.CircularImage;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GolfDetailActivity extends BaseActivity implements OnHttpListener,
		View.OnClickListener, OnCalendarListener {

	/**
	 * Selects which source initGolf reads: the summary passed in the intent, or the detail fetched
	 * from the server.
	 */
	private static final int LOAD_INITIALIZE = 1;
	private static final int LOAD_RESPONSE = 2;

	private TextView mNoticeTv;
	private ListViewEx mListView;
	private TextView mShopNameTv;
	private CircularImage mAvatarIv;
	private TextView mAddressTv;
	private TextView mPhoneTv;
	private TextView mIntroduceTv;
	private TextView mfacilitiesTv;
	private TextView mHoursTimeTv;
	private TextView mTitleTv;
	private ShopResponse mShopResponse;
	private EntertainmentBiz mEntertainmentBiz;
	private GolfDetailAdapter mAdapter;
	private List<Court> mDataSource;
	private DestineResponse mResponse;
	private MyCollectBiz mMyCollectBiz;
	private ShopBiz mShopBiz;
	/**
	 * Number dialled by the phone row; set first from the intent and then from the fetched detail.
	 */
	private String phone;
	private TextView mOverviewTv;
	private ImageButton mFavIb;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.golf_detail);
	}

	@Override
	protected void findView() {
		mListView = (ListViewEx) findViewById(R.id.listView);
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mOverviewTv = (TextView) findViewById(R.id.overview_tv);
		mNoticeTv = (TextView) findViewById(R.id.notice_tv);
		mShopNameTv = (TextView) findViewById(R.id.shopName_tv);
		mAvatarIv = (CircularImage) findViewById(R.id.photo_iv);
		mAddressTv = (TextView) findViewById(R.id.address_tv);
		mPhoneTv = (TextView) findViewById(R.id.phone_tv);
		mIntroduceTv = (TextView) findViewById(R.id.introduce_tv);
		mfacilitiesTv = (TextView) findViewById(R.id.facilities_tv);
		mHoursTimeTv = (TextView) findViewById(R.id.hours_time_tv);
		findViewById(R.id.address_rllayout).setOnClickListener(this);
		findViewById(R.id.phone_rllayout).setOnClickListener(this);
		mFavIb = (ImageButton) findViewById(R.id.fac_iv);
		mFavIb.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mEntertainmentBiz = new EntertainmentBiz(this);
		mEntertainmentBiz.setHttpListener(this);
		mMyCollectBiz = new MyCollectBiz(this);
		mMyCollectBiz.setHttpListener(this);
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null && mBundle.containsKey("data")) {
			mDataSource = new ArrayList<Court>();
			mAdapter = new GolfDetailAdapter(this);
			mAdapter.setListener(this);
			mListView.setAdapter(mAdapter);
			mShopResponse = (ShopResponse) mBundle.getSerializable("data");
			// The request is sent before the header is filled from the intent, so the screen shows
			// the passed-in summary until the detail response redraws it.
			mEntertainmentBiz.getShopDetail(mShopResponse.getId(), 6);
			initGolf(LOAD_INITIALIZE);
		} else {
			finish();
		}
	}

	private void initGolf(int type) {
		switch (type) {
		case LOAD_INITIALIZE:
			phone = mShopResponse.getPhone();
			mTitleTv.setText(mShopResponse.getName());
			mShopNameTv.setText(mShopResponse.getName());
			mAddressTv.setText(mShopResponse.getAddress());
			mPhoneTv.setText(mShopResponse.getPhone());
			ImageLoader.getInstance().displayImage(
					"http://www.leisure-booking.example" + mShopResponse.getLogo(),
					mAvatarIv);
			mHoursTimeTv.setText(new StringBuilder(String.valueOf(mShopResponse
					.getStart_time())).append("~")
					.append(mShopResponse.getStop_time()).toString());
			break;
		case LOAD_RESPONSE:
			phone = mResponse.getShop_info().getPhone();
			// The title keeps the name from the intent while every other field switches to the
			// fetched shop_info.
			mTitleTv.setText(mShopResponse.getName());
			mShopNameTv.setText(mResponse.getShop_info().getName());
			mAddressTv.setText(mResponse.getShop_info().getAddress());
			mPhoneTv.setText(mResponse.getShop_info().getPhone());
			ImageLoader.getInstance().displayImage(
					"http://www.leisure-booking.example"
							+ mResponse.getShop_info().getLogo(), mAvatarIv);
			// Courts are copied into mDataSource, the same list the adapter shows and onItemClick
			// indexes, so a tapped position maps to its Court.
			if (!Utils.isCollectionEmpty(mResponse.getInterval_list()
					.getCourt_list())) {
				mDataSource.addAll(mResponse.getInterval_list().getCourt_list());
			}
			mAdapter.update(mDataSource);
			mNoticeTv.setText(mResponse.getShop_info().getNotice());
			mIntroduceTv.setText(mResponse.getShop_info().getIntroduce());
			mfacilitiesTv.setText(mResponse.getInterval_list().getFacilities());
			mOverviewTv.setText(mResponse.getInterval_list().getSurvey());
			mHoursTimeTv.setText(new StringBuilder(String.valueOf(mResponse
					.getShop_info().getStart_time())).append("~")
					.append(mResponse.getShop_info().getStop_time()).toString());
			break;
		}
	}

	/**
	 * The icon mirrors mResponse.isFav; before the detail arrives it is left unchanged.
	 */
	private void initFav() {
		if (mFavIb != null && mResponse != null) {
			if (mResponse.isFav()) {
				mFavIb.setImageResource(R.drawable.collect_ic_selected);
			} else {
				mFavIb.setImageResource(R.drawable.collect_ic);
			}
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response and failure re-enables the favourite button that onClick disabled.
		restoreEnbled();
		if (response instanceof DestineResponse) {
			mResponse = (DestineResponse) response;
			initGolf(LOAD_RESPONSE);
			initFav();
		} else if (response instanceof Boolean && (Boolean) response) {
			ToastUtil.show(this, R.string.successful_operation);
			if (mResponse.isFav()) {
				mResponse.setFav(false);
			} else {
				mResponse.setFav(true);
			}
			sendBroadcast(710);
			initFav();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		restoreEnbled();
		ToastUtil.show(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fac_iv:
			if (mResponse != null) {
				// Disabled until a callback arrives so repeated taps cannot queue opposite
				// requests; the current flag decides whether to unfavourite or favourite.
				mFavIb.setEnabled(false);
				if (mResponse.isFav()) {
					mMyCollectBiz.unfavShop(
							String.valueOf(mResponse.getShop_info().getId()),
							6);
				} else {
					mMyCollectBiz.favShop(
							String.valueOf(mResponse.getShop_info().getId()),
							6);
				}
			}
			break;
		case R.id.address_rllayout:
			// The route screen receives the fetched shop_info, so it opens only after the detail
			// has loaded.
			if (mResponse != null && mResponse.getShop_info() != null) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("data", mResponse.getShop_info());
				startIntent(DestineRouteActivity.class, mBundle);
			}
			break;
		case R.id.phone_rllayout:
			// Dialling is skipped when no number is known.
			if (!TextUtils.isEmpty(phone)) {
				SystemIntentUtil.gotoDailUI(this, phone);
			}
			break;
		}
	}

	private void restoreEnbled() {
		if (mFavIb != null) {
			mFavIb.setEnabled(true);
		}

	}

	@Override
	public void onItemClick(int index) {
		// The tapped court and the fetched shop_info go to the booking screen under "court" and
		// "data", the keys GoftDestineActivity reads.
		Court bean = mDataSource.get(index);
		if (mResponse != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mResponse.getShop_info());
			bundle.putSerializable("court", bean);
			startIntent(GoftDestineActivity.class, bundle);
		}
	}
}
