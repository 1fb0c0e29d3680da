/*
 * Shows a pull-to-refresh list of shops near the user's position, fetched through ShopBiz with the
 * value 4 and a 3000 distance. The position comes from a Baidu location fix, which is saved to the
 * location database and stops the client, or from a location picked in LocationSearchActivity and
 * read back as the newest stored entry. A refresh asks for the first page with a last id of 0, and
 * scrolling to the end passes the last shown item's id to get the next page. Responses go by the
 * request code registered just before each call.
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
import com.landatia.hbd.adapter.WaterAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 找水
 * 
 */
public class WaterActivity extends BaseActivity implements View.OnClickListener, BDLocationListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shares the value 1 with HTTP_REQUEST_CODE_REFRESH without conflict, because one is matched
	 * in onActivityResult and the other in ShopBiz responses.
	 */
	private static final int REQUEST_CODE_USER_LOCATION = 1;
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	private static final int HTTP_REQUEST_CODE_MORE = 2;
	private PullToRefreshListView mListView;
	private WaterAdapter mAdapter;
	private View mNotExistView;
	private ShopBiz mShopBiz;
	/**
	 * Both stay 0 until a location arrives, and onRefresh and onLastItemVisible treat a zero in
	 * either as no position and skip the request.
	 */
	private double mLongitude, mLatitude;
	/**
	 * Sent with every shop request and never changed in this class.
	 */
	private int mDistance = 3000;
	private LocationClient mLocationClient = null;
	/** 当前位置 */
	private TextView mLocationBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.water);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new WaterAdapter(this);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.startMap_ib).setOnClickListener(this);
		mLocationBtn = (TextView) findViewById(R.id.location_tv);
		findViewById(R.id.lllayout).setOnClickListener(this);
	}

	/** item当前条目 */
	private int mCurrIndex;

	@Override
	protected void onReceiveBroadcast(int action) {
		switch (action) {
		case 710:
			// mCurrIndex holds the list position from onItemClick, and subtracting one maps it to
			// an mDataSource index, so position 1 toggles element 0.
			ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
			shopResp.setFav(!shopResp.isFav());
			mDataSource.set(mCurrIndex - 1, shopResp);
			mAdapter.update(mDataSource);
			break;
		}
		super.onReceiveBroadcast(action);
	}

	@Override
	protected void initialize() {
		// The client reports fixes to onReceiveLocation, since this activity is passed as the
		// listener.
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);
		mUserLocationDB = new DbUserLocation(this);
		// The coordinates are still 0 here, so this call only ends the refresh indicator until a
		// position is known.
		onRefresh(mListView);
	}

	private UserLocation userLocation;;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_USER_LOCATION:
				// Reads the newest database entry rather than the returned Intent.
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

	private DbUserLocation mUserLocationDB;

	/**
	 * 停止定位
	 */
	private void stopBaiduLocate() {
		// Setting the client to null after stopping means a later call, such as from onDestroy
		// after a fix, does nothing.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lllayout:// 当前位置
			Intent intent = new Intent(this, LocationSearchActivity.class);
			// userLocation is null if neither a fix nor a picked location has arrived yet.
			intent.putExtra("data", userLocation);
			startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);

			break;
		case R.id.startMap_ib:
			Bundle bundle = new Bundle();
			bundle.putSerializable("location", userLocation);
			startIntent(WaterMapActivity.class, bundle);
			break;

		default:
			break;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Requires a non-null fix with a nonzero latitude and a non-empty address; the client is
		// stopped on the first such fix, so later fixes are not used.
		if (null != location && location.getLatitude() != 0 && location.getLatitude() != 0
				&& !TextUtils.isEmpty(location.getAddrStr())) {
			stopBaiduLocate();
			mLocationBtn.setText(location.getStreet());
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());
			// Stores the fix so that later reads of the newest location return it.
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
		// Needs a position and at least one loaded item, because the last item's id is the paging
		// cursor; if the last shown id is 57, the request passes 57.
		if (mLongitude != 0 && mLatitude != 0 && mDataSource.size() != 0) {
			mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mShopBiz.getLifeService(mLongitude, mLatitude, 4, mDistance, mDataSource.get(mDataSource.size() - 1).getId());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mLongitude != 0 && mLatitude != 0) {
			refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_water));
			mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
			// A last id of 0 asks for the first page.
			mShopBiz.getLifeService(mLongitude, mLatitude, 4, mDistance, 0);
		} else {
			// Without a position, the refresh animation is ended here so it does not keep
			// spinning.
			mListView.onRefreshComplete();
		}
	}

	private void clearDistanceAdapter() {
		mDataSource.clear();
		mAdapter.update(mDataSource);
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(Object response, final int requestCode) {
		// Each response ends the indicator and hides the empty view, which the refresh branch may
		// show again.
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse) {
				ShopListResponse shopListResponse = (ShopListResponse) response;
				// An empty first page drops the old results and shows the empty view.
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					clearDistanceAdapter();
				} else {
					mDataSource.clear();
					mDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDataSource);
				}
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof ShopListResponse) {
				ShopListResponse shopListResponse = (ShopListResponse) response;
				// An empty further page leaves the list unchanged; only a non-ShopListResponse
				// shows the toast.
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					mDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDataSource);
				}
			} else {
				ToastUtil.show(this, R.string.not_loadMore);
			}
			break;
		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// A failure keeps the current list and shows the message.
		mListView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (null != bean) {
			// A closed shop only shows a prompt and does not open the detail screen.
			if (!bean.isOpen()) {
				ToastUtil.show(this, R.string.closing_prompt);
			} else {
				// Kept so a later broadcast with action 710 can toggle this item's favourite flag.
				mCurrIndex = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				startIntent(WaterDetailActivity.class, bundle);
			}
		}
	}

}
