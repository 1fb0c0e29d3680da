/*
 * Shows nearby life-service shops on a Baidu map and in a pull-to-refresh list together.
 * Coordinates come either from a "location" extra or from a one-shot Baidu location fix. Once they
 * are known, the map is centred and onRefresh requests the first page. mDistanceDataSource backs
 * both the list adapter and the map markers, in the same order. mCurrentItem is the shared
 * selection: it has the red pin, the selected adapter row and the popup bubble. Reaching the end
 * of the list requests more shops, passing the last shop's id, and rebuilds every marker from the
 * full list.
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

public class LifeMapActivity extends BaseActivity implements
		MKMapViewListener, BDLocationListener, OnHttpListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	/**
	 * A refresh response replaces the shop list, while a load-more response appends to it.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1; // 刷新请求
	private static final int HTTP_REQUEST_CODE_MORE = 2; // 加载更多请求
	private PullToRefreshListView mListView;
	private ShopListResponse shopListResponse;
	private RelativeLayout mLayout;
	private ShopMapAdapter mAdapter;

	private double mLatitude; // 纬度
	private double mLongitude; // 经度
	private UserLocation mUserLocation; // 客户位置

	private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();
	/**
	 * Passed as the distance argument of every getLifeService call.
	 */
	private int mDistances = 3000; // 范围
	private List<ShopResponse> mDistanceDataSource = new ArrayList<ShopResponse>(); // 商铺百度地图列表的数据源
	/**
	 * Baidu_Map
	 */
	private LocationClient mLocationClient = null;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverLayItem mOverlay;
	private PopupOverlay mPopupOverlay = null;
	/**
	 * Indexes both mDistanceDataSource and the overlay items, because addOverlay adds items in
	 * list order; it is reset to 0 on each fresh result.
	 */
	private int mCurrentItem = 0;
	private View mPopView;
	private TextView mPopNameTv = null;
	private TextView mProductCountTv;
	private TextView mStartPriceTv = null;
	private TextView mShopsendOutTimeTv = null;// 送出时间
	private ImageView mImageView;
	private TextView mBackBtn;
	/**
	 * Blue is the default pin; red marks the selected shop.
	 */
	private Drawable mBuleDrawable; // mapInfo设置大头针蓝色标注
	private Drawable mRedDrawable; // mapPop设置大头针红色标注
	/**
	 * Vertical offset handed to showPopup so the bubble sits above the pin.
	 */
	private int mDistanceHeight; // Bubble高度
	private ShopBiz mShopBiz;
	/**
	 * Set in onDestroy so that a late response does not add overlays to the destroyed map.
	 */
	private boolean isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState, String title) {
		MainApplication app = (MainApplication) getApplication();
		// The map manager is created and initialised once per application, before setContentView
		// inflates the layout's MapView.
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
		// Inflated without a parent and never attached; it is only drawn into a bitmap for the
		// popup.
		mPopView = LayoutInflater.from(this).inflate(R.layout.shop_map_pop,
				null);

		mLayout = (RelativeLayout) mPopView.findViewById(R.id.shopmap_pop);
		mPopNameTv = (TextView) mPopView.findViewById(R.id.name_tv);
		mStartPriceTv = (TextView) mPopView.findViewById(R.id.start_price_tv);
		mShopsendOutTimeTv = (TextView) mPopView
				.findViewById(R.id.shopsend_out_time);
		mImageView = (ImageView) mPopView.findViewById(R.id.photo_iv);
		mProductCountTv = (TextView) mPopView.findViewById(R.id.shopkind);

		// The dimension comes back in pixels and is truncated to an int.
		mDistanceHeight = (int) getResources().getDimension(R.dimen.dp_35);
		mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
		mRedDrawable = getResources().getDrawable(R.drawable.pinred);
	}

	@Override
	protected void initialize() {
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);
		// When no extras are present the location is null and the activity falls back to locating.
		mUserLocation = (UserLocation) (getIntent().getExtras() == null ? null
				: getIntent().getExtras().get("location"));
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15.0F); /* 设置缩放级别 */
		// With a location passed in, the list loads at once; otherwise onReceiveLocation triggers
		// the first refresh when a fix arrives.
		if (this.mUserLocation == null) {
			/**
			 * 初始化百度地图定位
			 */
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
			startLocate();
		} else {
			this.mLatitude = this.mUserLocation.getLatitude();
			this.mLongitude = this.mUserLocation.getLongitude();
			mBackBtn.setText(this.mUserLocation.getStreet());
			setCenter(this.mUserLocation.getLatitude(),
					this.mUserLocation.getLongitude());
			onRefresh(mListView);

		}
	}

	/**
	 * 定位开始
	 */
	private void startLocate() {
		// If the client is missing or already running, only the "is positioning" toast appears.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		} else {
			ToastUtil.show(this, R.string.is_positioning);
		}
	}

	private void stopBaiduLocate() {
		if (mLocationClient == null)
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);

		// Stopping after the first usable fix makes locating one-shot; the client reference is
		// dropped so startLocate would need a new one.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onMapMoveFinish() {

	}

	/**
	 * 地图POI点击事件
	 */
	@Override
	public void onClickMapPoi(MapPoi mapPoiInfo) {
		String title = "";
		if (mapPoiInfo != null) {
			title = mapPoiInfo.strText;
			Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
			mMapController.animateTo(mapPoiInfo.geoPt);
		}

	}

	/**
	 * 获取地图截图
	 */

	@Override
	public void onGetCurrentMap(Bitmap arg0) {

	}

	@Override
	public void onMapAnimationFinish() {

	}

	@Override
	public void onMapLoadFinish() {

	}

	/**
	 * 回调监听百度地图
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes with a zero latitude or no address are skipped, and the client keeps running until
		// a usable fix arrives.
		if (location == null || location.getLatitude() == 0
				|| location.getLatitude() == 0
				|| TextUtils.isEmpty(location.getAddrStr())) {
			return;
		}
		this.mLongitude = location.getLongitude();
		this.mLatitude = location.getLatitude();
		// Locating stops before the refresh, so later fixes do not start more requests.
		stopBaiduLocate();
		mBackBtn.setText(location.getAddrStr());
		setCenter(location.getLatitude(), location.getLongitude());
		onRefresh(mListView);

	}

	/**
	 * 设置中心
	 */
	private void setCenter(double latitude, double longitude) {
		 // Baidu GeoPoint takes integer microdegrees, e.g. 39.915 becomes 39915000; the cast
		 // truncates toward zero.
		 GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mMapController.setCenter(p);
	}

	/**
	 * 添加覆盖物
	 */
	private void addOverlay() {
		// Guards against responses that arrive after onDestroy has destroyed the map.
		if (isDestory)
			return;
		// Empties the previous overlay before a new one is built for the full current list.
		removeOverlay();
		mMapView.regMapViewListener(
				MainApplication.getInstance().mBMapManager, this);
		mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);

		/**
		 * 添加赋覆盖物
		 */
		for (int i = 0; i < mDistanceDataSource.size(); i++) {
			ShopResponse bean = mDistanceDataSource.get(i);
			double latitude = bean.getLatitude();
			double longitude = bean.getLongitude();
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			GeoPoint p = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			OverlayItem item = new OverlayItem(p, bean.getName(),
					bean.getAddress());
			// The shop at mCurrentItem gets the red pin and the map centres on it: shop 0 after a
			// refresh, the kept selection after loading more.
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
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// A new popup overlay is made on each rebuild; it stays null until the first non-empty
		// result, and showBubble and onTap depend on it.
		mPopupOverlay = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * 弹出气泡
	 */
	private void showBubble(ShopResponse shop) {
		if (shop != null) {
			GeoPoint p = new GeoPoint((int) (shop.getLatitude() * 1E6),
					(int) (shop.getLongitude() * 1E6));
			// The detached layout is filled before it is snapshotted, so the bitmap shows this
			// shop's details.
			mPopNameTv.setText(shop.getName());
			mStartPriceTv.setText(String.format("%s元起送", shop.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s",
					shop.getStart_time(), shop.getStop_time()));
			mProductCountTv.setText(String.format("%s种商品",
					shop.getProductCount()));
			ImageLoader.getInstance().displayImage(
					"http://www.shopsite.example" + shop.getLogo(), mImageView);
			// The popup displays a bitmap copy of mLayout, not the live view.
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			mPopupOverlay.showPopup(bitMaps, p, mDistanceHeight);
		}
	}

	/**
	 * 气泡点击
	 */

	PopupClickListener popListener = new PopupClickListener() {

		@Override
		public void onClickedPopup(int index) {
			// The clicked bubble is resolved through mCurrentItem, so it always refers to the
			// selected shop.
			final ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			// A closed shop only shows a prompt; open shops open a detail page.
			if (!bean.isOpen()) {
				ToastUtil.show(LifeMapActivity.this, R.string.closing_prompt);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				// Type 8 opens HourlyDetailActivity; type 4 and every other type open
				// WaterDetailActivity.
				switch (bean.getShop_type()) {
				case 4:// 水
					startIntent(WaterDetailActivity.class, bundle);
					break;
				case 8:// 钟点工
					startIntent(HourlyDetailActivity.class, bundle);
					break;
				default:// 其他类型跳到水的详情页面
					startIntent(WaterDetailActivity.class, bundle);
				}
			}
		}
	};

	/**
	 * Overlay whose item indexes match positions in mDistanceDataSource.
	 */
	public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

		public MyOverLayItem(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			try {
				// Pin colours are swapped only when the selection changes; a failed lookup is
				// logged and the selection still moves.
				if (mCurrentItem != index) { // 选中Item不一样
					if (item != null) { // 设置大头针为红色
						item.setMarker(mRedDrawable);
						mOverlay.updateItem(item);
					}
					OverlayItem mRadItem = mOverlay.getItem(mCurrentItem);
					if (mRadItem != null) { // 设置大头针为蓝色
						mRadItem.setMarker(mBuleDrawable);
						mOverlay.updateItem(mRadItem);
					}
					mMapView.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Selection, adapter highlight, bubble text and map centre all follow the tapped
			// index.
			mCurrentItem = index;
			mAdapter.setSelected(mCurrentItem);
			ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
			// The title was set from the shop name when addOverlay built the item.
			mPopNameTv.setText(getItem(index).getTitle());
			mProductCountTv.setText(String.format("%s种商品",
					String.valueOf(bean.getProductCount())));// 商品的种类
			mStartPriceTv.setText(String.format("%s元起送",
					bean.getStart_price()));
			mShopsendOutTimeTv.setText(String.format("%s-%s",
					bean.getStart_time(), bean.getStop_time()));

			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(mLayout) };
			mPopupOverlay.showPopup(bitMaps, item.getPoint(), mDistanceHeight);
			ImageLoader.getInstance().displayImage(
					"http://www.shopsite.example" + bean.getLogo(), mImageView);
			setCenter(bean.getLatitude(), bean.getLongitude());
			return true;

		}

		/**
		 * A tap on empty map space hides the bubble; returning false leaves the tap unhandled.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (mPopupOverlay != null)
				mPopupOverlay.hidePop();
			return false;
		}

	}

	/**
	 * 移除覆盖物
	 */
	private void removeOverlay() {
		if (mOverlay != null)
			mOverlay.removeAll();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the map is destroyed so that addOverlay stops touching it.
		this.isDestory = true;
		mMapView.destroy();
		super.onDestroy();
		stopBaiduLocate();

	}

	@Override
	protected void onResume() {
		// The map view is resumed, paused, saved and restored together with the activity.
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
	 * 清除适配器数据
	 */
	private void clearDistanceAdapter() {
		// Clears the markers, the list and the bottom panel, then tells the user no nearby shops
		// were found.
		removeOverlay();
		mMapView.refresh();
		mDistanceDataSource.clear();
		mAdapter.update(mDistanceDataSource);
		findViewById(R.id.bottom_lllayut).setVisibility(View.GONE);
		ToastUtil.show(LifeMapActivity.this, "您附近没有生活服务类型的商铺");
	}

	/**
	 * 请求数据响应
	 * 
	 */
	@Override
	public void onResponse(Object response, int requestCode) {
		// The pull animation stops for any response, whatever the request code.
		mListView.onRefreshComplete();
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				if (Utils.isCollectionEmpty(shopListResponse.getList())) {
					clearDistanceAdapter();
				} else {

					findViewById(R.id.bottom_lllayut).setVisibility(
							View.VISIBLE);
					// A fresh result resets the selection to the first shop; addOverlay then
					// colours it red and centres on it.
					mCurrentItem = 0;
					mAdapter.setSelected(mCurrentItem);
					mDistanceDataSource.clear();
					mDistanceDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDistanceDataSource);
					addOverlay();// 添加覆盖物
				}
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof ShopListResponse) {
				shopListResponse = (ShopListResponse) response;
				// An empty page leaves the list unchanged, and non-list payloads for load-more are
				// ignored.
				if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
					mDistanceDataSource.addAll(shopListResponse.getList());
					mAdapter.update(mDistanceDataSource);
					// Every marker is rebuilt from the grown list while the current selection is
					// kept.
					addOverlay();// 添加覆盖物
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

	/**
	 * 上滑加载更多
	 */
	@Override
	public void onLastItemVisible() {
		// Nothing loads until coordinates and a first page exist; the last shop's id is sent as
		// the paging argument.
		if (mLongitude == 0 || mLatitude == 0
				|| mDistanceDataSource.size() == 0) {
			return;
		}
		mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		mShopBiz.getLifeService(mLongitude, mLatitude,
				3, mDistances, mDistanceDataSource
						.get(mDistanceDataSource.size() - 1).getId());
	}

	/**
	 * ListView点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			try {
				if (mPopupOverlay != null) {
					mPopupOverlay.hidePop();
				}
				// The previous selection goes back to blue before the new one is marked.
				OverlayItem item = mOverlay.getItem(mCurrentItem);
				if (item != null) {
					item.setMarker(mBuleDrawable);
					mOverlay.updateItem(item);
				}
				// 列表带下拉刷新头部，位置需减一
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
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without coordinates the pull animation is simply ended.
		if (mLongitude == 0 || mLatitude == 0) {
			mListView.onRefreshComplete();
			return;
		}
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading_shops));
		mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		// The last argument is 0 here, unlike load-more, which passes the last shop's id.
		mShopBiz.getLifeService(mLongitude, mLatitude,
				3, mDistances, 0);

	}

}
