/*
 * Shows shops near a location on a Baidu map and in a pull-to-refresh list, and keeps the map
 * markers, the popup bubble and the list selection in step. The location comes either from a
 * "location" extra or, when that is absent, from a Baidu locate whose fix is stored in
 * mLatitude/mLongitude before onRefresh runs. onRefresh and onLastItemVisible send shop requests
 * through ShopBiz, tagged with a request code. onResponse then replaces or appends
 * mDistanceDataSource, updates the adapter and rebuilds the overlay. mCurrentItem is the shared
 * index of the selected shop: marker taps, list clicks and the popup click all read or move it,
 * and its marker is red while the others are blue.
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
import com.landatia.hbd.biz.ShopBiz;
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

public class ShopMapActivity extends BaseActivity implements MKMapViewListener,
		BDLocationListener, OnHttpListener, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	// 标志
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	private static final int HTTP_REQUEST_CODE_MORE = 2;

	// 定位
	private LocationClient mLocationClient;

	// 地图
	private MapView mMapView;
	private MapController mMapController;

	// 气泡
	private PopupOverlay mPopupOverlay;
	private View mPopView;
	private RelativeLayout mLayout;
	private TextView mPopNameTv, mStartPriceTv, mShopsendOutTimeTv,
			mProductCountTv;
	private ImageView mImageView;
	private MyOverLayItem mOverlay;
	private Drawable mBuleDrawable, mRedDrawable;
	/**
	 * mDistanceHeight is the popup's pixel offset above its point. mCurrentItem indexes both
	 * mDistanceDataSource and the overlay items, so the two must stay in the same order.
	 */
	private int mDistanceHeight, mCurrentItem;
	private ArrayList<OverlayItem> mOverlayItemList;

	// 数据
	private ShopBiz mShopBiz;
	private UserLocation mUserLocation;
	/**
	 * Zero in either coordinate means "no location yet": onRefresh and onLastItemVisible then send
	 * no request.
	 */
	private double mLatitude, mLongitude;
	private int mDistances;
	/**
	 * Shops are kept in the order received, so index i here is overlay item i built in addOverlay.
	 */
	private List<ShopResponse> mDistanceDataSource;
	private ShopListResponse shopListResponse;

	// 其他
	private boolean isDestory;
	private TextView mBackBtn;
	private ShopMapAdapter mAdapter;
	private PullToRefreshListView mListView;

	public ShopMapActivity() {
		mDistances = 3000; // 设置范围半径(m)
		mDistanceDataSource = new ArrayList<ShopResponse>();
		mLocationClient = null;
		mCurrentItem = 0;
		mMapView = null;
		mMapController = null;
		mPopupOverlay = null;
		mPopNameTv = null;
		mStartPriceTv = null;
		mShopsendOutTimeTv = null;
		isDestory = false;
		mOverlayItemList = new ArrayList<OverlayItem>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// The map manager lives on the application object and is created only once. It is created
		// here, before setContentView inflates the layout holding the MapView.
		MainApplication app = (MainApplication) getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());

			// 如果BMapManager没有初始化则初始化BMapManager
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

		// 气泡view
		mPopView = LayoutInflater.from(this).inflate(R.layout.shop_map_pop,
				null);
		mLayout = (RelativeLayout) mPopView.findViewById(R.id.shopmap_pop);
		mPopNameTv = (TextView) mPopView.findViewById(R.id.name_tv);
		mStartPriceTv = (TextView) mPopView.findViewById(R.id.start_price_tv);
		mShopsendOutTimeTv = (TextView) mPopView
				.findViewById(R.id.shopsend_out_time);
		mImageView = (ImageView) mPopView.findViewById(R.id.photo_iv);
		mProductCountTv = (TextView) mPopView.findViewById(R.id.shopkind);
		// The dp_35 dimension is read already converted to pixels. It is used as the popup's
		// height offset in showPopup.
		mDistanceHeight = (int) getResources().getDimension(R.dimen.dp_35);
		mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
		mRedDrawable = getResources().getDrawable(R.drawable.pinred);
	}

	@Override
	protected void initialize() {
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);
		// A "location" extra skips device positioning. With no extras, or without that key,
		// mUserLocation is null and locating starts.
		mUserLocation = (UserLocation) (getIntent().getExtras() == null ? null
				: getIntent().getExtras().get("location"));

		// 地图 相关
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);

		if (mUserLocation == null) {
			// 百度地图
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
			startLocate();
		} else {
			mLatitude = mUserLocation.getLatitude();
			mLongitude = mUserLocation.getLongitude();
			mBackBtn.setText(mUserLocation.getStreet());
			setCenter(mUserLocation.getLatitude(), mUserLocation.getLongitude());
			onRefresh(mListView);
		}
	}

	private void startLocate() {
		// Starts the client and asks for one fix. If the client is missing or already running,
		// only a toast is shown.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		} else {
			ToastUtil.show(this, R.string.is_positioning);
		}
	}

	/**
	 * 
	 * 停止或关闭百度地图
	 */
	private void stopBaiduLocate() {
		if (mLocationClient == null) {
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		}
		// The client is stopped and dropped. After this, startLocate finds null and shows the
		// toast instead of locating.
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
		// Tapping a map POI shows its text in a toast and pans the map to it.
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
		// A fix with no result, a zero latitude or an empty address is ignored and the client
		// keeps running. The first usable fix stops locating, shows the address in the title,
		// centres the map and loads shops.
		if (location == null || location.getLatitude() == 0
				|| location.getLatitude() == 0
				|| TextUtils.isEmpty(location.getAddrStr())) {
			return;
		}
		mLongitude = location.getLongitude();
		mLatitude = location.getLatitude();
		stopBaiduLocate();
		mBackBtn.setText(location.getAddrStr());
		setCenter(location.getLatitude(), location.getLongitude());
		onRefresh(mListView);
	}

	/**
	 * 设置地址中心点
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setCenter(double latitude, double longitude) {
		// Map points are integer microdegrees, and the cast truncates toward zero. For example,
		// latitude 30.5 becomes 30500000.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		mMapController.setCenter(p);
	}

	// 添加覆盖
	private void addOverlay() {
		// After onDestroy the MapView has been destroyed, so responses that arrive late skip all
		// overlay work.
		if (isDestory) {
			return;
		}
		// Items are cleared from the previous overlay object before a new overlay is built.
		removeOverlay();
		mMapView.regMapViewListener(
				MainApplication.getInstance().mBMapManager, this);
		OverlayItem item;
		// Every marker defaults to blue. Only the item at mCurrentItem is set red, and the map is
		// centred on it; after a refresh mCurrentItem is 0, so the first shop is red and centred.
		mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);

		ShopResponse bean;
		GeoPoint p;
		double latitude, longitude;
		for (int i = 0; i < mDistanceDataSource.size(); i++) {
			bean = mDistanceDataSource.get(i);
			latitude = bean.getLatitude();
			longitude = bean.getLongitude();
			p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			item = new OverlayItem(p, bean.getName(), bean.getAddress());
			if (i == mCurrentItem) {
				mOverlayItemList.add(item);
				item.setMarker(mRedDrawable);
				mOverlay.addItem(item);
				setCenter(latitude, longitude);
			} else {
				mOverlay.addItem(item);
				mOverlayItemList.add(item);
			}
		}

		// 添加覆盖物的图层
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		// 添加弹出View
		mPopupOverlay = new PopupOverlay(mMapView, popListener);
	}

	// 点击弹出气泡
	PopupClickListener popListener = new PopupClickListener() {
		public void onClickedPopup(int index) {
			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			if (!bean.isOpen()) {
				ToastUtil.show(ShopMapActivity.this, R.string.closing_prompt);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				startIntent(ShopDetailActivity.class, bundle);
			}
		}
	};

	// 弹出气泡
	private void showBubble(ShopResponse shop) {
		// A null shop shows nothing.
		if (shop != null) {
			GeoPoint p = new GeoPoint(
					(int) (shop.getLatitude() * 1E6),
					(int) (shop.getLongitude() * 1E6));
			mPopNameTv.setText(shop.getName());
			mStartPriceTv.setText(String.format("%s元起送",
					shop.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s",
					shop.getStart_time(), shop.getStop_time()));
			mProductCountTv
					.setText(String.format("%s种商品", shop.getProductCount()));
			// The logo path is appended to a fixed image host.
			ImageLoader.getInstance().displayImage(
					"http://www.shop-images.example" + shop.getLogo(), mImageView);
			// The popup shows a bitmap snapshot of mLayout as it is at this moment, drawn
			// mDistanceHeight pixels above the shop's point.
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			mPopupOverlay.showPopup(bitMaps, p, mDistanceHeight);
		}
	}

	// 清除覆盖物
	private void removeOverlay() {
		if (mOverlay != null) {
			mOverlay.removeAll();
		}

	}

	@Override
	protected void onDestroy() {
		// The flag is set first so that any later addOverlay call returns early.
		isDestory = true;
		mMapView.destroy();
		super.onDestroy();
		stopBaiduLocate();
	}

	@Override
	protected void onResume() {
		// The MapView receives each activity lifecycle call alongside the activity itself.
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
	 * 清空列表
	 */
	private void clearDistanceAdapter() {
		// This runs when a refresh returns no shops or a response that is not a shop list. It
		// clears the markers and the list, hides the bottom layout and shows a toast saying there
		// are no shops nearby.
		removeOverlay();
		mMapView.refresh();
		mDistanceDataSource.clear();
		mAdapter.update(mDistanceDataSource);
		findViewById(R.id.bottom_lllayut).setVisibility(View.GONE);
		ToastUtil.show(this, "您附近没有超市");
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// The pull-to-refresh state ends whatever the request code is.
		mListView.onRefreshComplete();
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					clearDistanceAdapter();
					return;
				}
				findViewById(R.id.bottom_lllayut).setVisibility(View.VISIBLE);
				// A refresh resets the selection to the first shop before the overlay is rebuilt,
				// because addOverlay colours mCurrentItem red.
				mCurrentItem = 0;
				mAdapter.setSelected(mCurrentItem);
				mDistanceDataSource.clear();
				mDistanceDataSource.addAll(shopListResponse.getList());
				mAdapter.update(mDistanceDataSource);
				addOverlay();
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					// An empty page on load-more changes nothing. A response that is not a shop
					// list is ignored on this path.
					return;
				}
				mDistanceDataSource.addAll(shopListResponse.getList());
				mAdapter.update(mDistanceDataSource);
				// The whole overlay is rebuilt from every loaded shop, and the current selection
				// is kept.
				addOverlay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Overlay of shop markers. Tapping a marker moves the selection and shows the bubble; tapping
	 * empty map hides the bubble.
	 */
	public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

		public MyOverLayItem(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// When the tapped item differs from the selected one, the two markers swap colours.
			// For example, with shop 2 selected, tapping item 5 turns 5 red and 2 blue, and
			// mCurrentItem then becomes 5.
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
			} catch (Exception exception) {
				// Errors while swapping markers are printed, and the selection and bubble updates
				// below still run.
				exception.printStackTrace();
			}
			mCurrentItem = index;
			mAdapter.setSelected(mCurrentItem);
			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			// The item title is the shop name, as set in addOverlay.
			mPopNameTv.setText(getItem(index).getTitle());
			mProductCountTv.setText(String.format("%s种商品",
					String.valueOf(bean.getProductCount())));
			mStartPriceTv.setText(String.format("%s元起送",
					bean.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s",
					bean.getStart_time(), bean.getStop_time()));
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			mPopupOverlay.showPopup(bitMaps, item.getPoint(), mDistanceHeight);
			ImageLoader.getInstance().displayImage(
					"http://www.shop-images.example" + bean.getLogo(), mImageView);
			setCenter(bean.getLatitude(), bean.getLongitude());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (mPopupOverlay != null) {
				mPopupOverlay.hidePop();
			}
			// Returning false leaves the map tap unconsumed.
			return false;
		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// The spinner stops and the failure message is shown; the list and markers stay as they
		// were.
		mListView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	@Override
	public void onLastItemVisible() {

		// Paging needs coordinates and at least one loaded shop. The last argument is the id of
		// the last loaded shop, where onRefresh passes 0.
		if (mLongitude == 0 || mLatitude == 0
				|| mDistanceDataSource.size() == 0) {
			return;
		}
		// 加载更多商家，取shopsid进行请求
		mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		mShopBiz.getShops(mLongitude, mLatitude,
				2, mDistances,
				mDistanceDataSource.get(mDistanceDataSource.size() - 1)
						.getId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A list click hides the popup, turns the old marker blue and the clicked one red, then
		// updates the list selection, bubble and map centre.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			try {
				if (mPopupOverlay != null) {
					mPopupOverlay.hidePop();
				}
				OverlayItem item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mBuleDrawable);
					mOverlay.updateItem(item);
				}
				// The clicked position is one more than the shop's index: position 1 selects shop
				// 0 and overlay item 0.
				mCurrentItem = position - 1;
				item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mRedDrawable);
					mOverlay.updateItem(item);
				}
				mAdapter.setSelected(mCurrentItem);
				showBubble(bean);
				setCenter(bean.getLatitude(), bean.getLongitude());
				mMapView.refresh();
			} catch (Exception exception) {
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without coordinates the pull ends at once and nothing is requested, which covers pulls
		// made before the locate callback arrives.
		if (mLongitude == 0 || mLatitude == 0) {
			mListView.onRefreshComplete();
			return;
		}
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading_shops));
		mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mShopBiz.getShops(mLongitude, mLatitude,
				2, mDistances, 0);
	}

}
