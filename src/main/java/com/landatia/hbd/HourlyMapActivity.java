/*
 * Shows nearby shops both on a map and in a pull-to-refresh list, keeping the two in step through
 * one selected index. The start point is either a UserLocation passed in the intent extras under
 * "location" or, when none is given, a single device fix from the location client. Either way the
 * map is centered and a refresh request goes out through ShopBiz. Responses replace or extend
 * mDistanceDataSource, which feeds both the list adapter and a rebuilt marker overlay where the
 * selected shop has a red pin and the rest are blue. Tapping a pin or a list row moves the red pin
 * and fills a popup bubble rendered from an inflated view, and tapping the bubble opens the detail
 * screen for the selected shop.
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
 * @Description: 获得百度地图的小时报第二个界面
 */
public class HourlyMapActivity extends BaseActivity implements MKMapViewListener,
        BDLocationListener, OnHttpListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    /**
     * Set only from the intent extras; when it is null the screen falls back to locating the
     * device.
     */
    private UserLocation mUserLocation;

    private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();

    // 默认初始距离
    private int mDistances = 3000;
    /**
     * Vertical offset in pixels, read from the dp_35 dimension and passed to showPopup so the
     * bubble is drawn above the pin instead of over it.
     */
    private int mDistanceHeight;

    /**
     * The one list behind both the adapter and the overlay: the i-th shop here becomes the i-th
     * overlay item, which is why mCurrentItem can index both.
     */
    private List<ShopResponse> mDistanceDataSource = new ArrayList<ShopResponse>();

    private ShopListResponse shopListResponse;
    // 定位相关
    private LocationClient mLocationClient = null;
    private MapView mMapView = null;

    // 控制地图
    private MapController mMapController = null;
    // MapView的泡泡
    private PopupOverlay mPopupOverlay = null;

    private TextView mBackBtn;

    /**
     * Index of the selected shop in mDistanceDataSource and mOverlay. It is reset to 0 on each
     * refresh, and list positions are one higher because of the header row.
     */
    private int mCurrentItem = 0;

    /**
     * Blue marks unselected pins, red marks the selected one.
     */
    private Drawable mBuleDrawable;
    private Drawable mRedDrawable;

    private MyOverLayItem mOverlay;
    private ImageView mImageView;
    private TextView mPopNameTv = null;
    private TextView mStartPriceTv = null;
    private TextView mShopsendOutTimeTv = null;
    private TextView mProductCountTv;
    private ShopMapAdapter mAdapter;

    /**
     * Root of the popup layout. It is drawn to a bitmap each time the bubble is shown, so its text
     * fields must be set before that snapshot.
     */
    private RelativeLayout mLayout;

    private View mPopView;

    private PullToRefreshListView mListView;

    private ShopBiz mShopBiz;

    /**
     * Tags passed to addRequestCode so onResponse can tell a fresh first page from an appended
     * page.
     */
    private final static int HTTP_REQUEST_CODE_REFRESH = 1;
    private final static int HTTP_REQUEST_CODE_MORE = 2;
    /**
     * Set in onDestroy so that a response arriving after teardown does not build overlays on the
     * destroyed MapView.
     */
    private boolean isDestory = false;

    PopupClickListener popListener = new PopupClickListener() {

        @Override
        public void onClickedPopup(int index) {

            // Reads the shop at mCurrentItem, so the bubble always opens the most recently
            // selected shop, passed to the detail screen under the key "data".
            ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            startIntent(HourlyDetailActivity.class, bundle);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState, String msg) {
        // 先初始化地图管理器,再setContentView
        MainApplication app = (MainApplication) this.getApplication();
        // The manager is kept on the application object, so it is created and initialized once and
        // reused by later map screens.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            app.mBMapManager.init(new MyGeneralListener());
        }
        setContentView(R.layout.shop_map);

    }

    @Override
    protected void findView() {
        // 顶部文部名称
        mBackBtn = ((TextView) findViewById(R.id.tvTitle));
        mMapView = (MapView) findViewById(R.id.bmapView);

        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new ShopMapAdapter(HourlyMapActivity.this);
        mListView.setAdapter(mAdapter);

        // Inflated without a parent and never attached to the window; it serves only as the source
        // of the bubble bitmap.
        mPopView = LayoutInflater.from(this).inflate(R.layout.shop_map_pop,
                null);

        mLayout = (RelativeLayout) mPopView.findViewById(R.id.shopmap_pop);
        mPopNameTv = (TextView) mPopView.findViewById(R.id.name_tv);
        mStartPriceTv = (TextView) mPopView.findViewById(R.id.start_price_tv);
        mShopsendOutTimeTv = (TextView) mPopView
                .findViewById(R.id.shopsend_out_time);
        mImageView = (ImageView) mPopView.findViewById(R.id.photo_iv);
        mProductCountTv = (TextView) mPopView.findViewById(R.id.shopkind);
        mDistanceHeight = (int) getResources().getDimension(
                R.dimen.dp_35);
        mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
        mRedDrawable = getResources().getDrawable(R.drawable.pinred);
    }

    @Override
    protected void initialize() {

        // ShopBiz reports back to this activity through onResponse and onFailure.
        mShopBiz = new ShopBiz(HourlyMapActivity.this);
        mShopBiz.setHttpListener(this);

        // 获得传过来的参数
        mUserLocation = (UserLocation) ((getIntent().getExtras() == null) ? null
                : getIntent().getExtras().get("location"));

        // 地图控制
        mMapController = mMapView.getController();
        // 启用点击
        mMapController.enableClick(true);
        // 设置地图默认缩放
        mMapController.setZoom(15f);// 缩放级别

        // 如果是定位，展示定位数据，如果不是定位， 展示传来的位置信息，并不展示定位信息
        if (mUserLocation == null) {

            // With no location passed in, the client is set up with this activity as its listener.
            // onReceiveLocation later centers the map and triggers the first load.
            mLocationClient = BaiduCommon.initBaiduLocate(
                    HourlyMapActivity.this, this);
            startLocate();

        } else {
            // The coordinates are copied into the fields because onRefresh and onLastItemVisible
            // send requests only when both are non-zero.
            mLatitude = mUserLocation.getLatitude();
            mLongitude = mUserLocation.getLongitude();
            mBackBtn.setText(mUserLocation.getStreet());

            setCenter(mUserLocation.getLatitude(), mUserLocation.getLongitude());

            // Called directly with the list view to load the first page without a pull gesture.
            onRefresh(mListView);
        }

    }

    private void startLocate() {

        // The client is started only when it exists and is not yet running. Otherwise, including
        // after stopBaiduLocate has cleared it, the "positioning" toast is shown instead.
        if ((mLocationClient != null) && !mLocationClient.isStarted()) {
            if (mLocationClient != null) {
                mLocationClient.start();
                mLocationClient.requestLocation();

            }
        } else {
            ToastUtil.show(this, R.string.is_positioning);
        }

    }

    /**
     * 停止定位
     */
    private void stopBaiduLocate() {
        // Stopping also drops the reference, so the client serves a single fix; a later
        // startLocate finds it null.
        if ((mLocationClient != null) && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onMapMoveFinish() {

    }

    @Override
    public void onClickMapPoi(MapPoi mapPoiInfo) {

        // Tapping a built-in map point of interest shows its name as a toast and pans the map to
        // it; shop pins are handled by MyOverLayItem instead.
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

    private double mLongitude;
    private double mLatitude;

    @Override
    public void onReceiveLocation(BDLocation location) {

        // 非空判断，防止定位失败后闪退
        if ((location != null)
                && ((location.getLatitude() != 0.0) && (location.getLatitude() != 0.0)
                && !TextUtils.isEmpty(location.getAddrStr()))) {
            // A fix is used only when it is non-null, has a non-zero latitude and has a non-empty
            // address; otherwise it is ignored and the client keeps running. The first accepted
            // fix stops the client, so later fixes do not reload the list.
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            stopBaiduLocate();

            mBackBtn.setText(location.getAddrStr());
            setCenter(location.getLatitude(), location.getLongitude());
            onRefresh(mListView);

        }

    }

    private void setCenter(double latitude, double longitude) {
        // GeoPoint takes integer microdegrees, so latitude 31.2304 becomes 31230400; the cast
        // truncates toward zero.
        GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        mMapController.setCenter(p);
    }

    /**
     * 添加覆盖物
     */
    private void addOverlay() {

        // Responses can arrive after onDestroy, and building overlays at that point would touch
        // the destroyed MapView.
        if (isDestory) {
            return;
        }

        // Clears the previous overlay's items before a new overlay is made, so a reload does not
        // leave the old pins on it.
        removeOverlay();
        // 给MapView注册地图触摸事件的监听者
        mMapView.regMapViewListener(
                MainApplication.getInstance().mBMapManager, this);

        // Blue is the default marker for every item; only the item at mCurrentItem is switched to
        // red below.
        mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);

        for (int i = 0; i < mDistanceDataSource.size(); i++) {

            ShopResponse bean = mDistanceDataSource.get(i);
            double latitude = bean.getLatitude();
            double longitude = bean.getLongitude();
            GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
            OverlayItem item = new OverlayItem(p, bean.getName(),
                    bean.getAddress());

            // After a refresh mCurrentItem is 0, so the first shop turns red and the map recenters
            // on it. After paging, the earlier selection keeps the red pin and the map centers on
            // it again.
            if (i == mCurrentItem) {
                // 记录覆盖物
                mOverlayItemList.add(item);
                item.setMarker(mRedDrawable);
                mOverlay.addItem(item);

                setCenter(latitude, longitude);// 移动到当前选中的位置
            } else {
                // 记录覆盖物
                mOverlay.addItem(item);
                mOverlayItemList.add(item);
            }
        }
        // 保存覆盖物到List<Overlay>
        mMapView.getOverlays().add(mOverlay);
        mMapView.refresh();

        // The popup overlay is created only here, so showBubble and onTap depend on at least one
        // successful load having built it.
        mPopupOverlay = new PopupOverlay(mMapView, popListener);

    }

    private void showBubble(ShopResponse shop) {

        if (shop != null) {

            // The bubble is a snapshot: the text fields are filled first, then mLayout is drawn to
            // a bitmap and shown at the shop's point.
            GeoPoint p = new GeoPoint((int) (shop.getLatitude() * 1E6), (int) (shop.getLongitude() * 1E6));

            mPopNameTv.setText(shop.getName());
            mStartPriceTv.setText(String.format("%s元起送",
                    shop.getStart_price()));
            mShopsendOutTimeTv.setText(String.format("%s-%s",
                    shop.getStart_time(), shop.getStop_time()));
            mProductCountTv.setText(String.format("%s种商品",
                    shop.getProductCount()));

            ImageLoader.getInstance().displayImage(
                    "http://www.shopmap.example" + shop.getLogo(), mImageView);

            Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(mLayout)};

            mPopupOverlay.showPopup(bitMaps, p, mDistanceHeight);
        }

    }

    /**
     * 清除覆盖物
     */
    private void removeOverlay() {
        // Does nothing before the first overlay exists.
        if (mOverlay != null) {
            mOverlay.removeAll();
        }
    }

    @Override
    protected void onDestroy() {

        isDestory = true;
        mMapView.destroy();
        super.onDestroy();

        stopBaiduLocate();
    }

    /**
     * Each lifecycle callback below forwards to the MapView so it can pause, resume, save and
     * restore its own state together with the activity.
     */
    @Override
    protected void onResume() {
        // 对mapview 进行回复
        mMapView.onResume();
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存mapview状态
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
     * 清空服务类型的店铺列表
     */
    private void clearDistanceAdapter() {
        // Used both for an empty result and for a refresh response that is not a ShopListResponse.
        // It empties the list and the pins, hides the bottom panel and shows a toast saying no
        // nearby life-service shops were found.
        removeOverlay();
        mMapView.refresh();
        mDistanceDataSource.clear();
        mAdapter.update(mDistanceDataSource);
        findViewById(R.id.bottom_lllayut).setVisibility(View.GONE);

        ToastUtil.show(this, "您附近没有生活服务类型的商铺");


    }

    @Override
    public void onResponse(Object response, int requestCode) {

        // Stops the pull-to-refresh indicator first, for every request code, including unknown
        // ones.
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
                        // The selection resets to the first shop before the adapter and overlay
                        // are rebuilt, so addOverlay turns it red and centers on it.
                        mCurrentItem = 0;
                        mAdapter.setSelected(mCurrentItem);
                        mDistanceDataSource.clear();
                        mDistanceDataSource.addAll(shopListResponse.getList());
                        mAdapter.update(mDistanceDataSource);
                        addOverlay();
                    }
                } else {
                    clearDistanceAdapter();
                }

                break;

            case HTTP_REQUEST_CODE_MORE:

                if (response instanceof ShopListResponse) {
                    shopListResponse = (ShopListResponse) response;

                    // An empty page changes nothing. A response that is not a list is ignored
                    // here, unlike in the refresh case, so the loaded shops stay.
                    if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
                        mDistanceDataSource.addAll(shopListResponse.getList());
                        mAdapter.update(mDistanceDataSource);
                        addOverlay();
                    }
                }

                break;

            default:
                break;

        }

    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Ends the refresh indicator and shows the server message, leaving the current list and
        // pins unchanged.
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onLastItemVisible() {

        // Paging needs a known position and at least one loaded shop. The last shop's id is sent
        // as the cursor, where a refresh sends 0: with shops whose ids are 5, 9 and 12 loaded, the
        // next request sends 12.
        if ((mLongitude != 0.0) && (mLatitude != 0.0)
                && mDistanceDataSource.size() != 0) {
            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            mShopBiz.getLifeService(mLongitude, mLatitude, 8, mDistances,
                    mDistanceDataSource.get(mDistanceDataSource.size() - 1)
                            .getId());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The list position counts the pull-to-refresh header, so tapping position 3 selects shop
        // index 2 in both the adapter and the overlay.
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        // 取消popwindow
        if (bean != null) {
            try {
                // Hides the old bubble before the new one is drawn; the overlay is still null if
                // no load has finished.
                if (mPopupOverlay != null) {
                    mPopupOverlay.hidePop();
                }

                // 还原上次覆盖图标
                OverlayItem item = mOverlay.getItem(mCurrentItem);
                if (item != null) {
                    item.setMarker(mBuleDrawable);
                    mOverlay.updateItem(item);
                }

                // 更新当前覆盖图标，注意，listview由于有header，因此必须得减1
                mCurrentItem = position - 1;

                // The previous pin was set back to blue above, so at most one pin is red after
                // this step.
                item = mOverlay.getItem(mCurrentItem);
                if (item != null) {
                    item.setMarker(mRedDrawable);
                    mOverlay.updateItem(item);
                }

                // The adapter highlights the same index, which keeps the list selection and the
                // map selection in step.
                mAdapter.setSelected(mCurrentItem);

                showBubble(bean);
                setCenter(bean.getLatitude(), bean.getLongitude());

                mMapView.refresh();
            } catch (Exception e) {

            }

        }

    }

    // ---------------------------自定义地图覆盖------------------------
    public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

        /**
         * Every item added without its own marker uses the drawable given here, which is the blue
         * pin.
         */
        public MyOverLayItem(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
        }

        // 点击事件
        @Override
        public boolean onTap(int i) {
            // Index i is the overlay index, which matches mDistanceDataSource because addOverlay
            // adds items in list order. Tapping the pin that is already selected skips the marker
            // swap but still refreshes the bubble, the selection and the center. For example, with
            // shop 0 selected, tapping pin 2 turns pin 2 red and pin 0 blue, then sets
            // mCurrentItem to 2.
            OverlayItem item = getItem(i);
            try {
                // 如果当前是同一个覆盖物则不操作
                if (mCurrentItem != i) {
                    // 更新当前覆盖图标
                    if (item != null) {
                        item.setMarker(mRedDrawable);
                        mOverlay.updateItem(item);
                    }

                    // 还原上次覆盖图标
                    OverlayItem mRadItem = mOverlay
                            .getItem(mCurrentItem);
                    if (mRadItem != null) {
                        mRadItem.setMarker(mBuleDrawable);
                        mOverlay.updateItem(mRadItem);
                    }
                    // 刷新
                    mMapView.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurrentItem = i;
            mAdapter.setSelected(mCurrentItem);

            ShopResponse bean = mDistanceDataSource.get(mCurrentItem);

            // 此处修改popwindow的标题，点击覆盖物会替换掉
            mPopNameTv.setText(getItem(i).getTitle());
            // The bubble labels set here use a service-type count and their own price wording,
            // which differ from the strings set in showBubble.
            mProductCountTv.setText(String.format("%s种服务类型", bean.getProductCount()));
            mStartPriceTv.setText(String.format("%s元起",bean.getStart_price()));
            mShopsendOutTimeTv.setText(bean.getStart_time()
                    + "-" + bean.getStop_time());

            Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(mLayout)};

            // The bubble is anchored at the tapped item's point and raised by mDistanceHeight.
            mPopupOverlay.showPopup(bitMaps, item.getPoint(), mDistanceHeight);

            ImageLoader.getInstance().displayImage(
                    "http://www.shopmap.example" + bean.getLogo(), mImageView);

            setCenter(bean.getLatitude(), bean.getLongitude());
            return true;
        }

        // 点击事件，PopupOverlay类用来管理泡泡
        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {

            // A tap on the map outside any pin hides the bubble, and returning false reports the
            // tap as not consumed.
            if (mPopupOverlay != null) {
                mPopupOverlay.hidePop();
            }
            return false;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Without a position, no request is sent and the spinner closes at once. With a position,
        // the first page is requested with cursor 0 and radius mDistances, which is 3000 by
        // default.
        if ((mLongitude != 0.0) && (mLatitude != 0.0)) {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                    getString(R.string.loading_shops));

            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            mShopBiz.getLifeService(mLongitude, mLatitude, 8, mDistances, 0);
        } else {

            mListView.onRefreshComplete();
        }
    }
}
