/*
 * Shows a paged list of entertainment shops near a location and lets the user open a shop or plan
 * a route to it. The coordinates come either from a Baidu location fix (onReceiveLocation, which
 * also stores the fix in DbUserLocation) or from the location picker's result (onActivityResult,
 * which reads the newest stored location); each source then calls onRefresh. onRefresh loads the
 * first page and onLastItemVisible appends the next one. Both go through EntertainmentBiz and come
 * back to the same onResponse, which tells them apart by the request code registered with
 * addRequestCode just before each call. mDataSource is the single list behind the adapter, and
 * clicks, broadcasts and route requests all index into it.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.EntertainmentAdapter;
import com.landatia.hbd.biz.EntertainmentBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.DestineShopInfo;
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

public class EntertainmentActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>
	, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener, AdapterView.OnItemClickListener, OnCalendarListener {
	
	/**
	 * Passed as the type argument of every getEntertainments call, for both the first page and
	 * later pages.
	 */
	private static final int REQUEST_TYPE_ENTERTAINMENT = 5;
	/**
	 * Shares the value 1 with HTTP_REQUEST_CODE_REFRESH without conflict, because this code goes
	 * to startActivityForResult and the other goes to EntertainmentBiz.
	 */
	private static final int REQUEST_CODE_USER_LOCATION = 1;
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;// 点击列表刷新
	private static final int HTTP_REQUEST_CODE_MORE = 2;// 列表加载更多
	private PullToRefreshListView mListView;
	private TextView mLocationTv;
	private EntertainmentAdapter mDistancSortAdapter;
	private EntertainmentBiz mEntertainmentBiz;
	/**
	 * A value of 0 means no location yet: onRefresh and onLastItemVisible send no request while
	 * either coordinate is 0.
	 */
	private double mLongitude;//经度
	private double mLatitude;//纬度
	private LocationClient mLocationClient = null;
	/**
	 * The same list object is passed to the adapter on every update, so it must only be changed in
	 * place (clear, addAll, set).
	 */
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
	/**
	 * Holds the ListView position, which counts one extra leading row, so onReceiveBroadcast
	 * subtracts 1 to reach mDataSource.
	 */
	private int mCurrIndex;//当前所点击的列表项
	private View mNotExistView;
	private DbUserLocation mUserLocationDB;
	private UserLocation userLocation;
	/**
	 * The radius is sent unchanged with every request, and nothing in this class modifies it.
	 */
	private int mDistance = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.entertainment);
	}
	
	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mDistancSortAdapter = new EntertainmentAdapter(this);
		mListView.setAdapter(mDistancSortAdapter);
		mDistancSortAdapter.setListener(this);
		findViewById(R.id.lllayout).setOnClickListener(this);
		mLocationTv = (TextView) findViewById(R.id.location_tv);
		
	}
	
	@Override
	protected void onReceiveBroadcast(int msgType) {
		switch (msgType) {
			case 710:
				// Example: tapping the first shop stores position 1, so mDataSource index 0 has
				// its favourite flag toggled.
				ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);//由于添加了一个item
				shopResp.setFav(!shopResp.isFav());
				mDataSource.set(mCurrIndex - 1, shopResp);
				mDistancSortAdapter.update(mDataSource);
				break;
		}
		super.onReceiveBroadcast(msgType);
	}
	
	@Override
	protected void initialize() {
		// Registers this activity as the BDLocationListener, so onReceiveLocation fires once a fix
		// arrives.
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		mEntertainmentBiz = new EntertainmentBiz(this);
		mEntertainmentBiz.setHttpListener(this);
		mUserLocationDB = new DbUserLocation(this);
		// The coordinates are still 0 at this point, so this call only ends the refresh indicator;
		// the real load starts after a location is known.
		onRefresh(mListView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case REQUEST_CODE_USER_LOCATION:
					//获取本地最新的数据
					userLocation = mUserLocationDB.getLatestLocation(null);
					mLocationTv.setText(userLocation.getStreet());
					//设置经纬度，在刷新界面
					mLongitude = userLocation.getLongitude();
					mLatitude = userLocation.getLatitude();
					onRefresh(mListView);
					break;
			}
		}
	}

	/**
	 * Nulls the client after stopping it, so the call from onDestroy after a fix does nothing. The
	 * client is stopped and nulled only if it was started.
	 */
	private void stopBaiduLocate() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location != null) {
			// Stops after the first non-null fix so later fixes do not trigger further reloads.
			stopBaiduLocate();
			mLocationTv.setText(location.getStreet());
			//设置经纬度，在刷新界面
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			
			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());
			
			// Stores the fix so that getLatestLocation in onActivityResult has a baseline, and
			// keeps userLocation ready for the picker.
			mUserLocationDB.addUserLocaiton(userLocation);
			
			onRefresh(mListView);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.lllayout:
				Intent intent = new Intent(this, LocationSearchActivity.class);
				// Here userLocation is still null if no fix has arrived and no location has been
				// picked.
				intent.putExtra("data", userLocation);
				startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopBaiduLocate();
	}
	
	@Override
	public void onLastItemVisible() {//上拉加载更多
		 // Paging needs a location and at least one loaded shop, because the last shop's id is
		 // passed as the cursor. Example: if the list ends with id 57, 57 is sent.
		 if (mLongitude != 0 && mLatitude != 0 && this.mDataSource.size() != 0) {
			 // The code must be registered before the call so that onResponse receives
			 // HTTP_REQUEST_CODE_MORE for this reply.
			 mEntertainmentBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			 mEntertainmentBiz.getEntertainments(mLongitude, mLatitude, REQUEST_TYPE_ENTERTAINMENT, mDistance
					 , this.mDataSource.get(this.mDataSource.size()-1).getId());
		 }
		
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
		if (mLongitude != 0 && mLatitude != 0) {
			refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_entertainment));
			mEntertainmentBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
			// Passes 0 in the slot where loading more passes the last shop id.
			mEntertainmentBiz.getEntertainments(mLongitude, mLatitude, REQUEST_TYPE_ENTERTAINMENT, mDistance, 0);
		} else {
			// Nothing is requested, so the refreshing state is ended at once instead of waiting
			// for a response.
			mListView.onRefreshComplete();
		}
	}
	/**
	 * Used when a refresh returns an empty list or a response that is not a ShopListResponse; it
	 * shows the "not exist" view.
	 */
	private void clearDistanceAdapter() {
		mDataSource.clear();
		mDistancSortAdapter.update(mDataSource);
		mNotExistView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResponse(Object response, int requestCode) {
		mListView.onRefreshComplete();
		// The empty view is hidden first; clearDistanceAdapter may show it again in the refresh
		// branch.
		mNotExistView.setVisibility(View.GONE);
		ShopListResponse shopListResponse;
		switch (requestCode) {
			case HTTP_REQUEST_CODE_REFRESH:
				if (response instanceof ShopListResponse) {
					shopListResponse = (ShopListResponse) response;
					if (Utils.isCollectionEmpty(shopListResponse.getList())) {
						clearDistanceAdapter();
					} else {
						// A refresh replaces the whole list, while loading more appends to it.
						mDataSource.clear();
						mDataSource.addAll(shopListResponse.getList());
						mDistancSortAdapter.update(mDataSource);
					}
				} else {
					clearDistanceAdapter();
				}
				break;
			case HTTP_REQUEST_CODE_MORE:
				 if (response instanceof ShopListResponse) {
					 shopListResponse = (ShopListResponse) response;
					 // An empty extra page leaves the list unchanged without a message; only a
					 // response that is not a ShopListResponse shows the not_loadMore toast.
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
		// A failure keeps the current list and only ends the indicator and shows the message.
		mListView.onRefreshComplete();
		ToastUtil.show(this, msg);		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		// The null check skips rows that carry no ShopResponse.
		if (bean != null) {
			mCurrIndex = position;
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", bean);
			// Only shop type 7 opens a detail screen; other types just record the position.
			switch (bean.getShop_type()) {
				case 7:
					startIntent(GolfDetailActivity.class, bundle);
					break;
			}
		} // end if(bean)
	}
	@Override
	public void onItemClick(int index) {
		if (mDataSource.size() > index) {
			ShopResponse shopBean = mDataSource.get(index);
			DestineShopInfo data = new DestineShopInfo();
			data.setAddress(shopBean.getAddress());
			data.setName(shopBean.getName());
			data.setLongitude(shopBean.getLongitude());
			data.setLatitude(shopBean.getLatitude());
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", data);
            startIntent(GolfRouteActivity.class, mBundle);//去该位置
		}
	}
}
