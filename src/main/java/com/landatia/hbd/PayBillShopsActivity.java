/*
 * Lists shops near the user as a paged, pull-to-refresh list and offers a code scan, the order
 * records screen and paying at a chosen shop. The coordinates come from a Baidu LocationClient.
 * The first usable fix stores them, caches a UserLocation in DbUserLocation, stops the client and
 * starts a refresh. Both refresh and load-more require non-zero coordinates, so before a fix a
 * pull only closes the header. Results return through onResponse, where the refresh code replaces
 * the list and the more code appends to it.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.PaybillShopAdapter;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.model.QrcodeShopResponse;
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
import java.util.Arrays;
import java.util.List;

public class PayBillShopsActivity extends BaseActivity implements View.OnClickListener,BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener, AdapterView.OnItemClickListener {

	private static final int START_PAGE = 1;
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	private static final int HTTP_REQUEST_CODE_MORE = 2;

	private PayBillBiz mPaybillBiz;
	private PaybillShopAdapter mShopAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Both stay 0 until a fix arrives, and that zero is the test for having no position yet.
	 */
	private double mLongitude, mLatitude;
	private LocationClient mLocationClient = null;//定位客户端
	private DbUserLocation mUserLocationDB;
	/**
	 * Starts at 0 and is set to 1 by a refresh. onLastItemVisible raises it before each further
	 * request, so the first load-more asks for page 2.
	 */
	private int mCurrentPage = 0;
	private UserLocation userLocation;
	private View mNotExistView;
	private TextView mNotExistsTv;

	private int mPageCount = Constants.PAGE_SIZE;
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

	@Override
	protected void onCreate(Bundle bundle, String intentName) {
		setContentView(R.layout.paybill_shops);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
		findViewById(R.id.rl_paybill_qcode).setOnClickListener(this);
		findViewById(R.id.rl_to_records).setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mShopAdapter = new PaybillShopAdapter(this);
		mListView.setAdapter(mShopAdapter);
	}
	
	@Override
	protected void initialize() {
		// Location starts here. The onRefresh call below runs before any fix and only ends the
		// header, so the list loads from onReceiveLocation.
		mLocationClient= BaiduCommon.initBaiduLocate(this,this);
		mPaybillBiz = new PayBillBiz(this);
		mPaybillBiz.setHttpListener(this);
		mUserLocationDB = new DbUserLocation(this);
		onRefresh(mListView);
	}
	
	private void stopBaiduLocate(){
		// Setting the client to null makes later calls, such as the one in onDestroy, do nothing.
		if(mLocationClient!=null&&mLocationClient.isStarted()){
			mLocationClient.stop();
			mLocationClient=null;
		}
	}

	/**
	 * 百度定位调用方法
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Accepts a fix only if it is non-null, has a non-zero latitude and has a non-empty
		// address string.
		if(location!=null&&location.getLatitude()!=0&&location.getLatitude()!=0&&!TextUtils.isEmpty(location.getAddrStr())){//维度定位信息存在
			// Stops after one accepted fix, so the shop list uses that one position until locating
			// is started again.
			stopBaiduLocate();//若要再次定位要重新调用的方法
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());
			mUserLocationDB.addUserLocaiton(userLocation);//将定位信息缓存
			onRefresh(mListView);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_to_records:
			startIntent(PayBillRecordsActivity.class);
			break;
		case R.id.rl_paybill_qcode:
			// The scan screen receives an empty ShopResponse under "data" and a to_zxing value of
			// 2.
			Bundle bundle = new Bundle();
			ShopResponse shopRes = new ShopResponse();
			bundle.putSerializable("data", shopRes);
			bundle.putInt("to_zxing", 2);
			startIntent(ZxingActivity.class,bundle);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopBaiduLocate();
	}

	@Override
	public void onLastItemVisible() {
		// Needs coordinates and at least one row already shown. The page counter is raised before
		// the request is sent.
		if (mLatitude != 0 && mLongitude != 0&&mDataSource.size()!=0) {//加载更多
			mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mCurrentPage++;
			mPaybillBiz.getPaybillShops(mLongitude, mLatitude, mCurrentPage, mPageCount);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mLatitude != 0 && mLongitude != 0) {
		// Changes the pull header's label while the shops load.
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_shops1));
		mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mCurrentPage = START_PAGE;// 设置成第一页
		mPaybillBiz.getPaybillShops(mLongitude, mLatitude,1,mPageCount);
		}else{
			// Without coordinates there is nothing to request, so the pull animation is closed at
			// once.
			mListView.onRefreshComplete();
		}
	}

	private void clearDistanceAdapter() {
		mDataSource.clear();
		mShopAdapter.update(mDataSource);
		// Unlike the records screen, the empty view here uses the no-data-for-filter text.
		mNotExistsTv.setText(R.string.no_data_for_filter);
		mNotExistView.setVisibility(View.VISIBLE);
	}


	/**
	 * HTTP请求响应
	 */
	@Override
	public void onResponse(Object result, int requestCode) {
		// Every response ends the pull header and hides the empty view before a branch may show it
		// again.
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH://下拉刷新
			// Shops arrive as a ShopResponse array. A refresh result of any other type empties the
			// list.
			if (result instanceof ShopResponse[]) {
				ShopResponse[] shopListResponse = (ShopResponse[]) result;
				if ( Utils.isArrayEmpty(shopListResponse)) {
					clearDistanceAdapter();
				}else{
					mDataSource.clear();
					mDataSource.addAll(Arrays.asList(shopListResponse));
					mShopAdapter.update(mDataSource);// 渲染ui
				}
			} else{
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE://加载更多店铺
			if (result instanceof ShopResponse[]) {
				ShopResponse[] shopListResponse = (ShopResponse[]) result;
				if (Utils.isArrayEmpty(shopListResponse) ) {//没有更多的
					ToastUtil.show(this, R.string.not_loadMore);
				}else{
					mDataSource.addAll(Arrays.asList(shopListResponse));
					mShopAdapter.update(mDataSource);// 渲染ui
				}
			} else{
				// On load-more, a result that is not an array shows the same no-more toast as an
				// empty page.
				ToastUtil.show(this, R.string.not_loadMore);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String failStr, int statusCode, int requestCode) {
		mListView.onRefreshComplete();
		ToastUtil.show(this, failStr);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			// Copies the tapped shop's id, table id, url and name into a QrcodeShopResponse passed
			// to PaybillPayActivity under "data". A table id of 7 becomes the string "7".
			QrcodeShopResponse qrcodeRes = new QrcodeShopResponse();
			Bundle bundle = new Bundle();
			qrcodeRes.setShop_id(bean.getId());
			qrcodeRes.setTable_id(String.valueOf(bean.getTable_id()));
			qrcodeRes.setShop_url(bean.getShop_url());
			qrcodeRes.setShop_name(bean.getName());
			bundle.putSerializable("data", qrcodeRes);
			startIntent(PaybillPayActivity.class, bundle);
		}
	}
	
}
