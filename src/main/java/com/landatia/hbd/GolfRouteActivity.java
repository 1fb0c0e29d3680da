/*
 * Shows a driving route on a map from the device's current position to a shop passed in through
 * the "data" intent extra. The shop becomes entry 0 of mDistanceDataSource. The first location fix
 * with nonzero coordinates and an address becomes entry 1, and that fix also stops locating. Both
 * entries are then drawn as pins: the selected one is red, the other blue, and tapping a pin swaps
 * the colours and recentres the map. A driving search then runs from entry 1 to entry 0, and its
 * first route is drawn in mSearchListener. The MapView's lifecycle calls are forwarded from the
 * matching activity callbacks.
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

/**
 * 
 * 类名称：GolfRouteActivity
 * 类描述：用于显示地址导航线路
 */
public class GolfRouteActivity extends BaseActivity implements MKMapViewListener, BDLocationListener {

    private TextView mBackBtn;
    private MainApplication app;
    /**
     * Becomes null once locating stops, so a later startLocate shows the "positioning" toast
     * instead of restarting.
     */
    private LocationClient mLocationClient = null;
    private MapView mMapView = null;
    private MapController mMapController = null;
    private PopupOverlay mPopupOverlay = null;
    private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();
    private Drawable mBuleDrawable;
    private Drawable mRedDrawable;
    private MyOverLayItem mOverlay;
    /**
     * Index 0 holds the destination shop and index 1 the current position. Pin indices in mOverlay
     * follow this same order, which lets onTap look up the bean by tap index.
     */
    private List<DestineShopInfo> mDistanceDataSource = new ArrayList<DestineShopInfo>();
    private MKSearch mMKSearch;
    /**
     * Coordinates of the accepted location fix, in degrees; they stay 0 until a fix passes the
     * checks in onReceiveLocation.
     */
    private double mLongitude, mLatitude;
    /**
     * City of the location fix; it is passed to the driving search as the city of both the start
     * and the end node.
     */
    private String mStartCity;
    // 选中模型在数据源中的索引
    private int mCurrentItem = 0;
    private RouteOverlay routeOverlay;
    /**
     * Set first in onDestroy so that addOverlay does nothing once the map view has been destroyed.
     */
    private boolean isDestory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        // The shared BMapManager is created and initialized here, before setContentView, so the
        // manager already exists when the layout's map view is built.
        app = (MainApplication) this.getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new MyGeneralListener());
        }
        setContentView(R.layout.destine_route_map);
    }

    @Override
    protected void findView() {
        mBackBtn = (TextView) findViewById(R.id.tvTitle);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBuleDrawable = getResources().getDrawable(R.drawable.pinblue);
        mRedDrawable = getResources().getDrawable(R.drawable.pinred);
    }

    @Override
    protected void initialize() {

        // The search is bound to mSearchListener, so the driving route result arrives
        // asynchronously in onGetDrivingRouteResult.
        mMKSearch = new MKSearch();
        mMKSearch.init(app.mBMapManager, mSearchListener);

        mMapController = mMapView.getController();
        mMapController.enableClick(true);
        mMapController.setZoom(15);

        // Without a "data" extra there is no destination, so the activity closes. Otherwise the
        // shop is stored at index 0 before locating starts, so it is in place when the fix adds
        // index 1.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null && mBundle.containsKey("data")) {
            DestineShopInfo bean = (DestineShopInfo) mBundle.getSerializable("data");
            mBackBtn.setText(bean.getName());

            mDistanceDataSource.add(bean);

            mLocationClient = BaiduCommon.initBaiduLocate(GolfRouteActivity.this, this);
            startLocate();
        } else {
            finish();
        }
    }

    private void startLocate() {
        // Starts only a client that exists and is not yet running. In every other case, including
        // a null client after stopBaiduLocate, it shows the "is positioning" toast instead.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
            mLocationClient.requestLocation();
        } else {
            ToastUtil.show(GolfRouteActivity.this, R.string.is_positioning);
        }
    }

    /**
     * 停止定位
     */
    private void stopBaiduLocate() {
        // Clearing the field after stopping means onDestroy's second call finds nothing to stop.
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
        // Shows the tapped point's name and pans the map to it; a null POI does nothing.
        if (mapPoiInfo != null) {
            title = mapPoiInfo.strText;
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
            mMapController.animateTo(mapPoiInfo.geoPt);
        }
    }

    @Override
    public void onGetCurrentMap(Bitmap bitmap) {
    }

    @Override
    public void onMapAnimationFinish() {
    }

    @Override
    public void onMapLoadFinish() {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // Fixes with a zero latitude or longitude, or with no address, are ignored and
            // locating keeps running. The first fix that passes stops the client, so the route is
            // computed only once.
            if (location.getLatitude() != 0 && location.getLongitude() != 0 && !TextUtils.isEmpty(location.getAddrStr())) {
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
                stopBaiduLocate();
                mStartCity = location.getCity();
                setCenter(location.getLatitude(), location.getLongitude());

                // 当前之前系统的位置点Icon
                DestineShopInfo mySelfBean = new DestineShopInfo();
                mySelfBean.setAddress(location.getAddrStr());
                mySelfBean.setName(location.getCity());
                mySelfBean.setLongitude(mLongitude);
                mySelfBean.setLatitude(mLatitude);
                // Added after the destination, so this entry is index 1: blue while mCurrentItem
                // stays 0, and the route start in startSearchRount.
                mDistanceDataSource.add(mySelfBean);

                // 将bean转化为OverlayItem
                addOverlay();

                startSearchRount();
            }
        }
    }

    /**
     * Builds the start node from index 1 and the end node from index 0, so it must run only after
     * onReceiveLocation has added index 1. Degrees are turned into integer microdegrees by
     * multiplying by 1e6 and truncating; for example, 31.2304567 gives 31230456.
     */
    private void startSearchRount() {
        MKPlanNode stNode = new MKPlanNode();
        GeoPoint p = new GeoPoint((int) (mDistanceDataSource.get(1).getLatitude() * 1e6), (int) (mDistanceDataSource
                .get(1).getLongitude() * 1e6));
        stNode.pt = p;

        MKPlanNode enNode = new MKPlanNode();
        GeoPoint p1 = new GeoPoint((int) (mDistanceDataSource.get(0).getLatitude() * 1e6),
                (int) (mDistanceDataSource.get(0).getLongitude() * 1e6));
        enNode.pt = p1;
        mMKSearch.drivingSearch(mStartCity, stNode, mStartCity, enNode);
    }

    private void setCenter(double latitude, double longitude) {
        // Uses the same degrees-to-microdegrees conversion as the route nodes; the int cast
        // truncates toward zero.
        GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        mMapController.setCenter(p);
    }

    /**
     * Empties any previous overlay, then builds a new one with blue as the default pin. The entry
     * at mCurrentItem gets the red pin and the map is centred on it. With the initial mCurrentItem
     * of 0, the destination is red and centred.
     */
    private void addOverlay() {
        if (!isDestory) {
            removeOverlay();

            mMapView.regMapViewListener(MainApplication.getInstance().mBMapManager, this);
            mOverlay = new MyOverLayItem(mBuleDrawable, mMapView);
            for (int i = 0; i < mDistanceDataSource.size(); i++) {
                DestineShopInfo bean = (DestineShopInfo) mDistanceDataSource.get(i);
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
            mMapView.getOverlays().add(mOverlay);// 添加ItemizedOverlay实例到mMapView
            mMapView.refresh(); // 刷新地图
        }
    }

    private void removeOverlay() {
        // 同一个ItemizedOverlay只有一个存在的实例，存在则清空
        if (mOverlay != null) {
            mOverlay.removeAll();
        }
    }

    /**
     * Pin overlay whose tap handler moves the red "selected" marker to the tapped pin.
     */
    public class MyOverLayItem extends ItemizedOverlay<OverlayItem> {

        public MyOverLayItem(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
        }

        @Override
        public boolean onTap(int index) {
            // When a different pin is tapped, the new pin turns red and the previously selected
            // pin turns blue, and then the map refreshes. Any exception while swapping is printed
            // and does not stop the selection update below.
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

            // The tap index is used directly as an index into mDistanceDataSource, which relies on
            // the pins having been added in list order.
            mCurrentItem = index;
            DestineShopInfo bean = mDistanceDataSource.get(mCurrentItem);
            setCenter(bean.getLatitude(), bean.getLongitude());

            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            // 在此处理MapView的点击事件，隐藏弹出层
            if (mPopupOverlay != null) {
                mPopupOverlay.hidePop();
            }
            // Returning false leaves the plain map tap unconsumed.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Marked destroyed before the map view is released, so no overlay is added to a destroyed
        // view. Locating is stopped last.
        isDestory = true;
        mMapView.destroy(); // 释放Mapview资源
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
        // The map view's own state is saved into the same bundle after the activity's state, and
        // it is restored from that bundle in onRestoreInstanceState.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        mMapView.onPause(); // 暂停Mapview
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handles only the driving search started by startSearchRount; every other callback is left
     * empty.
     */
    MKSearchListener mSearchListener = new MKSearchListener() {

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int error) {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult res, int type, int error) {
        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int error) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
            // 起点或终点有歧义，需要选择具体的城市列表或地址列表
            if (error == 4) {

                return;
            }
            // Any other nonzero error, or a null result, shows a "no result found" toast and
            // leaves the map unchanged.
            if (error != 0 || res == null) {
                Toast.makeText(GolfRouteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }

            // The previous route layer is removed first, so repeated results never stack more than
            // one route on the map.
            if (routeOverlay != null) {
                mMapView.getOverlays().remove(routeOverlay);
            }
            routeOverlay = new RouteOverlay(GolfRouteActivity.this, mMapView);
            // 此处仅展示一个方案作为示例
            routeOverlay.setData(res.getPlan(0).getRoute(0));
            // 添加路线图层
            mMapView.getOverlays().add(routeOverlay);
            // 执行刷新使生效
            mMapView.refresh();
            // 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
            mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
            // 移动地图到起点
            mMapView.getController().animateTo(res.getStart().pt);

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult res, int error) {

        }

        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {
        }
    };
}
