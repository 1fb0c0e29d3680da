/*
 * Shows takeaway shops near a location both as markers on a map and as a pull-to-refresh list,
 * keeping the two in step. The start point comes either from the launching intent or from a device
 * location fix, and either path stores the coordinates and calls onRefresh to request the first
 * page of shops. onResponse fills mDistanceDataSource, which both the list adapter and addOverlay
 * read, so the list row, the marker index and the data index share one numbering tracked by
 * mCurrentItem. Picking a marker or a list row recolours the pins, shows a popup bubble for that
 * shop and centres the map, and tapping the bubble opens the shop's detail page.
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
import com.landatia.hbd.biz.RestaurantBiz;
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
 * 外卖商家地图页面
 */
public class RestaurantMapActivity extends BaseActivity implements MKMapViewListener, BDLocationListener,
        OnHttpListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {
    /**
     * Request codes tag each call to the restaurant service, so onResponse can tell a fresh first
     * page from a page to append.
     */
    private final static int HTTP_REQUEST_CODE_REFRESH = 1;
    private final static int HTTP_REQUEST_CODE_MORE = 2;
    private TextView mBackBtn;
    private PullToRefreshListView mListView;
    private ShopMapAdapter mAdapter;
    private RestaurantBiz mRestaurantBiz;
    /**
     * Start point handed in through the intent extras under "location"; null means the activity
     * must locate the device itself.
     */
    private UserLocation mUserLocation;
    private ShopListResponse shopListResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState, String pageTitle) {
        // The map manager lives on the application object and is created only once; it is set up
        // before setContentView, so it already exists when the layout holding the MapView is
        // inflated.
        MainApplication app = (MainApplication) getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new MyGeneralListener());
        }
        setContentView(R.layout.shop_map);
    }

    @Override
    protected void findView() {
        // The title view doubles as the address label: initialize and onReceiveLocation write the
        // current street or address into it.
        mBackBtn = (TextView) findViewById(R.id.tvTitle);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        // The list drives paging through last-item-visible, reloading through pull-to-refresh, and
        // marker selection through item clicks.
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new ShopMapAdapter(this);
        mListView.setAdapter(mAdapter);
        // The popup layout is inflated once and its child views are refilled for each shop; it is
        // not attached to the window here, and BMapUtil renders it to a bitmap for the map popup
        // instead.
        mPopView = LayoutInflater.from(this).inflate(R.layout.shop_map_pop, null);
        mLayout = (RelativeLayout) mPopView.findViewById(R.id.shopmap_pop);
        mPopNameTv = (TextView) mPopView.findViewById(R.id.name_tv);
        mStartPriceTv = (TextView) mPopView.findViewById(R.id.start_price_tv);
        mShopsendOutTimeTv = (TextView) mPopView.findViewById(R.id.shopsend_out_time);
        mImageView = (ImageView) mPopView.findViewById(R.id.photo_iv);
        mProductCountTv = (TextView) mPopView.findViewById(R.id.shopkind);
        // Offset passed to every showPopup call to place the bubble relative to the marker point.
        mDistanceHeight = (int) getResources().getDimension(R.dimen.dp_35);
        // Blue pins mark unselected shops and the red pin marks the shop at mCurrentItem.
        mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
        mRedDrawable = getResources().getDrawable(R.drawable.pinred);
    }

    @Override
    protected void initialize() {
        mRestaurantBiz = new RestaurantBiz(this);
        mRestaurantBiz.setHttpListener(this);
        // Reads the optional start point; a missing extras bundle and a missing key both leave
        // mUserLocation null.
        mUserLocation = (UserLocation) (getIntent().getExtras() == null ? null : getIntent().getExtras().get(
                "location"));
        // Uses mMapView, so findView must already have run.
        mMapController = mMapView.getController();
        mMapController.enableClick(true);
        mMapController.setZoom(15);
        // Without a passed location, device locating starts and loading waits for
        // onReceiveLocation; otherwise the given coordinates are stored and shops load at once.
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
     * Starts the location client only when one exists and is not yet running; a call while it is
     * already running just shows a toast that positioning is in progress.
     */
    private void startLocate() {
        if (null != mLocationClient && !mLocationClient.isStarted()) {
            mLocationClient.start();
            mLocationClient.requestLocation();
        } else {
            ToastUtil.show(this, R.string.is_positioning);
        }
    }

    /**
     * If no client exists, one is created first; only a started client is stopped and cleared, so
     * a client that was never started stays assigned.
     */
    private void stopBaiduLocate() {
        if (mLocationClient == null) {
            mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        }
        if ((mLocationClient != null) && (mLocationClient.isStarted())) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * Every item built in addOverlay is appended here as well as to the overlay.
     */
    private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();
    private LocationClient mLocationClient = null;
    private MapView mMapView = null;
    private MapController mMapController = null;
    private Drawable mBuleDrawable, mRedDrawable;
    private PopupOverlay mPopupOverlay = null;
    private MyOverLayItem mOverlay;
    /**
     * This index is shared by the data list, the adapter selection and the overlay items, and it
     * is reset to 0 on each refresh.
     */
    private int mCurrentItem = 0; // 当前选中的item
    private View mPopView;
    private RelativeLayout mLayout;
    private TextView mPopNameTv = null;
    private TextView mStartPriceTv = null;
    private TextView mShopsendOutTimeTv = null;
    private ImageView mImageView;
    private TextView mProductCountTv;

    /**
     * 地图移动完成时回调
     */
    @Override
    public void onMapMoveFinish() {
    }

    /**
     * Shows the tapped map point's name in a toast and pans the map to it; a null point is
     * ignored.
     */
    @Override
    public void onClickMapPoi(MapPoi mapPoiInfo) {
        if (mapPoiInfo != null) {
            String title = "";
            title = mapPoiInfo.strText;
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
            mMapController.animateTo(mapPoiInfo.geoPt);
        }
    }

    /**
     * 获取地图截图时回调
     */
    @Override
    public void onGetCurrentMap(Bitmap b) {
    }

    /**
     * 地图动画加载完成时回调
     */
    @Override
    public void onMapAnimationFinish() {
    }

    /**
     * 地图加载完成时回调
     */
    @Override
    public void onMapLoadFinish() {
    }

    /**
     * Current search point; a value of 0 in either coordinate counts as not yet located, which
     * blocks both onRefresh and onLastItemVisible.
     */
    private double mLongitude;
    private double mLatitude;

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Fixes with a zero coordinate or no address text are ignored and the client keeps
        // running, so the first complete fix is the one used.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0
                && !TextUtils.isEmpty(location.getAddrStr())) {
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            // The client is stopped before refreshing so that later fixes do not trigger repeated
            // loads.
            stopBaiduLocate();
            mBackBtn.setText(location.getAddrStr());
            setCenter(location.getLatitude(), location.getLongitude());
            onRefresh(mListView);
        }
    }

    /**
     * Scales degrees to the integer micro-degree form GeoPoint takes, truncating toward zero; for
     * example, latitude 39.915 becomes 39915000.
     */
    private void setCenter(double latitude, double longitude) {
        GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        mMapController.setCenter(p);
    }

    /**
     * Rebuilds the markers from the whole of mDistanceDataSource: the item at mCurrentItem gets
     * the red pin and the map is centred on it, and the rest keep the blue default. It does
     * nothing after onDestroy, because it is called from onResponse, which can run after the map
     * view is destroyed.
     */
    private void addOverlay() {
        if (!isDestory) {
            removeOverlay();
            // Registers this activity for map callbacks with the shared map manager.
            mMapView.regMapViewListener(MainApplication.getInstance().mBMapManager, this);
            mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);
            for (int i = 0; i < mDistanceDataSource.size(); i++) {
                ShopResponse bean = mDistanceDataSource.get(i);
                double latitude = bean.getLatitude();
                double longitude = bean.getLongitude();
                GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                OverlayItem item = new OverlayItem(p, bean.getName(), bean.getAddress());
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

            // A new popup overlay is created on each rebuild; marker taps and list clicks show the
            // shop bubble through it, and popListener handles taps on the bubble.
            mPopupOverlay = new PopupOverlay(mMapView, popListener);
        }
    }

    /**
     * Marker overlay whose tap handling keeps the marker colours, the adapter selection and the
     * popup in step with mCurrentItem.
     */
    public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

        public MyOverLayItem(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        /**
         * Swaps the red and blue pins when the selection changes, records the index, fills the
         * popup views from the matching shop, shows the popup at the marker and centres the map.
         * It relies on the overlay index equalling the data index, which holds because addOverlay
         * adds one item per shop, in order.
         */
        @Override
        public boolean onTap(int index) {
            OverlayItem item = getItem(index);
            // Errors while recolouring markers are caught and printed, so the popup still shows.
            try {
                if (mCurrentItem != index) {
                    if (item != null) {
                        item.setMarker(mRedDrawable);
                        mOverlay.updateItem(item);
                    }
                    OverlayItem previousItem = mOverlay.getItem(mCurrentItem);
                    if (previousItem != null) {
                        previousItem.setMarker(mBuleDrawable);
                        mOverlay.updateItem(previousItem);
                    }
                    mMapView.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurrentItem = index;
            mAdapter.setSelected(mCurrentItem);

            ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
            mPopNameTv.setText(getItem(index).getTitle());
            mProductCountTv.setText(String.format("%s种商品", String.valueOf(bean.getProductCount())));
            mStartPriceTv.setText(String.format("%s元起送", bean.getStart_price()));
            mShopsendOutTimeTv.setText(String.format("%s-%s", bean.getStart_time(), bean.getStop_time()));
            // The bitmap is taken after the texts are set, and the logo load starts only after
            // that.
            Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(mLayout)};
            mPopupOverlay.showPopup(bitMaps, item.getPoint(), mDistanceHeight);
            ImageLoader.getInstance().displayImage("http://www.shop-images.example" + bean.getLogo(), mImageView);
            setCenter(bean.getLatitude(), bean.getLongitude());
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
     * Fills the popup from the given shop rather than from an overlay item, for list clicks; a
     * null shop does nothing. Needs mPopupOverlay, which addOverlay creates.
     */
    private void showBubble(ShopResponse shop) {
        if (shop != null) {
            GeoPoint p = new GeoPoint((int) (shop.getLatitude() * 1E6), (int) (shop.getLongitude() * 1E6));
            mPopNameTv.setText(shop.getName());
            mStartPriceTv.setText(String.format("%s元起送", shop.getStart_price()));
            mShopsendOutTimeTv.setText(String.format("%s-%s", shop.getStart_time(), shop.getStop_time()));
            mProductCountTv.setText(String.format("%s种商品", shop.getProductCount()));
            ImageLoader.getInstance().displayImage("http://www.shop-images.example" + shop.getLogo(), mImageView);
            Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(mLayout)};
            mPopupOverlay.showPopup(bitMaps, p, mDistanceHeight);
        }
    }

    /**
     * Empties the current overlay's items; the next addOverlay builds a fresh overlay.
     */
    private void removeOverlay() {
        if (mOverlay != null) {
            mOverlay.removeAll();
        }
    }

    private int mDistanceHeight;
    /**
     * A tap on the popup acts on the shop at mCurrentItem: a closed shop, or one whose pos_state
     * is false, gets a toast; otherwise the shop is passed as a serializable under "data" to the
     * detail page.
     */
    PopupClickListener popListener = new PopupClickListener() {

        @Override
        public void onClickedPopup(int index) {
            ShopResponse bean = mDistanceDataSource.get(mCurrentItem);
            if (!bean.isOpen()) {
                ToastUtil.show(RestaurantMapActivity.this, R.string.closing_prompt);
            } else if (!bean.isPos_state()) {
                ToastUtil.show(RestaurantMapActivity.this, R.string.faild_network_change);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                startIntent(RestaurantDetailActivity.class, bundle);
            }
        }
    };
    /**
     * Set in onDestroy so that late callbacks skip addOverlay.
     */
    private boolean isDestory = false;

    @Override
    protected void onDestroy() {
        isDestory = true;
        mMapView.destroy();
        super.onDestroy();
        stopBaiduLocate();
    }

    @Override
    protected void onResume() {
        // The MapView receives each resume, pause, save and restore call alongside the activity.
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
     * Distance value passed with every shop request.
     */
    private int mDistances = 3000;
    private List<ShopResponse> mDistanceDataSource = new ArrayList<ShopResponse>();

    /**
     * Resets to the empty state: hides the bottom panel, clears the markers and the list, and
     * shows a toast that no takeaway shops are nearby.
     */
    private void clearDistanceAdapter() {
        this.findViewById(R.id.bottom_lllayut).setVisibility(View.GONE);
        removeOverlay();
        mMapView.refresh();
        mDistanceDataSource.clear();
        mAdapter.update(mDistanceDataSource);
        ToastUtil.show(this, "您附近没有外卖");
    }

    /**
     * Every response first ends the pull-to-refresh spinner. A refresh replaces the data and
     * resets the selection to the first shop before rebuilding the markers, and an empty list or a
     * response of another type clears everything. A load-more appends and rebuilds, and it ignores
     * an empty or other-typed response, which leaves the current data in place.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        mListView.onRefreshComplete();
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                if (response instanceof ShopListResponse) {
                    shopListResponse = (ShopListResponse) response;
                    if (Utils.isCollectionEmpty(shopListResponse.getList())) {
                        clearDistanceAdapter();
                    } else {
                        this.findViewById(R.id.bottom_lllayut).setVisibility(View.VISIBLE);
                        // The selection is reset before addOverlay, so the first shop gets the red
                        // pin and the map centres on it.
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

    /**
     * Ends the spinner and shows the service's message; the current data stays.
     */
    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }

    /**
     * Loads the next page when the last row shows, passing the last loaded shop's id where
     * onRefresh passes 0; nothing is sent before a location exists or while the list is empty.
     */
    @Override
    public void onLastItemVisible() {
        if (mLongitude != 0 && mLatitude != 0 && mDistanceDataSource.size() != 0) {
            mRestaurantBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            mRestaurantBiz.getRestaurants(mLongitude, mLatitude, 2, mDistances, mDistanceDataSource.get(mDistanceDataSource.size() - 1).getId(), 1);
        }
    }

    /**
     * Hides the popup, turns the old pin blue and the new one red, updates the adapter, shows the
     * bubble and centres the map. List positions run one ahead of data indices, so position 3
     * selects shop index 2. Any exception is swallowed and the selection may stay partly updated.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        if (bean != null) {
            try {
                if (mPopupOverlay != null) {
                    mPopupOverlay.hidePop();
                }
                OverlayItem item;
                item = mOverlay.getItem(mCurrentItem);
                if (item != null) {
                    item.setMarker(mBuleDrawable);
                    mOverlay.updateItem(item);
                }
                // 设置当前选中的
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

    /**
     * Requests the first page, with last id 0, once a location exists; without one it just ends
     * the spinner so the list does not stay in the refreshing state.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mLongitude != 0 && mLatitude != 0) {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_shops));
            mRestaurantBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            mRestaurantBiz.getRestaurants(mLongitude, mLatitude, 2, mDistances, 0, 1);
        } else {
            mListView.onRefreshComplete();
        }
    }
}
