/*
 * Lists nearby shops that can be booked, fetched by DestineBiz around the user's coordinates
 * within a radius of 3000 metres. Coordinates come from one of two places. One is a Baidu location
 * fix, which stops locating, stores a UserLocation through DbUserLocation and reloads. The other
 * is LocationSearchActivity, after which the newest stored location is read back. Until both
 * coordinates are non-zero, a pull to refresh ends at once without a request. A refresh replaces
 * the list with the first page using cursor 0. Reaching the last row appends the page after the
 * last shop's id. Both results are routed through onResponse by request code, and tapping a shop
 * opens DestineShopActivity with it.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.DestineShopAdapter;
import com.landatia.hbd.biz.DestineBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: DestineActivity.java
 * @Description: 附近可预订的商家列表
 */

public class DestineActivity extends BaseActivity implements
        View.OnClickListener, BDLocationListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
        AdapterView.OnItemClickListener {

    /**
     * 请求的商家类型
     */
    private final static int REQUEST_TYPE_RESTRAURANT = 1;
    /**
     * Pull-to-refresh list: a pull calls onRefresh, and reaching the last row calls
     * onLastItemVisible.
     */
    private PullToRefreshListView mListView;
    /**
     * Shows the street of the current location, from either a location fix or a chosen place.
     */
    private TextView mLocationBtn;
    /**
     * Empty-state view, shown only when a refresh yields no shops.
     */
    private View mNotExistView;
    private DestineShopAdapter mAdapter;
    /**
     * 百度定位模块
     */
    private LocationClient mLocationClient = null;
    /**
     * 经度
     */
    private double mLongitude;
    /**
     * 纬度
     */
    private double mLatitude;
    /**
     * 距离(单位是米)
     */
    private int mDistance = 3000;
    /**
     * 请求数据
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    /**
     * 请求数据
     */
    private static final int HTTP_REQUEST_CODE_MORE = 2;

    /**
     * 接口调用
     */
    private DestineBiz mDestineBiz;

    /**
     * 用户的地址信息
     */
    private UserLocation userLocation;

    /**
     * Local store of user locations. A valid location fix is added here, and after the search
     * screen returns, the latest entry is read back as the chosen place.
     */
    private DbUserLocation mUserLocationDB;

    /**
     * 当前的界面数据对象
     */
    private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

    // 定位请求码
    private static final int REQUEST_CODE_USER_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState, String fromWhere) {
        setContentView(R.layout.destine);
    }

    @Override
    protected void findView() {
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new DestineShopAdapter(this);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.startMap_ib).setOnClickListener(this);
        findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
    }

    @Override
    protected void initialize() {
        // Passes this activity, which implements BDLocationListener, to the locate helper. The
        // onRefresh at the end runs while both coordinates are still 0, so it only ends the
        // refresh; the real first load follows a fix or a chosen place.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        mDestineBiz = new DestineBiz(this);
        mDestineBiz.setHttpListener(this);
        mUserLocationDB = new DbUserLocation(this);
        onRefresh(mListView);
    }

    /**
     * 返回坐标结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the location search is acted on. The chosen place is read as the
        // newest stored row, and its street, longitude and latitude replace the current values
        // before a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 选择定位的信息
                case REQUEST_CODE_USER_LOCATION:
                    userLocation = mUserLocationDB.getLatestLocation(null);
                    mLocationBtn.setText(userLocation.getStreet());
                    mLongitude = userLocation.getLongitude();
                    mLatitude = userLocation.getLatitude();
                    onRefresh(mListView);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 停止百地图地定位
     */
    private void stopBaiduLocate() {
        // Stops only a started client, then drops the reference so later calls do nothing.
        // onReceiveLocation calls it so that the first accepted fix ends locating.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The location row opens the search screen with the current userLocation. That value stays
        // null until a fix or a chosen place exists, and the result returns in onActivityResult
        // under REQUEST_CODE_USER_LOCATION. The map button hands the same object to
        // DestineMapActivity.
        switch (v.getId()) {
            case R.id.lllayout:
            case R.id.location_tv:
                Intent intent = new Intent(this, LocationSearchActivity.class);
                intent.putExtra("data", userLocation);
                startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
                break;
            case R.id.startMap_ib:
                Bundle bundle = new Bundle();
                bundle.putSerializable("location", userLocation);
                startIntent(DestineMapActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * A fix is used only when a location exists, its latitude is non-zero and its address text is
     * not empty; anything else is ignored.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // 保存地址信息
        if (location != null && location.getLatitude() != 0
                && location.getLatitude() != 0
                && !TextUtils.isEmpty(location.getAddrStr())) {
            // Stops locating so that only this fix is used. The fix then becomes the current
            // coordinates and a stored UserLocation, and the list reloads.
            stopBaiduLocate();
            mLocationBtn.setText(location.getStreet());
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            userLocation = new UserLocation();
            userLocation.setLatitude(mLatitude);
            userLocation.setLongitude(mLongitude);
            userLocation.setCity(location.getCity());
            userLocation.setAddrStr(location.getAddrStr());
            userLocation.setStreet(location.getStreet());
            mUserLocationDB.addUserLocaiton(userLocation);
            onRefresh(mListView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends locating together with the screen, so the client is not left running.
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        // 已经过去定位
        if (mLongitude != 0 && mLatitude != 0 && mDataSource.size() != 0) {
            mDestineBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            mDestineBiz.getDestines(mLongitude, mLatitude,
                    REQUEST_TYPE_RESTRAURANT, mDistance,
                    mDataSource.get(mDataSource.size() - 1).getId());
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both coordinates must be non-zero; otherwise the spinner is closed without a request.
        // Cursor 0 asks for the first page.
        if (mLongitude != 0 && mLatitude != 0) {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                    getString(R.string.loading_shops1));
            mDestineBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            mDestineBiz.getDestines(mLongitude, mLatitude,
                    REQUEST_TYPE_RESTRAURANT, mDistance, 0);
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Empties the list and shows the empty-state view. Used when a refresh returns no shops or a
     * response of another type.
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        mAdapter.update(mDataSource);
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // The refresh spinner is closed for either request code. The empty view is hidden first
        // and turned back on by clearDistanceAdapter when a refresh has nothing.
        mListView.onRefreshComplete();
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                if (response instanceof ShopListResponse) {
                    ShopListResponse shopListResponse = (ShopListResponse) response;
                    if (Utils.isCollectionEmpty(shopListResponse.getList())) {
                        clearDistanceAdapter();
                    } else {
                        mDataSource.clear();
                        mDataSource.addAll(shopListResponse.getList());
                        mAdapter.update(mDataSource);
                    }
                } else {
                    clearDistanceAdapter();
                }
                break;
            case HTTP_REQUEST_CODE_MORE:
                // An empty page appends nothing without any message. Only a response of a
                // different type shows the "not_loadMore" toast.
                if (response instanceof ShopListResponse) {
                    ShopListResponse shopListResponse = (ShopListResponse) response;
                    if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
                        mDataSource.addAll(shopListResponse.getList());
                        mAdapter.update(mDataSource);
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loadMore);
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // A failure of either request ends the spinner and shows the message; the list keeps its
        // current shops.
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the row through the adapter view rather than indexing mDataSource, and skips
        // positions that hold no shop.
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            startIntent(DestineShopActivity.class, bundle);
        }
    }
}
