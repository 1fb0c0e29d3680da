/*
 * Lists shops near the user. The location client delivers a position, or one is chosen in
 * LocationSearchActivity, and restaurants within mDistance are then requested through
 * RestaurantBiz. A refresh replaces the list, while reaching the last item appends a further page;
 * both answer through onResponse and are told apart by request code. Coordinates of 0.0 mean no
 * position yet, and while they hold, refreshing and loading more send no request. Tapping an open
 * shop opens its detail screen and remembers its position, so a later broadcast 710 can flip that
 * shop's favourite flag.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.ToShopAdapter;
import com.landatia.hbd.biz.RestaurantBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.common.GuideCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 首页 去店铺 标签
 * </p>
 */
public class ToShopActivity extends BaseActivity implements View.OnClickListener,
		BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
		AdapterView.OnItemClickListener {

	/**
	 * These tag RestaurantBiz calls so onResponse knows whether to replace or append.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	private static final int HTTP_REQUEST_CODE_MORE = 2;

	private ToShopAdapter mAdapter;

	private PullToRefreshListView mListView;

	/**
	 * 定位
	 */
	private LocationClient mLocationClient = null;
	/**
	 * 纬度
	 */
	private double mLatitude;
	/**
	 * 经度
	 */
	private double mLongitude;

	private UserLocation userLocation;

	private DbUserLocation mUserLocationDB;

	/**
	 * Request code for the location picker result, separate from the HTTP request codes.
	 */
	private static final int REQUEST_CODE_USER_LOCATION = 1;
	/**
	 * 视图为空
	 */
	private View mNotExistView;

	/**
	 * Passed as the distance argument on every restaurant request.
	 */
	private int mDistance = 500;
	/**
	 * 数据源
	 */
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

	/**
	 * 商家请求类型
	 */
	private static final int REQUEST_TYPE_RESTRAURANT = 1;

	private RestaurantBiz mResBiz;

	private TextView mLocationBtn;

	/**
	 * List position of the last opened shop; it maps to mDataSource index position - 1, so
	 * position 3 means index 2. 0 means no shop has been opened.
	 */
	private int mCurrIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.to_shop);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new ToShopAdapter(this);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.qcode_ib).setOnClickListener(this);
		findViewById(R.id.lllayout).setOnClickListener(this);
		mLocationBtn = (TextView) findViewById(R.id.location_tv);
	}

	@Override
	protected void onReceiveBroadcast(int code) {
		switch (code) {
		// Flips the favourite flag of the last opened shop and redraws the list.
		case 710:
			if (mCurrIndex != 0) {
				ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
				shopResp.setFav(!shopResp.isFav());
				mDataSource.set(mCurrIndex - 1, shopResp);
				mAdapter.update(mDataSource);
			}
			break;

		default:
			break;
		}
		super.onReceiveBroadcast(code);
	}

	@Override
	protected void initialize() {

		// Registers this activity as the location listener, so fixes arrive in onReceiveLocation.
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);

		mResBiz = new RestaurantBiz(this);
		mResBiz.setHttpListener(this);

		mUserLocationDB = new DbUserLocation(this);

		// Coordinates are still 0.0 here, so this only ends the refresh state until a location is
		// known.
		onRefresh(mListView);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_USER_LOCATION:
				// Reads back the most recent stored location, the same store onReceiveLocation
				// writes to, then reloads shops around it.
				userLocation = mUserLocationDB.getLatestLocation(null);
				mLocationBtn.setText(userLocation.getStreet());
				mLongitude = userLocation.getLongitude();
				mLatitude = userLocation.getLatitude();
				onRefresh(mListView);
				break;

			default:
				break;
			}
		}
	}

	private void stopBaiduLocate() {
		// Stops only a started client and nulls it, so later calls from onReceiveLocation or
		// onDestroy do nothing.
		if (null != mLocationClient && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lllayout:
		case R.id.location_tv:
			Intent intent = new Intent(this, LocationSearchActivity.class);
			// Passes the current location to the picker; this is null until a fix or a pick has
			// happened.
			intent.putExtra("data", userLocation);
			startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
			break;
		case R.id.qcode_ib:
			Bundle bundle = new Bundle();
			bundle.putInt("to_zxing", 1);
			startIntent(ZxingActivity.class, bundle);

			break;

		default:
			break;
		}
	}

	/**
	 * 定位成功回调方法
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is accepted only with nonzero latitude and a nonempty address; the client is then
		// stopped, so at most one fix is used per screen.
		if (null != location && location.getLatitude() != 0.0
				&& location.getLatitude() != 0.0
				&& !TextUtils.isEmpty(location.getAddrStr())) {
			// 返回定位结果
			stopBaiduLocate();
			// 显示 地址
			mLocationBtn.setText(location.getStreet());

			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();

			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());

			// Saved so onActivityResult can read back the latest location.
			mUserLocationDB.addUserLocaiton(userLocation);

			onRefresh(mListView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopBaiduLocate();
	}

	@Override
	public void onLastItemVisible() {
		// Needs a position and at least one loaded shop; the last shop's id is sent where a
		// refresh sends 0.
		if (mLongitude != 0.0 && mLatitude != 0.0 && mDataSource.size() != 0) {
			mResBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mResBiz.getRestaurants(mLongitude, mLatitude,
					REQUEST_TYPE_RESTRAURANT, mDistance,
					mDataSource.get(mDataSource.size() - 1).getId(), 0, 0, 0, 3);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a position no request is sent and the pull indicator is closed at once.
		if (mLongitude != 0.0 && mLatitude != 0.0) {
			ToastUtil.show(this, R.string.loading_to_shop);
			refreshView.getLoadingLayoutProxy().setRefreshingLabel(
					getString(R.string.loading_shops1));
			mResBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
			mResBiz.getRestaurants(mLongitude, mLatitude,
					REQUEST_TYPE_RESTRAURANT, mDistance, 0, 0, 0, 0, 3);
		} else {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * 清空周边的数据集合
	 */
	private void clearDistanceAdapter() {
		mDataSource.clear();
		mAdapter.update(mDataSource);
		// 显示 没有更多的商家
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(Object response, int requestCode) {

		// Ends the refresh state and hides the empty view for any response; clearDistanceAdapter
		// shows the empty view again when nothing came back.
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		ShopListResponse shopListResponse;
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH: // 刷新
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				// An empty list, or a response that is not a ShopListResponse, clears the list and
				// shows the empty view.
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					clearDistanceAdapter();
				} else {
					// 显示新手引导
					SPreferenceConfig dbConfig = new SPreferenceConfig(this);
					// The shop guide is opened only while the config still marks this module as
					// first-time, and only when shops were found.
					if (dbConfig
							.getModuleIsFirst(Constants.IS_SHOP_GUIDE_FIRST)) {
						GuideCommon.goToModuleAct(this, 3);
					}

					// A refresh replaces every item rather than merging.
					mDataSource.clear();
					mDataSource.addAll(shopListResponse.getList());
					// 显示
					mAdapter.update(mDataSource);

				}
			} else {
				clearDistanceAdapter();
			}
			break;

		case HTTP_REQUEST_CODE_MORE:

			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				// An empty page leaves the list as it is with no message; only a response of the
				// wrong type shows the no-more toast.
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					mDataSource.addAll(shopListResponse.getList());
					// 显示
					mAdapter.update(mDataSource);
				}
			} else {
				ToastUtil.show(this, R.string.not_loadMore);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// On failure the list keeps its current items; only the refresh state ends and the message
		// is shown.
		mListView.onRefreshComplete();
		ToastUtil.show(this, msg);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item through the parent view, so the position is used as the list reports it.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			// Closed shops are checked first, then pos_state; a shop failing either check is not
			// opened and mCurrIndex is left unchanged.
			if (!bean.isOpen()) {
				ToastUtil.show(this, R.string.closing_prompt);
			} else if (!bean.isPos_state()) {
				ToastUtil.show(this, R.string.faild_network_change);
			} else {
				mCurrIndex = position;

				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				startIntent(ToShopDetailActivity.class, bundle);
			}

		}
	}
}
