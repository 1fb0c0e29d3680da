/*
 * Shows a pull-to-refresh list of shops around the user's coordinates, fetched through ShopBiz.
 * The coordinates come either from the first usable Baidu location fix or from a place picked in
 * LocationSearchActivity. Either source stores them in mLongitude and mLatitude and then calls
 * onRefresh. A refresh asks for the first page, and reaching the last row asks for the page after
 * the last shop's id. onResponse tells the two apart by request code, then replaces or appends
 * mDataSource. Tapping a row opens a detail screen and remembers the row, so a later broadcast can
 * flip that shop's favourite flag.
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
import com.landatia.hbd.adapter.HourlyShopAdapter;
import com.landatia.hbd.biz.ShopBiz;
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

public class HourlyListActivity extends BaseActivity implements
        View.OnClickListener, BDLocationListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for the LocationSearchActivity result handled in onActivityResult.
     */
    private static final int REQUEST_CODE_USER_LOCATION = 1;

    /**
     * Each request is tagged with addRequestCode just before getLifeService, and onResponse uses
     * the tag to choose between replacing the list (refresh) and appending to it (more).
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    private static final int HTTP_REQUEST_CODE_MORE = 2;

    // [BEGIN]====== 定位功能 ======

    private double mLongitude;

    private double mLatitude;

    private TextView mLocationBtn;

    private UserLocation userLocation;

    private LocationClient mLocationClient = null;

    // [END]====== 定位功能 ======

    private HourlyShopAdapter mAdapter;

    private PullToRefreshListView mListView;

    private View mNotExistView;

    private ShopBiz mShopBiz;

    private DbUserLocation mUserLocationDB;

    /**
     * Search radius, passed unchanged on every refresh and load-more request.
     */
    private int mDistance = 3000;

    private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

    /**
     * List position of the last tapped row. onReceiveBroadcast subtracts one to index mDataSource,
     * so position 1 maps to the first shop.
     */
    private int mCurrIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState, String name) {
        setContentView(R.layout.hourly_list);
    }

    @Override
    protected void findView() {
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mAdapter = new HourlyShopAdapter(this);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.startMap_ib).setOnClickListener(this);
        findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
        mLocationBtn.setOnClickListener(this);
    }

    @Override
    protected void onReceiveBroadcast(int what) {
        switch (what) {
            // Toggles the favourite flag of the shop opened last, then redraws the list. A row
            // must have been tapped first: with mCurrIndex still 0 the index would be -1.
            case 710:
                // 更新收藏信息
                ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
                shopResp.setFav(!shopResp.isFav());
                mDataSource.set(mCurrIndex - 1, shopResp);
                mAdapter.update(mDataSource);
                break;
        }
        super.onReceiveBroadcast(what);
    }

    @Override
    protected void initialize() {
        // Registers this activity as the location listener, so fixes arrive in onReceiveLocation.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);

        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);

        mUserLocationDB = new DbUserLocation(this);
        // 初次进入该页面经纬度为0.0
        onRefresh(mListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_LOCATION:
                    // Reads back the latest saved location, which is the one the search screen
                    // picked. Its street becomes the button label, and its coordinates drive the
                    // new refresh.
                    userLocation = mUserLocationDB.getLatestLocation(null);
                    mLocationBtn.setText(userLocation.getStreet());
                    mLongitude = userLocation.getLongitude();
                    mLatitude = userLocation.getLatitude();
                    onRefresh(mListView);
                    break;
            }
        }
    }

    /**
     * Nulls the client after stopping it, so later calls, such as the one in onDestroy, do
     * nothing.
     */
    private void stopBaiduLocate() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lllayout:
            case R.id.location_tv:
                Intent intent = new Intent(this, LocationSearchActivity.class);
                // userLocation is still null until a fix arrives or a place is picked.
                intent.putExtra("data", userLocation);
                startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
                break;
            case R.id.startMap_ib:
                Bundle bundle = new Bundle();
                bundle.putSerializable("location",
                        userLocation);
                startIntent(HourlyMapActivity.class, bundle);
                break;
        }

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix, a zero latitude or an empty address is ignored. The client keeps running, so
        // a later callback can still supply a usable fix.
        if (location == null || location.getLatitude() == 0.0
                || location.getLatitude() == 0.0
                || TextUtils.isEmpty(location.getAddrStr()))
            return;
        // Stopping first means only the first usable fix is shown, saved and used for loading.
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
        mUserLocationDB.addUserLocaiton(userLocation); // 只做第一次定位保存
        onRefresh(mListView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        // Paging waits until coordinates are known and at least one shop is listed. The last
        // shop's id works as the cursor for the next page.
        if (mLongitude == 0.0 || mLatitude == 0.0 || mDataSource.size() == 0) return;
        mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
        mShopBiz.getLifeService(mLongitude, mLatitude, 8,
                mDistance, mDataSource.get(mDataSource.size() - 1).getId());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without coordinates no request is sent, and the spinner is closed at once. This is the
        // case when initialize calls this before any fix.
        if (mLongitude == 0.0 || mLatitude == 0.0) {
            mListView.onRefreshComplete();
            return;
        }
        refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                getString(R.string.loading_life));
        mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
        // A cursor of 0 asks for the first page.
        mShopBiz.getLifeService(mLongitude, mLatitude, 8,
                mDistance, 0);
    }

    /**
     * Empties the list and shows the empty view, which asks the user to choose another address
     * because nothing lies within the radius.
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        mAdapter.update(mDataSource);
        // 当前距离内无数据,提示换地址
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Every response closes the spinner and hides the empty view. The refresh branch shows the
        // view again when the result is empty.
        mListView.onRefreshComplete();
        mNotExistView.setVisibility(View.GONE);

        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                if (response instanceof ShopListResponse) {
                    ShopListResponse shopListResponse = (ShopListResponse) response;
                    if (Utils.isCollectionEmpty(shopListResponse.getList())) {
                        clearDistanceAdapter();
                        return;
                    }
                    mDataSource.clear();
                    mDataSource.addAll(shopListResponse.getList());
                    mAdapter.update(mDataSource);
                } else {
                    clearDistanceAdapter();
                }
                break;
            case HTTP_REQUEST_CODE_MORE:
                if (response instanceof ShopListResponse) {
                    ShopListResponse shopListResponse = (ShopListResponse) response;
                    // An empty page leaves the list as it is. A response of another type only
                    // shows the cannot-load-more toast.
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
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the list view itself, so the adapter offset applies. A null
        // item, such as a non-data row, is ignored.
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        if (bean == null)
            return;
        mCurrIndex = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        // Type 8 opens HourlyDetailActivity. Type 4 and every other type open WaterDetailActivity.
        switch (bean.getShop_type()) {
            case 4:
                startIntent(WaterDetailActivity.class, bundle);
                break;
            case 8:
                startIntent(HourlyDetailActivity.class, bundle);
                break;
            default:
                startIntent(WaterDetailActivity.class, bundle);
                break;
        }
    }
}
