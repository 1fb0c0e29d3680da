/*
 * Shows shops near a location on a map and in a pull-to-refresh list. The location comes from the
 * "location" intent extra, or else from one device fix. Once coordinates are set, onRefresh asks
 * DestineBiz for the first page. onResponse then fills mDistanceDataSource, updates the adapter
 * and rebuilds the map markers in addOverlay. mCurrentItem is one selection index shared by the
 * list, the markers and the popup. Tapping a marker or a row moves the red marker there and shows
 * the popup, and tapping the popup opens DestineDetailActivity.
 */
package com.landatia.hbd;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.landatia.hbd.adapter.ShopMapAdapter;
import com.landatia.hbd.app.MainApplication;
import com.landatia.hbd.biz.DestineBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.listener.MyGeneralListener;
import com.landatia.hbd.model.BMapUtil;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for map events, location fixes, HTTP results and list events,
 * so all callbacks share the fields below.
 */
public class DestineMapActivity extends BaseActivity implements
		MKMapViewListener, BDLocationListener, OnHttpListener,PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener {

	// 请求码
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	/**
	 * Tags paging requests so onResponse appends to the list instead of replacing it.
	 */
	private static final int HTTP_REQUEST_CODE_MORE = 2;
	/**
	 * Passed unchanged as the type argument of every getDestines call.
	 */
	private static final int REQUEST_TYPE_RESTRAURANT = 1;

	/**
	 * Zero means no coordinates yet; onRefresh and onLastItemVisible send no request while either
	 * coordinate is zero.
	 */
	private double mLongitude;//经度

	private double mLatitude;//纬度
	
	/**
	 * Passed unchanged as the distance argument of every getDestines call.
	 */
	private int mDistances = 3000;//搜索商家的默认距离

	private TextView mBackBtn;//标题栏

	private UserLocation mUserLocation;// 用户选择的地址

	private View mPopView;// 地图气泡view

	private RelativeLayout mLayout;//气泡布局

	private TextView mPopNameTv;//气泡商家文本

	private TextView mStartPriceTv;//气泡定价

	private TextView mShopsendOutTimeTv;//气泡送餐时间

	private ImageView mImageView;// 气泡圆形图

	private TextView mProductCountTv;//气泡商品种数

	private Drawable mRedDrawable;//大头针红色drawable

	private Drawable mBuleDrawable;//大头针蓝色drawable
	
	private MyOverLayItem mOverlay;//地图自定义覆盖物

	/**
	 * Pixel offset for the popup, read from the dp_35 dimension and truncated to int.
	 */
	private int mDistanceHeight;

	private PullToRefreshListView mListView;
	
	private ShopMapAdapter mAdapter;
	
	/**
	 * Its order matches the adapter rows and the overlay item indices, so one index picks the same
	 * shop in each.
	 */
	private List<ShopResponse> mDistanceDataSource = new ArrayList<ShopResponse>();//数据源

	private DestineBiz mDestineBiz;//商家业务对象

	@Override
	protected void onCreate(Bundle savedInstanceState, String className) {
		// 得到整个应用程序的实例对象
		MainApplication app = (MainApplication) this.getApplication();
		// The manager is created once and kept on the application, before setContentView inflates
		// the layout that holds the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MyGeneralListener());
		}
		setContentView(R.layout.shop_map);
	}
	
	@Override
	protected void findView() {
		mBackBtn = (TextView) findViewById(R.id.tvTitle);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new ShopMapAdapter(this);
		mListView.setAdapter(mAdapter);
		
		// Inflated with no parent and never attached; onTap and showBubble snapshot mLayout into a
		// bitmap for the popup.
		mPopView = LayoutInflater.from(this).inflate(R.layout.shop_map_pop, null);
		mLayout = (RelativeLayout) mPopView.findViewById(R.id.shopmap_pop);
		mPopNameTv = (TextView) mPopView.findViewById(R.id.name_tv);
		mStartPriceTv = (TextView) mPopView.findViewById(R.id.start_price_tv);
		mShopsendOutTimeTv = (TextView) mPopView.findViewById(R.id.shopsend_out_time);
		mImageView = (ImageView) mPopView.findViewById(R.id.photo_iv);
		mProductCountTv = (TextView)mPopView.findViewById(R.id.shopkind);
		mDistanceHeight = (int) getResources().getDimension(R.dimen.dp_35);
		mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
		mRedDrawable = getResources().getDrawable(R.drawable.pinred);
		
	}

	@Override
	protected void initialize() {
		mDestineBiz = new DestineBiz(this);
		mDestineBiz.setHttpListener(this);
		// The extra is optional; without extras mUserLocation stays null and the device location
		// is used.
		mUserLocation = (UserLocation) (getIntent().getExtras() == null ? null : getIntent().getExtras().get("location"));
		// Needs mMapView, so findView must have run first.
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);
		// Both branches reach onRefresh once coordinates exist: directly here, or later from
		// onReceiveLocation.
		if (mUserLocation == null) {
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
			// 启动百度Map定位
			startLocate();
		}else{
			mLatitude = mUserLocation.getLatitude();
			mLongitude = mUserLocation.getLongitude();
			mBackBtn.setText(mUserLocation.getStreet());
			setCenter(mUserLocation.getLatitude(),mUserLocation.getLongitude());
			onRefresh(mListView);
		}
	}

	/**
	 * 开始百度Map定位
	 */
	private void startLocate() {
		// A null or already started client only shows the "positioning" toast.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			// call to let the location client issue a location-request
			// immediately
			mLocationClient.requestLocation();
		} else {
			ToastUtil.show(this, R.string.is_positioning);
		}
	}

	/**
	 * 停止百度Map定位
	 */
	private void stopBaiduLocate() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			// Clearing the reference makes any later startLocate show the toast rather than
			// restart locating.
			mLocationClient = null;
		}
	}

	@Override
	public void onMapAnimationFinish() {
		
	}

	@Override
	public void onMapMoveFinish() {
	}

	@Override
	public void onClickMapPoi(MapPoi mapPoiInfo) {
		String title = "";
		if (mapPoiInfo != null) {
			title = mapPoiInfo.strText;
			Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
			// Only pans the map; the shop selection and the popup stay as they are.
			mMapController.animateTo(mapPoiInfo.geoPt);
		}
	}

	@Override
	public void onGetCurrentMap(Bitmap b) {
	}

	@Override
	public void onMapLoadFinish() {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// A fix with zero latitude or no address text is ignored, and the client keeps running
			// so a later fix can be used.
			if (location.getLatitude() == 0 || location.getLatitude() == 0
					|| TextUtils.isEmpty(location.getAddrStr())) {
				return;
			}
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			// Locating stops after the first usable fix, so the activity fetches from one device
			// position.
			stopBaiduLocate();
			mBackBtn.setText(location.getAddrStr());
			setCenter(location.getLatitude(),location.getLongitude());
			onRefresh(mListView);
		}
	}

	/**
	 * 设置百度Map中心点
	 * @param latitude
	 * @param longitude
	 */
	private void setCenter(double latitude,double longitude) {
		// GeoPoint takes integer microdegrees: a latitude of 31.2304 becomes 31230400, and the
		// cast truncates any remaining fraction.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
		mMapController.setCenter(p);
	}

	private MapController mMapController = null;

	private MapView mMapView = null;

	private LocationClient mLocationClient = null;

	private PopupOverlay mPopupOverlay = null;// 弹出泡泡图层，浏览节点时使用

	/**
	 * Reset to 0 on every refresh response; the item at this index gets the red marker.
	 */
	private int mCurrentItem = 0;

	/**
	 * 已添加的覆盖物
	 */
	private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();

	private ShopListResponse shopListResponse;

	/**
	 * Set in onDestroy so a response that arrives later does not add markers to a destroyed map.
	 */
	private boolean isDestory = false;

	/**
	 * 添加覆盖物
	 */
	private void addOverlay() {
		if(isDestory){return;}
		// Empties the previous overlay object before a new one is built from the whole data
		// source.
		removeOverlay();
		mMapView.regMapViewListener(MainApplication.getInstance().mBMapManager,this);
		// Blue is the default marker; only the selected index is switched to red below.
		mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);
		for (int i = 0; i < mDistanceDataSource.size(); i++) {
			ShopResponse bean = mDistanceDataSource.get(i);
			double latitude = bean.getLatitude();
			double longitude = bean.getLongitude();
			GeoPoint p = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
			OverlayItem item = new OverlayItem(p, bean.getName(),bean.getAddress());
			// The selected shop gets the red marker and the map centres on it, which after a
			// refresh is the first shop.
			if (i == mCurrentItem) {
				mOverlayItemList.add(item);
				item.setMarker(mRedDrawable);	
				mOverlay.addItem(item);
				setCenter(latitude,longitude);
			} else {
				mOverlay.addItem(item);
				mOverlayItemList.add(item);
			}
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// 初始化地图点击事件
		mPopupOverlay = new PopupOverlay(mMapView, popListener);
	}

	private void removeOverlay() {
		if (mOverlay != null) {
			mOverlay.removeAll();
		}
	}

	public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

		public MyOverLayItem(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		/**
		 * Swaps the red and blue markers between the tapped item and the old selection, updates
		 * the shared index and the list highlight, then fills and shows the popup. The marker swap
		 * is skipped when the same item is tapped again, but the popup is still shown.
		 */
		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			try {
				if (mCurrentItem != index) {
					if (item != null) {
						item.setMarker(mRedDrawable);
						mOverlay.updateItem(item);
					}
					// Looked up before mCurrentItem changes, so this is the previously selected
					// item.
					OverlayItem mRadItem = mOverlay.getItem(mCurrentItem);
					if (mRadItem != null) {
						mRadItem.setMarker(mBuleDrawable);
						mOverlay.updateItem(mRadItem);
					}
					mMapView.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The marker index and the data index match because addOverlay adds items in
			// data-source order.
			mCurrentItem = index;
			mAdapter.setSelected(mCurrentItem);
			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			mPopNameTv.setText(getItem(index).getTitle());
			mProductCountTv.setText(String.format("%s种商品", String.valueOf((bean.getProductCount()))));
			mStartPriceTv.setText(String.format("%s元起送", bean.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s", bean.getStart_time(),bean.getStop_time()));
			// The popup is a bitmap snapshot of mLayout, so the texts must be set before this
			// line.
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			mPopupOverlay.showPopup(bitMaps, item.getPoint(), mDistanceHeight);
			ImageLoader.getInstance().displayImage("http://www.shop-images.example"+bean.getLogo(),mImageView);
			setCenter(bean.getLatitude(),bean.getLongitude());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (mPopupOverlay != null) {
				mPopupOverlay.hidePop();
			}
			return false;
		}
	}

	/**
	 * The popup index argument is ignored; the detail screen gets the shop at mCurrentItem,
	 * serialized under "data".
	 */
	PopupClickListener popListener = new PopupClickListener() {
		@Override
		public void onClickedPopup(int index) {
			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", bean);
			startIntent(DestineDetailActivity.class,bundle);
		}
	};


	@Override
	protected void onDestroy() {
		// Set before the map is destroyed so addOverlay returns early from then on.
		isDestory = true;
		mMapView.destroy();
		super.onDestroy();
		stopBaiduLocate();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 清空适配器数据
	 */
	private void clearDistanceAdapter() {
		// Hides the bottom panel that onResponse shows when shops arrive.
		findViewById(R.id.bottom_lllayut).setVisibility(View.GONE);
		removeOverlay();
		mMapView.refresh();
		mDistanceDataSource.clear();
		mAdapter.update(mDistanceDataSource);
		ToastUtil.show(this, R.string.no_search_destine);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Ends the pull-to-refresh indicator for both request codes.
		mListView.onRefreshComplete();
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					 clearDistanceAdapter();
				}else{
					// A refresh replaces the data and moves the selection back to the first shop.
					mDistanceDataSource.clear();
					findViewById(R.id.bottom_lllayut).setVisibility(View.VISIBLE);
					mCurrentItem  = 0;
					mAdapter.setSelected(mCurrentItem);
					mDistanceDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDistanceDataSource);
					addOverlay();
				}
			} else {
				// Any response that is not a ShopListResponse is handled like an empty result.
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				// An empty page changes nothing. A non-empty one appends and rebuilds all markers,
				// keeping the current selection.
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					mDistanceDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDistanceDataSource);
					addOverlay();
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		mListView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}


	@Override
	public void onLastItemVisible() {
		// Paging needs coordinates and at least one loaded shop, because the id of the last shop
		// is the paging key.
		if (mLongitude == 0 || mLatitude == 0 || mDistanceDataSource.size() == 0) {
			return;
		}
		mDestineBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		// The last argument is the id of the last loaded shop, where a refresh passes 0.
		mDestineBiz.getDestines(mLongitude, mLatitude,REQUEST_TYPE_RESTRAURANT, mDistances, mDistanceDataSource.get(mDistanceDataSource.size()-1).getId());
	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Without coordinates the indicator is stopped at once, so a pull does not spin with no
		// request sent.
		if (mLongitude != 0 && mLatitude != 0) {
				refreshView.getLoadingLayoutProxy().setRefreshingLabel(
						getString(R.string.loading_shops));
				mDestineBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
				mDestineBiz.getDestines(mLongitude, mLatitude,
						REQUEST_TYPE_RESTRAURANT, mDistances,0);
		} else {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the list view, whose header shifts positions by one; a null item skips all
		// work.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {

			try {
				if (mPopupOverlay != null) {
					mPopupOverlay.hidePop();
				}
				// Resets the old selection to blue before mCurrentItem changes.
				OverlayItem item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mBuleDrawable);
					mOverlay.updateItem(item);
				}
				// 列表带有下拉刷新头部，位置需减一
				mCurrentItem = position - 1;
				// Tapping the first shop row gives position 1 and index 0, matching the first
				// overlay item.
				item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mRedDrawable);
					mOverlay.updateItem(item);
				}
				mAdapter.setSelected(mCurrentItem);
				showBubble(bean);
				setCenter(bean.getLatitude(),bean.getLongitude());
				mMapView.refresh();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示气泡
	 * @param shop
	 */
	private void showBubble(ShopResponse shop) {
		if(shop!=null){
			// Same microdegree conversion as setCenter.
			GeoPoint p = new GeoPoint((int) (shop.getLatitude() * 1E6),(int) (shop.getLongitude()  * 1E6));
			mPopNameTv.setText(shop.getName());
			mStartPriceTv.setText(String.format("%s元起送",shop.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s", shop.getStart_time(),shop.getStop_time()));
			mProductCountTv.setText(String.format("%s种商品", shop.getProductCount()));
			ImageLoader.getInstance().displayImage("http://www.shop-images.example"+shop.getLogo(),mImageView);
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			// mPopupOverlay is created in addOverlay, which runs whenever the list gets rows, so
			// row clicks find it set.
			mPopupOverlay.showPopup(bitMaps, p, mDistanceHeight);
		}
	}

}
