/*
 * Shows a pull-to-refresh list of nearby restaurants, fetched through RestaurantBiz around the
 * current coordinates. Three drop-down popups set the taste, delivery-limit and sort indices that
 * go with each request. Coordinates come from the Baidu location callback, which also stores the
 * fix in DbUserLocation, or from the newest stored location after LocationSearchActivity returns.
 * Either source then triggers onRefresh. The request code registered on RestaurantBiz before each
 * call tells onResponse whether to replace the list (refresh, starting from id 0) or append to it
 * (load more, starting after the last shop's id).
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.RestaurantsChooseAdapter;
import com.landatia.hbd.adapter.ShopAdapter;
import com.landatia.hbd.biz.RestaurantBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own listener for clicks, location fixes, pull-to-refresh, end-of-list, HTTP results
 * and list item taps, so all these callbacks share the fields below.
 */
public class RestaurantsActivity extends BaseActivity implements
		View.OnClickListener, BDLocationListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
		OnItemClickListener {
	/**
	 * Request code for LocationSearchActivity; onActivityResult reloads the location only for this
	 * code and only on RESULT_OK.
	 */
	private final static int REQUEST_CODE_USER_LOCATION = 1;
	private UserLocation userLocation;

	/* popup */
	private final static int POP_TASTE = 1;
	/**
	 * With POP_TASTE these identify the open popup; mCurrentPopIndex holds one of them so the
	 * shared popup item listener knows which filter to change.
	 */
	private final static int POP_DISTRIBUTION = 2;
	private final static int POP_SORT = 3;

	/**
	 * Given to addRequestCode before each request and handed back to onResponse: REFRESH replaces
	 * the list, MORE appends to it. REQUEST_TYPE_RESTRAURANT is the last argument of every
	 * getRestaurants call.
	 */
	private final static int HTTP_REQUEST_CODE_REFRESH = 1;
	private final static int HTTP_REQUEST_CODE_MORE = 2;
	private final static int REQUEST_TYPE_RESTRAURANT = 1;

	/* view */
	private PullToRefreshListView mListView;
	/**
	 * Adapter of the main shop list; it is handed mDataSource again after every change.
	 */
	private ShopAdapter mDistancSortAdapter;
	private RelativeLayout mTasteView, mDistributionView, mSortView;
	private TextView mLocationBtn, mTasteTv, mDistributionTv, mSortTv;
	// 距离在3km范围内
	private int mDistance = 3000;
	private RestaurantsChooseAdapter mTasteAdapter;
	private RestaurantsChooseAdapter mDistributionAdapter;
	private RestaurantsChooseAdapter mSortAdapter;
	private PopupWindow mTastePop;
	private PopupWindow mDistributionPop;
	private PopupWindow mSortPop;
	private LocationClient mLocationClient = null;
	/**
	 * Zero means no location is known yet; onRefresh and onLastItemVisible send no request while
	 * either coordinate is 0.
	 */
	private double mLongitude;// 经度
	private double mLatitude;// 纬度
	private DbUserLocation mUserLocationDB;
	private RestaurantBiz mResBiz;
	/**
	 * Shops currently shown, in list order; replaced on refresh, extended on load more.
	 */
	private List<ShopResponse> mDataSource;
	private View mNotExistView;
	private TextView mNotExistsTv;

	/**
	 * Popup most recently opened by showChoosePop; the popup item listener dismisses it.
	 */
	private PopupWindow mCurrentPop;
	private int mCurrentPopIndex = 1;

	// 口味&配送限制&排序
	private int mTasteIndex, mFreightIndex, mOrderIndex;

	/**
	 * List position of the shop last opened in RestaurantDetailActivity; onReceiveBroadcast
	 * subtracts 1 from it to get the mDataSource index.
	 */
	private int mCurrIndex;

	public RestaurantsActivity() {
		super();
		mDataSource = new ArrayList<ShopResponse>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, String savedInstanceTag) {
		setContentView(R.layout.restaurants);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);

		mTasteTv = (TextView) findViewById(R.id.all_flavors_btn);
		mTasteTv.setOnClickListener(this);
		mDistributionTv = (TextView) findViewById(R.id.shipment_limitation_btn);
		mDistributionTv.setOnClickListener(this);
		mSortTv = (TextView) findViewById(R.id.default_sort_btn);
		mSortTv.setOnClickListener(this);
		mTasteView = (RelativeLayout) findViewById(R.id.flavors_rllayout);
		mDistributionView = (RelativeLayout) findViewById(R.id.costs_rllayout);
		mSortView = (RelativeLayout) findViewById(R.id.sort_rllayout);
		mTasteView.setOnClickListener(this);
		mDistributionView.setOnClickListener(this);
		mSortView.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		mDistancSortAdapter = new ShopAdapter(this);
		mListView.setAdapter(mDistancSortAdapter);
		findViewById(R.id.startMap_ib).setOnClickListener(this);
		findViewById(R.id.lllayout).setOnClickListener(this);
		mLocationBtn = (TextView) findViewById(R.id.location_tv);
	}

	@Override
	protected void onReceiveBroadcast(int what) {
		switch (what) {
		// 收藏
		case 710:
			// Flips the favorite flag of the shop opened last and redraws the list; e.g.
			// mCurrIndex 3 updates mDataSource index 2.
			ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
			shopResp.setFav(!shopResp.isFav());
			mDataSource.set(mCurrIndex - 1, shopResp);
			mDistancSortAdapter.update(mDataSource);
			break;
		}
		super.onReceiveBroadcast(what);
	}

	@Override
	protected void initialize() {
		mTasteAdapter = new RestaurantsChooseAdapter(this);
		// Each chooser starts with its heading string marked as selected and lists the options
		// from its string array; the tapped position later becomes the matching filter index.
		mTasteAdapter.setSelect(this.getString(R.string.all_flavors));
		mTasteAdapter.update(Arrays.asList(getResources().getStringArray(
				R.array.restrurants_all_flavors_arrays)));
		mDistributionAdapter = new RestaurantsChooseAdapter(this);
		mDistributionAdapter.setSelect(this.getString(R.string.shipment_limitation));
		mDistributionAdapter.update(Arrays.asList(getResources()
				.getStringArray(R.array.restrurants_ship_limitation_arrays)));
		mSortAdapter = new RestaurantsChooseAdapter(this);
		mSortAdapter.setSelect(this.getString(R.string.default_sort));
		mSortAdapter.update(Arrays.asList(getResources().getStringArray(
				R.array.restrurants_default_sort_arrays)));
		// The client reports fixes to onReceiveLocation on this activity.
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		mResBiz = new RestaurantBiz(this);
		mResBiz.setHttpListener(this);

		mUserLocationDB = new DbUserLocation(this);
		// With no coordinates yet, this only ends the refresh state; the first real load comes
		// from onReceiveLocation or onActivityResult.
		onRefresh(mListView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_USER_LOCATION:
				// Takes the newest row from DbUserLocation rather than anything in the result
				// intent, then reloads the list around it.
				userLocation = mUserLocationDB.getLatestLocation(null);
				mLocationBtn.setText(userLocation.getStreet());
				mLongitude = userLocation.getLongitude();
				mLatitude = userLocation.getLatitude();
				onRefresh(mListView);
				break;
			}
		}
	}

	/**
	 * 停止定位
	 */
	private void stopBaiduLocate() {
		// Returns at once once an earlier stop has cleared the client, so onDestroy can call this
		// after a fix has been received.
		if (mLocationClient == null) {
			return;
		}

		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null; // 重要 但是不能放到
									// mLocationClient.stop()之前
		}
	}

	/**
	 * 位置更新
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Ignores a null fix, a zero latitude or an empty address; the client is not stopped in
		// that case.
		if (location == null || location.getLatitude() == 0
				|| location.getLatitude() == 0
				|| TextUtils.isEmpty(location.getAddrStr())) {
			return;
		}

		// Only the first usable fix is applied, since stopping clears mLocationClient.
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
		// The fix is stored in DbUserLocation before the list is reloaded around it.
		mUserLocationDB.addUserLocaiton(userLocation);
		onRefresh(mListView);
	}

	/**
	 * Opens the chooser for index below its button, building each popup on first use and reusing
	 * it afterwards. The width is the stored screen width minus dp_200; e.g. 1080 px minus 400 px
	 * gives a 680 px popup.
	 */
	private void showChoosePop(int index) {
		mCurrentPopIndex = index;

		int showId = 0;
		int width = new SPreferenceConfig(this).getWidth()
				- (int) getResources().getDimension(R.dimen.dp_200);
		switch (mCurrentPopIndex) {
		case POP_TASTE:
			if (mTastePop == null) {
				View tasteView = LayoutInflater.from(this).inflate(
						R.layout.restaurants_pop, null);
				ListView mListTaste = (ListView) tasteView
						.findViewById(R.id.listView);
				mListTaste.setOnItemClickListener(mPopItemClickListener);
				mListTaste.setAdapter(mTasteAdapter);
				mTastePop = DialogUtils.getPopupWhindow(this, tasteView, width,
						LayoutParams.WRAP_CONTENT);
			}
			showId = R.id.all_flavors_btn;
			mCurrentPop = mTastePop;
			break;
		case POP_DISTRIBUTION:
			if (mDistributionPop == null) {
				View deliveryView = LayoutInflater.from(this).inflate(
						R.layout.restaurants_pop, null);
				ListView mListDistribution = (ListView) deliveryView
						.findViewById(R.id.listView);
				mListDistribution.setOnItemClickListener(mPopItemClickListener);
				mListDistribution.setAdapter(mDistributionAdapter);
				mDistributionPop = DialogUtils.getPopupWhindow(this,
						deliveryView, width, LayoutParams.WRAP_CONTENT);
			}
			showId = R.id.shipment_limitation_btn;
			mCurrentPop = mDistributionPop;
			break;
		case POP_SORT:
			if (mSortPop == null) {
				View sortView = LayoutInflater.from(this).inflate(
						R.layout.restaurants_pop, null);
				ListView mListSort = (ListView) sortView
						.findViewById(R.id.listView);
				mListSort.setOnItemClickListener(mPopItemClickListener);
				mListSort.setAdapter(mSortAdapter);
				mSortPop = DialogUtils.getPopupWhindow(this, sortView, width,
						LayoutParams.WRAP_CONTENT);
			}
			showId = R.id.default_sort_btn;
			mCurrentPop = mSortPop;
			break;
		}

		// Set again on every show; dismissing any popup clears the selected state of all three
		// buttons and their containers, undoing what onClick set.
		mCurrentPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mTasteTv.setSelected(false);
				mDistributionTv.setSelected(false);
				mSortTv.setSelected(false);
				mTasteView.setSelected(false);
				mDistributionView.setSelected(false);
				mSortView.setSelected(false);
			}
		});

		mCurrentPop.showAsDropDown(findViewById(showId));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 城市切换
		case R.id.lllayout:
		// Passes the current userLocation, which stays null until a fix arrives or a stored
		// location is loaded.
		case R.id.location_tv:
			Intent locationIntent = new Intent(this,
					LocationSearchActivity.class);
			locationIntent.putExtra("data", userLocation);
			startActivityForResult(locationIntent, REQUEST_CODE_USER_LOCATION);
			break;
		case R.id.flavors_rllayout:
		// Marks the button and its container selected; the popup's dismiss listener clears them
		// again.
		case R.id.all_flavors_btn:
			mTasteTv.setSelected(true);
			mTasteView.setSelected(true);
			showChoosePop(POP_TASTE);
			break;
		case R.id.shipment_limitation_btn:
			mDistributionTv.setSelected(true);
			mDistributionView.setSelected(true);
			showChoosePop(POP_DISTRIBUTION);
			break;
		case R.id.default_sort_btn:
			mSortTv.setSelected(true);
			mSortView.setSelected(true);
			showChoosePop(POP_SORT);
			break;
		// 地图按钮
		case R.id.startMap_ib:
			Bundle bundle = new Bundle();
			bundle.putSerializable("location", userLocation);
			startIntent(RestaurantMapActivity.class, bundle);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates if no usable fix arrived before the screen closed.
		stopBaiduLocate();
	}

	@Override
	public void onLastItemVisible() {
		// Loads more only when a location is known and at least one shop is shown, because the
		// last shop's id is the paging cursor.
		if (mLongitude == 0 || mLatitude == 0 || mDataSource.size() == 0) {
			return;
		}
		// Must be added before the call so onResponse treats the result as an append.
		mResBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		mResBiz.getRestaurants(mLongitude, mLatitude, 1, mDistance,
				mDataSource.get(mDataSource.size() - 1).getId(), mTasteIndex,
				mFreightIndex, mOrderIndex, REQUEST_TYPE_RESTRAURANT);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mLongitude == 0 || mLatitude == 0) {
			mListView.onRefreshComplete();
			return;
		}
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading_takeaway));
		mResBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		// Passing 0 instead of a shop id asks for the first page, with the current filter indices.
		mResBiz.getRestaurants(mLongitude, mLatitude, 1, mDistance, 0,
				mTasteIndex, mFreightIndex, mOrderIndex,
				REQUEST_TYPE_RESTRAURANT);
	}

	private void clearDistanceAdapter() {
		mDataSource.clear();
		mDistancSortAdapter.update(mDataSource);

		// All three indices at 0 means no filter was chosen, so the message says nothing was found
		// nearby instead of nothing matching the filters.
		if (mTasteIndex == 0 && mFreightIndex == 0 && mOrderIndex == 0) {
			mNotExistsTv.setText(R.string.no_search_takeout);
		} else {
			mNotExistsTv.setText(R.string.no_data_for_filter);
		}
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response ends the pull-to-refresh state and hides the empty view;
		// clearDistanceAdapter shows it again when needed.
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);

		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse) {
				ShopListResponse shopListResponse = (ShopListResponse) response;
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					clearDistanceAdapter();
				} else {
					mDataSource.clear();
					mDataSource.addAll(shopListResponse.getList());
					mDistancSortAdapter.update(mDataSource);
				}
			} else {
				// On refresh, a response of any other type is treated like an empty result.
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof ShopListResponse) {
				ShopListResponse shopListResponse = (ShopListResponse) response;
				// An empty page leaves the list unchanged; only a response of another type shows
				// the toast.
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					mDataSource.addAll(shopListResponse.getList());
					mDistancSortAdapter.update(mDataSource);
				}
			} else {
				ToastUtil.show(this, R.string.not_loadMore);
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// On failure the list keeps its current contents.
		mListView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	/**
	 * Shared by all three popup lists; mCurrentPopIndex decides which filter the tapped position
	 * sets. An empty entry only closes the popup and sends no request.
	 */
	private OnItemClickListener mPopItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mCurrentPop.dismiss();
			String data = (String) parent.getItemAtPosition(position);
			if(!TextUtils.isEmpty(data)){
				switch (mCurrentPopIndex) {
				case POP_TASTE:
					// The position itself becomes the filter index; e.g. picking the third taste
					// sends 2.
					mTasteIndex = position;
					mTasteAdapter.setSelect(data);
					mTasteTv.setText(data);
					break;
				case POP_DISTRIBUTION:
					mFreightIndex = position;
					mDistributionAdapter.setSelect(data);
					mDistributionTv.setText(data);
					break;
				case POP_SORT:
					mOrderIndex = position;
					mSortAdapter.setSelect(data);
					mSortTv.setText(data);
					break;
				}
				onRefresh(mListView);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closed shops and shops whose pos_state is false show a toast instead of opening the
		// detail screen.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			if (!bean.isOpen()) {
				ToastUtil.show(this, R.string.closing_prompt);
			} else if (!bean.isPos_state()) {
				ToastUtil.show(this, R.string.faild_network_change);
			} else {
				// Remembered so that a later 710 broadcast toggles the favorite flag of this shop.
				mCurrIndex = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				startIntent(RestaurantDetailActivity.class, bundle);
			}
		}
	}
}
