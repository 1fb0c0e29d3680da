/*
 * Shows a map with the shop passed in the intent and the user's current position, then requests a
 * walking route from the user to the shop and draws it. mDistanceDataSource holds the shop at
 * index 0 and the user's position at index 1, appended on the first location fix that is accepted.
 * That fix stops locating, places both pins through addOverlay, and starts the route search. The
 * search listener then replaces all overlays with the route. The shared map manager is created
 * before the layout is set, and map view lifecycle calls are forwarded to it.
 */
package com.landatia.hbd;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.landatia.hbd.app.MainApplication;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.listener.MyGeneralListener;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DestineRouteActivity extends BaseActivity implements
		MKMapViewListener, BDLocationListener {

	private MKSearch mMKSearch;

	private RouteOverlay routeOverlay;
	/**
	 * OverlayItem添加的数据源
	 */
	private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();
	/**
	 * Order matters: startSearchRount reads index 1 as the start point and index 0 as the
	 * destination.
	 */
	private List<DestineShopInfo> mDistanceDataSource = new ArrayList<DestineShopInfo>();

	private Drawable mBuleDrawable, mRedDrawable;

	private LocationClient mLocationClient = null;

	private MapView mMapView = null;
	private MapController mMapController = null;
	private PopupOverlay mPopupOverlay = null;
	private MyOverLayItem mOverlay;
	/**
	 * Index of the pin drawn in red. It starts at 0, so the shop is highlighted first.
	 */
	private int mCurrentItem = 0;
	/**
	 * Set in onDestroy so that addOverlay skips the map once it has been destroyed.
	 */
	private boolean isDestory = false;
	private TextView mTitleTv;
	private MainApplication app;
	private String mStartCity;
	private double mLongitude, mLatitude;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		app = (MainApplication) this.getApplication();
		// The map manager is shared through the application and created only the first time any
		// screen needs it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MyGeneralListener());
		}
		setContentView(R.layout.destine_route_map);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findView() {
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBuleDrawable = this.getResources().getDrawable(R.drawable.pinblue);
		mRedDrawable = this.getResources().getDrawable(R.drawable.pinred);
	}

	@Override
	protected void initialize() {
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapManager, mBaiduSearchListener);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);

		Bundle mBundle = getIntent().getExtras();
		// Returns early so that no location request starts without a destination.
		if (mBundle == null || !mBundle.containsKey("data")) {
			finish();
			return;
		} else {
			DestineShopInfo bean = (DestineShopInfo) mBundle
					.getSerializable("data");
			mTitleTv.setText(bean.getName());
			mDistanceDataSource.add(bean);
		}
		// Locating starts only after the shop has been added, so the user's position lands at
		// index 1.
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		startLocate();

	}

	private void startLocate() {
		// Starts only when a client exists and is not yet running. Otherwise it shows a toast
		// saying positioning is in progress.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		} else {
			ToastUtil.show(this, R.string.is_positioning);
		}
	}

	private void stopBaiduLocate() {
		if (mLocationClient == null) {
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		}
		// Stops a running client and drops the reference.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onMapMoveFinish() {
	}

	@Override
	public void onClickMapPoi(MapPoi mapPoiInfo) {
		if (mapPoiInfo != null) {
			String title = "";
			title = mapPoiInfo.strText;
			Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
			mMapController.animateTo(mapPoiInfo.geoPt);
		}
	}

	@Override
	public void onGetCurrentMap(Bitmap b) {
	}

	@Override
	public void onMapAnimationFinish() {
	}

	@Override
	public void onMapLoadFinish() {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is accepted only when it is non-null, its latitude is non-zero and it has a
		// non-empty address string. Locating is then stopped.
		if (location != null && location.getLatitude() != 0
				&& location.getLatitude() != 0
				&& !TextUtils.isEmpty(location.getAddrStr())) {
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			stopBaiduLocate();
			mStartCity = location.getCity();
			setCenter(location.getLatitude(), location.getLongitude());
			DestineShopInfo mySelfBean = new DestineShopInfo();
			mySelfBean.setAddress(location.getAddrStr());
			mySelfBean.setName(location.getCity());
			mySelfBean.setLongitude(mLongitude);
			mySelfBean.setLatitude(mLatitude);
			mDistanceDataSource.add(mySelfBean);
			addOverlay();
			startSearchRount();
		}
	}
 
	/**
	 * Converts degrees to the integer microdegrees GeoPoint expects. For example, 39.915 becomes
	 * 39915000. The city from the location fix is used for both ends of the route.
	 */
	private void startSearchRount() {
		MKPlanNode stNode = new MKPlanNode();
		GeoPoint p = new GeoPoint(
				(int) (mDistanceDataSource.get(1).getLatitude() * 1e6),
				(int) (mDistanceDataSource.get(1).getLongitude() * 1e6));

		stNode.pt = p;
		MKPlanNode enNode = new MKPlanNode();
		GeoPoint p1 = new GeoPoint(
				(int) (mDistanceDataSource.get(0).getLatitude() * 1e6),
				(int) (mDistanceDataSource.get(0).getLongitude() * 1e6));
		enNode.pt = p1;
		// 实际使用中请对起点终点城市进行正确的设定
		mMKSearch.walkingSearch(mStartCity, stNode, mStartCity, enNode);
	}

	private void setCenter(double latitude, double longitude) {
		GeoPoint p = new GeoPoint((int) (latitude * 1e6),
				(int) (longitude * 1e6));
		mMapController.setCenter(p);
	}

	private void addOverlay() {
		if (!isDestory) {
			// Clears the previous overlay's items before a new overlay is built, so the pins are
			// drawn afresh.
			removeOverlay();
			mMapView.regMapViewListener(
					MainApplication.getInstance().mBMapManager, this);
			mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);

			DestineShopInfo bean = null;
			GeoPoint p = null;
			double latitude = 0;
			double longitude = 0;
			for (int i = 0; i < mDistanceDataSource.size(); i++) {
				bean = mDistanceDataSource.get(i);
				latitude = bean.getLatitude();
				longitude = bean.getLongitude();
				p = new GeoPoint((int) (latitude * 1e6),
						(int) (longitude * 1e6));
				OverlayItem item = new OverlayItem(p, bean.getName(),
						bean.getAddress());
				// The item at mCurrentItem gets the red marker and the map is centered on it. All
				// other items keep the overlay's default blue marker.
				if (i == mCurrentItem) {
					mOverlayItemList.add(item);
					item.setMarker(mRedDrawable);
					mOverlay.addItem(item);// 最开始进来默认第一个为Drawable为红色
					setCenter(latitude, longitude);
				} else {
					mOverlay.addItem(item);
					mOverlayItemList.add(item);
				}
			}
			mMapView.getOverlays().add(mOverlay);
			mMapView.refresh();
		}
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
		 * Moves the red marker from the previously selected item to the tapped one, then centers
		 * the map on the matching data source entry. This relies on overlay indices matching
		 * mDistanceDataSource indices.
		 */
		@Override
		public boolean onTap(final int index) {
			OverlayItem item = getItem(index);
			try {
				if (mCurrentItem != index) {
					if (item != null) {
						item.setMarker(mRedDrawable);
						mOverlay.updateItem(item);
					}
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

			// Updated even if the marker swap threw, so the map still centers on the tapped entry.
			mCurrentItem = index;
			DestineShopInfo bean = mDistanceDataSource.get(mCurrentItem);
			setCenter(bean.getLatitude(), bean.getLongitude());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map rather than on a pin hides any popup. Returning false leaves the
			// tap for further handling.
			if (mPopupOverlay != null) {
				mPopupOverlay.hidePop();
			}
			return false;
		}
	}

	MKSearchListener mBaiduSearchListener = new MKSearchListener() {
		public void onGetAddrResult(MKAddrInfo res, int error) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			if (error == 4) {
				// 起终点或途经点地址有岐义
				return;
			}
			// Any other non-zero error, or a missing result, shows a "no results found" toast and
			// draws nothing.
			if (error != 0 || res == null) {
				Toast.makeText(DestineRouteActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			}
			routeOverlay = new RouteOverlay(DestineRouteActivity.this,
					mMapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			// 清除其他图层
			mMapView.getOverlays().clear();
			// Because the overlays were cleared, the route replaces the shop and user pins on the
			// map.
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();
			// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
			mMapView.getController().zoomToSpan(
					routeOverlay.getLatSpanE6(),
					routeOverlay.getLonSpanE6());
			// 移动到目地图
			mMapView.getController().animateTo(res.getStart().pt);
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult busLineResult,
				int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult shareurl, int type,
				int error) {
		}
	};

	@Override
	protected void onDestroy() {
		// Set before the map view is destroyed so that a late location callback does not add
		// overlays to it.
		isDestory = true;
		mMapView.destroy();
		super.onDestroy();
		// Stops locating if the client is still running when the screen closes.
		stopBaiduLocate();
	}

	@Override
	protected void onResume() {
		// Each lifecycle method forwards to the map view so it can pause, resume and save its
		// state with the activity.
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

}
