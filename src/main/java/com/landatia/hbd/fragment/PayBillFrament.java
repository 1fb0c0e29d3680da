/*
 * Lists nearby shops for bill payment, page by page, with entry points to a QR scanner and to
 * payment records. initialize starts Baidu location and calls onRefresh, which only ends the
 * refresh while no position is known. onReceiveLocation accepts a fix with non-zero coordinates
 * and an address, stops location, saves the fix to DbUserLocation and loads page 1.
 * Pull-to-refresh and reaching the last item request pages through PayBillBiz, tagging each with a
 * request code. onResponse uses that code to replace or append to mDataSource. Tapping a shop
 * opens PaybillPayActivity with that shop's details.
 */
package com.landatia.hbd.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.PayBillRecordsActivity;
import com.landatia.hbd.PaybillPayActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.adapter.PaybillShopAdapter;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.model.QrcodeShopResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayBillFrament extends BaseFragment implements View.OnClickListener,
		BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener, AdapterView.OnItemClickListener{

	
	/**地图SDK工具类*/
	private LocationClient mLocationClient = null;
	/** 刷新*/
	private final static int HTTP_REQUEST_CODE_REFRESH = 1;
	/** 加载更多*/
	private final static int HTTP_REQUEST_CODE_MORE = 2;
	
	/** 餐厅列表*/
	private PullToRefreshListView mListView;
	/**
	 * Message inside the empty-state view, set to no_data_for_filter whenever the list is emptied.
	 */
	private TextView mNotExistsTv;
	/** 当前页码*/
	private int mCurrentPage = 0;
	/**每页多少数据*/
	private int mPageCount = Constants.PAGE_SIZE;
	/** 餐厅列表适配器*/
	private PaybillShopAdapter mShopAdapter;
	/** 当前经度*/
	private double mLongitude;
	/** 当前纬度*/
	private double mLatitude;
	/** 起始页码*/
	private final static int START_PAGE = 1;
	
	
	/**
	 * Backing list for the adapter: replaced on a refresh reply and appended on a load-more reply.
	 * While it is empty, onLastItemVisible does not page.
	 */
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

	/** 后台业务逻辑类*/
	private PayBillBiz mPaybillBiz;
	/** 不存在视图*/
	private View mNotExistView;

	/**
	 * The most recent accepted location fix, built in onReceiveLocation.
	 */
	private UserLocation userLocation;

	/**
	 * Created in initialize; onReceiveLocation writes each accepted fix to it.
	 */
	private DbUserLocation mUserLocationDB;

	
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,String tag) {
		return inflater.inflate(R.layout.paybill_shops, container, false);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
		findViewById(R.id.rl_paybill_qcode).setOnClickListener(this);
		findViewById(R.id.rl_to_records).setOnClickListener(this);

		// This fragment handles pull-down refresh, reaching the list end and item taps for the
		// shop list.
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mShopAdapter = new PaybillShopAdapter(getActivity());
		mListView.setAdapter(mShopAdapter);
	}

	@Override
	protected void initialize() {
		/**百度地图*/
		mLocationClient = BaiduCommon.initBaiduLocate(getActivity(), this);
		// Replies from the biz reach onResponse or onFailure with the request code that was set
		// before each call.
		mPaybillBiz = new PayBillBiz(getActivity());
		mPaybillBiz.setHttpListener(this);
		mUserLocationDB = new DbUserLocation(getActivity());
		// Coordinates are still 0 here, so this call only ends the refresh; the real first load
		// waits for a location fix.
		onRefresh(mListView);
	}
	

	private void stopBaiduLocate(){
		// After stopping, the client is set to null, so a later call (for example from
		// onDestroyView after a fix) does nothing.
		if(null != mLocationClient && mLocationClient.isStarted()){
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is accepted only with non-zero latitude and longitude and a non-empty address.
		// Otherwise location keeps running and the next fix is checked.
		if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0 &&!TextUtils.isEmpty(location.getAddrStr()) 
				){
			// Stopping before loading means one accepted fix leads to one refresh.
			stopBaiduLocate();
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			
			/**存储用户定位地址*/
			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());
	
			mUserLocationDB.addUserLocaiton(userLocation);
			/**请求餐厅列表*/
			onRefresh(mListView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_to_records:
			startIntent(PayBillRecordsActivity.class);
			break;
		case R.id.rl_paybill_qcode:
			// The QR entry passes an empty ShopResponse under "data" and to_zxing 2 to the scanner
			// screen.
			Bundle bundle = new Bundle();
			ShopResponse shopRes = new ShopResponse();
			bundle.putSerializable("data", shopRes);
			bundle.putInt("to_zxing", 2);
			startIntent(ZxingActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends location updates together with the view that would display their results.
		stopBaiduLocate();
	}

	@Override
	public void onLastItemVisible() {
		// Paging needs a known position and at least one loaded item. The page is increased before
		// the request, so after a refresh of page 1 the first load-more asks for page 2.
		if(mLongitude != 0 && mLatitude != 0 && mDataSource.size() != 0){
			// The code must be set before the call so the reply is handled as an append.
			mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mCurrentPage++;
			mPaybillBiz.getPaybillShops(mLongitude, mLatitude,mCurrentPage, mPageCount);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mLongitude != 0 && mLatitude != 0){
			refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_shops1));	
			mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
			// A refresh restarts paging at START_PAGE (1), so the next load-more asks for page 2.
			mCurrentPage = START_PAGE;
			mPaybillBiz.getPaybillShops(mLongitude, mLatitude,START_PAGE, mPageCount);
		}else{
			// Without a position no request is sent; this only stops the pull-to-refresh spinner.
			mListView.onRefreshComplete();
		}
	}


	/**
	 * 清楚并更新
	 */
	private void clearDistanceAdapter(){
		// Empties the list and shows the empty-state view with the no_data_for_filter message.
		mDataSource.clear();
		mShopAdapter.update(mDataSource);
		mNotExistsTv.setText(R.string.no_data_for_filter);
		mNotExistView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResponse(Object response, int requestCode) {
		// Each reply first ends the spinner and hides the empty view; an empty refresh result
		// shows the empty view again through clearDistanceAdapter.
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch(requestCode){
		case HTTP_REQUEST_CODE_REFRESH:
			// A refresh reply that is not a ShopResponse array, or is an empty one, clears the
			// list. Otherwise the list is replaced with the new shops.
			if(response instanceof ShopResponse[]){
				ShopResponse[] shopListResponse = (ShopResponse[]) response;
				if(Utils.isArrayEmpty(shopListResponse)){
					clearDistanceAdapter();
				} else {
					mDataSource.clear();
					mDataSource.addAll(Arrays.asList(shopListResponse));
					mShopAdapter.update(mDataSource);
				}
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			// An empty or non-array load-more reply only shows the not_loadMore toast; shops
			// already shown stay in place.
			if(response instanceof ShopResponse[]){
				ShopResponse[] shopListResponse = (ShopResponse[]) response;
				if(Utils.isArrayEmpty(shopListResponse)){
					ToastUtil.show(getActivity(), R.string.not_loadMore);
				} else {
					mDataSource.addAll(Arrays.asList(shopListResponse));
					mShopAdapter.update(mDataSource);
				}
			} else {
				ToastUtil.show(getActivity(), R.string.not_loadMore);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// A failure ends the spinner and shows the message, leaving the list and page number
		// unchanged.
		mListView.onRefreshComplete();
		ToastUtil.show(getActivity(), msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on items that resolve to null are ignored.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if(bean != null){
			QrcodeShopResponse qrcodeRes = new QrcodeShopResponse();
			Bundle bundle = new Bundle();
			qrcodeRes.setShop_id(bean.getId());
			// The numeric table id is converted to a String for QrcodeShopResponse.
			qrcodeRes.setTable_id(String.valueOf(bean.getTable_id()));
			qrcodeRes.setShop_url(bean.getShop_url());
			qrcodeRes.setShop_name(bean.getName());
			bundle.putSerializable("data", qrcodeRes);
			// The shop id is also passed on its own under "id", next to the serialized object.
			bundle.putInt("id", bean.getId());
			startIntent(PaybillPayActivity.class,bundle);
		}
		
	}


}
