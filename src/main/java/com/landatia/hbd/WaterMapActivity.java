/*
 * Shows nearby water stations both as a pull-to-refresh list and as pins on a map, and keeps the
 * two in step through one shared selection index. The start point comes from a location passed in
 * the launch extras or, if there is none, from a one-shot location fix. Either path centres the
 * map and calls onRefresh, which asks ShopBiz for the first page. onResponse rebuilds the data
 * list, the adapter and the pin overlay through addOverlay, and reaching the end of the list
 * fetches further pages keyed on the last shop id. Tapping a row or a pin turns that shop's pin
 * red, shows its bubble and recentres the map.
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

/**
 * <p>
 * 水站定位Activity
 */
public class WaterMapActivity extends BaseActivity implements
		MKMapViewListener, BDLocationListener, OnHttpListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	/**
	 * Request codes let onResponse tell a first-page load, which replaces the data, from a
	 * next-page load, which appends to it.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;

	private static final int HTTP_REQUEST_CODE_MORE = 2;

	private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();

	private TextView mBackBtn;

	private PullToRefreshListView mListView;

	private ShopBiz mShopBiz;

	private ShopMapAdapter mAdapter;

	// 默认3000
	private int mDistances = 3000;
	
	// 点到覆盖物层,下标
	private int mCurrentItem=0;

	private ShopListResponse shopListResponse;

	/**
	 * Shops shown in both the list and the map; a position here equals an overlay item index
	 * because addOverlay adds exactly one item per shop, in this order.
	 */
	private List<ShopResponse> mDistanceDataSource = new ArrayList<ShopResponse>();

	private UserLocation mUserLocation;

	private LocationClient mLocationClient = null;

	private MapView mMapView = null;

	private MapController mMapController = null;

	private MyOverLayItem mOverlay;

	private PopupOverlay mPopupOverlay = null;

	/**
	 * The selection code swaps these two markers so that the selected shop wears red and the
	 * others blue.
	 */
	private Drawable mBuleDrawable;

	private Drawable mRedDrawable;

	// 弹出泡泡图层距离定底图中心距离
	private int mDistanceHeight;

	private ImageView mImageView;

	private RelativeLayout mLayout;

	private View mPopView;

	private TextView mPopNameTv = null;

	private TextView mStartPriceTv = null;

	private TextView mShopsendOutTimeTv = null;

	private TextView mProductCountTv;

	/**
	 * Set in onDestroy so that a response arriving after destruction does not rebuild overlays on
	 * the destroyed map view.
	 */
	private boolean isDestory = false;

	/**
	 * Coordinates of the search origin; 0.0 in either one means not yet known and blocks both
	 * refresh and paging.
	 */
	private double mLongitude;

	private double mLatitude;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// The map manager is created once and kept on the application, and it is set up before the
		// layout that holds the map view is inflated.
		MainApplication app = (MainApplication) this.getApplication();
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

		// The bubble layout is inflated once and never attached to a window; showBubble and onTap
		// fill its views and then snapshot mLayout into a bitmap for the popup overlay.
		mPopView = LayoutInflater.from(this).inflate(R.layout.shop_map_pop,
				null);
		mLayout = (RelativeLayout) mPopView.findViewById(R.id.shopmap_pop);
		mPopNameTv = (TextView) mPopView.findViewById(R.id.name_tv);
		mStartPriceTv = (TextView) mPopView.findViewById(R.id.start_price_tv);
		mShopsendOutTimeTv = (TextView) mPopView
				.findViewById(R.id.shopsend_out_time);
		mImageView = (ImageView) mPopView.findViewById(R.id.photo_iv);
		mProductCountTv = (TextView) mPopView.findViewById(R.id.shopkind);

		// Pixel offset passed to showPopup so that the bubble is drawn above its pin rather than
		// on it.
		mDistanceHeight = (int) getResources().getDimension(R.dimen.dp_35);
		mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
		mRedDrawable = getResources().getDrawable(R.drawable.pinred);
	}

	@Override
	protected void initialize() {
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);
		Bundle bundle = getIntent().getExtras();
		// With no location extra, a fix is requested and onReceiveLocation finishes the setup;
		// otherwise the passed coordinates and street label are used directly and the first page
		// is requested at once.
		mUserLocation = bundle == null ? null : (UserLocation) bundle
				.get("location");
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);
		if (mUserLocation == null) {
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

	/**
	 * 开始定位
	 */
	private void startLocate() {
		// The client is started only when it is not already running, so no second request is made;
		// otherwise the user is told that positioning is already under way.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		} else {
			ToastUtil.show(this, R.string.is_positioning);
		}
	}

	/**
	 * 停止定位
	 */
	private void stopBaiduLocate() {
		if (mLocationClient == null) {
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		}
		// A running client is stopped and dropped so that later fixes no longer reach
		// onReceiveLocation.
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
		String title = "";
		if (mapPoiInfo != null) {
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

	/**
	 * 定位回调
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix without a coordinate or without an address string is ignored and the client keeps
		// running, because the address becomes the title text.
		if (location == null)
			return;
		if (location.getLatitude() == 0.0 || location.getLatitude() == 0.0)
			return;
		if (TextUtils.isEmpty(location.getAddrStr()))
			return;
		mLongitude = location.getLongitude();
		mLatitude = location.getLatitude();
		// Location stops after the first usable fix, so this setup runs only once per fix request.
		stopBaiduLocate();
		mBackBtn.setText(location.getAddrStr());
		setCenter(location.getLatitude(), location.getLongitude());
		onRefresh(mListView);
	}

	private void setCenter(double latitude, double longitude) {
		// Degrees become integer microdegrees; for example, 31.2304 becomes 31230400, and the cast
		// drops anything beyond six decimals.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		mMapController.setCenter(p);
	}

	/**
	 * 添加覆盖物
	 */
	private void addOverlay() {
		if (isDestory)
			return;
		// 清除覆盖物层
		removeOverlay();
		mMapView.regMapViewListener(MainApplication.getInstance().mBMapManager, this);
		// The overlay is rebuilt from scratch on every load, so after an appended page the item
		// indexes still run from 0 in step with mDistanceDataSource.
		mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);
		for (int i = 0; i < mDistanceDataSource.size(); i++) {
			ShopResponse bean = mDistanceDataSource.get(i);
			double latitude = bean.getLatitude();
			double longitude = bean.getLongitude();
			GeoPoint p = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			OverlayItem item = new OverlayItem(p, bean.getName(),
					bean.getAddress());
			// Only the shop at mCurrentItem gets the red marker and the map recentres on it; after
			// a refresh mCurrentItem is 0, so the first shop is highlighted.
			if (i == mCurrentItem) {
				mOverlayItemList.add(item);
				item.setMarker(mRedDrawable);
				mOverlay.addItem(item);
				// 调整当前中心点(经纬度)
				setCenter(latitude, longitude);
			} else {
				mOverlay.addItem(item);
				mOverlayItemList.add(item);
			}
		}
		mMapView.getOverlays().add(mOverlay);
		// 执行地图刷新使生效
		mMapView.refresh();
		// A new popup overlay is created on each rebuild; showBubble and onTap rely on it
		// existing, so they need at least one completed load.
		mPopupOverlay = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * 弹出Bubble
	 * 
	 * @param shop
	 */
	private void showBubble(ShopResponse shop) {
		// 设置popupoverlay
		if (shop == null) {
			return;
		}
		GeoPoint p = new GeoPoint((int) (shop.getLatitude() * 1E6),
				(int) (shop.getLongitude() * 1E6));

		// 设置TextView
		mPopNameTv.setText(shop.getName());
		mStartPriceTv.setText(String.format("%s桶起送", shop.getStart_price()));
		mShopsendOutTimeTv.setText(String.format("%s-%s", shop.getStart_time(),
				shop.getStop_time()));
		mProductCountTv
				.setText(String.format("%s种商品", shop.getProductCount()));
		ImageLoader.getInstance().displayImage(
				"http://www.app-host.example" + shop.getLogo(), mImageView);

		// The popup draws a bitmap, not a live view, so the layout is snapshotted only after its
		// texts have been set.
		Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
		mPopupOverlay.showPopup(bitMaps, p, mDistanceHeight);
	}

	/**
	 * 清除所有Overlay
	 */
	private void removeOverlay() {
		if (mOverlay != null) {
			mOverlay.removeAll();
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is raised before the map is destroyed, so addOverlay returns early from then
		// on.
		isDestory = true;
		mMapView.destroy();
		super.onDestroy();
		stopBaiduLocate();
	}

	@Override
	protected void onResume() {
		// The map view's lifecycle calls are forwarded so that it pauses and resumes along with
		// the activity.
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
	 * Used when a refresh returns no shops or an unexpected object: the pins, the list and the
	 * bottom panel are cleared and the user is told there are no stations nearby.
	 */
	private void clearDistanceAdapter() {
		removeOverlay();
		mMapView.refresh();
		mDistanceDataSource.clear();
		mAdapter.update(mDistanceDataSource);
		findViewById(R.id.bottom_lllayut).setVisibility(View.GONE);
		ToastUtil.show(this, "您附近没有水站");
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// The pull indicator is stopped for both request codes before the response is handled.
		mListView.onRefreshComplete();
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					findViewById(R.id.bottom_lllayut)
							.setVisibility(View.VISIBLE);
					// A refresh resets the selection to the first shop before addOverlay colours
					// that shop red.
					mCurrentItem = 0;
					mAdapter.setSelected(mCurrentItem);
					mDistanceDataSource.clear();
					mDistanceDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDistanceDataSource);
					addOverlay();
				} else {
					clearDistanceAdapter();
				}
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					// A next page is appended and the whole overlay is rebuilt with the current
					// selection index kept; an empty page changes nothing.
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
		// Paging waits for a known origin and at least one loaded shop, because the id of the last
		// shop is sent as the point to continue from.
		if (mLongitude == 0.0 || mLatitude == 0.0)
			return;
		if (mDistanceDataSource.size() == 0)
			return;
		mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		// The call passes the same origin, the fixed argument 4 and the same distance as
		// onRefresh, but the last loaded shop's id in place of 0.
		mShopBiz.getLifeService(mLongitude, mLatitude, 4, mDistances,
				mDistanceDataSource.get(mDistanceDataSource.size() - 1)
						.getId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShopResponse bean = (ShopResponse) parent
				.getItemAtPosition(position);
		if (bean != null) {
			try {
				if (mPopupOverlay != null) {
					mPopupOverlay.hidePop();
				}
				// The old selection turns blue before the index moves, so the red marker moves
				// rather than multiplies.
				OverlayItem item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mBuleDrawable);
					mOverlay.updateItem(item);
				}
				
				// List positions are mapped one lower onto data and overlay indexes, so list
				// position 1 selects index 0.
				mCurrentItem = position - 1;
				item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mRedDrawable);
					mOverlay.updateItem(item);
				}
				
				mAdapter.setSelected(mCurrentItem);

				showBubble(bean);

				// 调整当前中心点(经纬度)
				setCenter(bean.getLatitude(), bean.getLongitude());
				mMapView.refresh();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without coordinates the pull spinner is simply stopped; with them the first page is
		// requested with 0 as the starting id.
		if (mLongitude == 0.0 || mLatitude == 0.0) {
			mListView.onRefreshComplete();
			return;
		}
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading_shops));
		mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mShopBiz.getLifeService(mLongitude, mLatitude, 4, mDistances, 0);
	}

	/**
	 * Opens the selected shop's details only if the shop is open. The bubble always belongs to
	 * mCurrentItem, so that index picks the shop.
	 */
	PopupClickListener popListener = new PopupClickListener() {
		@Override
		public void onClickedPopup(int index) {

			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			if (!bean.isOpen()) {
				ToastUtil.show(WaterMapActivity.this, R.string.closing_prompt);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				startIntent(WaterDetailActivity.class, bundle);
			}
		}
	};

	/**
	 * Marker overlay whose item indexes match mDistanceDataSource; a pin tap updates the shared
	 * selection, the list highlight and the bubble, just as a row click does.
	 */
	public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

		public MyOverLayItem(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		/*
		 * 更新覆盖物
		 */
		@Override
		public boolean onTap(int index) {
			// 取到OverlayItem
			OverlayItem item = getItem(index);
			// Markers are recoloured only when a different pin is tapped; tapping the selected pin
			// again just shows its bubble again.
			try {
				// 如果当前覆盖物下标和所点击的不同
				if (mCurrentItem != index) {
					if (item != null) {
						item.setMarker(mRedDrawable);
						mOverlay.updateItem(item);
					}
					// 更新上一个点击覆盖物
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
			// 更新当前覆盖物点击下标
			mCurrentItem = index;
			// 更新水站列表点击下标
			mAdapter.setSelected(mCurrentItem);
			// The shared index now points at the tapped shop, so the list, the pins and the popup
			// listener all read the same entry.
			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			mPopNameTv.setText(getItem(index).getTitle());
			mProductCountTv.setText(String.format("%s种商品",
					String.valueOf(bean.getProductCount())));
			mStartPriceTv.setText(String.format("%s桶起送",
					bean.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s",
					bean.getStart_time(), bean.getStop_time()));

			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			mPopupOverlay.showPopup(bitMaps, item.getPoint(), mDistanceHeight);
			ImageLoader.getInstance().displayImage(
					"http://www.app-host.example" + bean.getLogo(), mImageView);
			// 调整当前中心点(经纬度)
			setCenter(bean.getLatitude(), bean.getLongitude());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Tapping empty map hides the bubble; returning false leaves the tap for the map to
			// handle.
			if (mPopupOverlay != null) {
				mPopupOverlay.hidePop();
			}
			return false;
		}
	}
}
