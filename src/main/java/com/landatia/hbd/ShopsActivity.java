/*
 * Lists shops near a position and lets the user page through them, open one, or pick another
 * position. The position comes either from the first Baidu location fix that has an address, which
 * is also saved through DbUserLocation, or from the latest saved location after the search screen
 * returns. Both paths store the coordinates in mLongitude and mLatitude and then call onRefresh.
 * onRefresh and onLastItemVisible send requests through ShopBiz, and onResponse either replaces or
 * appends to mDataSource before pushing it to the adapter. A zero coordinate means no position
 * yet, so no request is sent until one arrives.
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
import com.landatia.hbd.adapter.ShopAdapter;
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

/**
 * 门店界面
 */
public class ShopsActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        OnHttpListener, AdapterView.OnItemClickListener {

    /**
     * 常量
     */
    private final static int HTTP_REQUEST_CODE_REFRESH = 1;
    private final static int HTTP_REQUEST_CODE_MORE = 2;
    /**
     * Request code for the location search screen; it has the same value as
     * HTTP_REQUEST_CODE_REFRESH, but the two are read by different callbacks, onActivityResult and
     * onResponse.
     */
    private final static int REQUEST_CODE_USER_LOCATION = 1;

    /**
     * 百度定位客户端
     */
    private LocationClient mLocationClient = null;

    private ShopBiz mShopBiz;
    private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
    private ShopAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Shown when a refresh yields no shops, and hidden again at the start of every response.
     */
    private View mNotExistView;
    private TextView mLocationBtn;
    // 最近点击的列表位置
    private int mCurrIndex;

    /**
     * 当前定位坐标
     */
    private double mLongitude;
    /**
     * Both stay 0 until a position is known, and a zero in either one blocks both refresh and
     * paging.
     */
    private double mLatitude;
    // 用户当前数据库选择
    private UserLocation userLocation;
    // 数据库数据控制
    private DbUserLocation mUserLocationDB;
    /**
     * 距离
     */
    private int mDistance = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState, String from) {
        setContentView(R.layout.shops);
    }

    /**
     * Wires the list callbacks and the views that open the location search and the shop map; it
     * must run before initialize, which calls onRefresh on mListView.
     */
    protected void findView() {
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new ShopAdapter(this);
        mListView.setAdapter(mAdapter);
        // 地图
        findViewById(R.id.startMap_ib).setOnClickListener(this);
        findViewById(R.id.lllayout).setOnClickListener(this);
        // 位置
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
    }

    @Override
    protected void onReceiveBroadcast(int msgCode) {
        switch (msgCode) {
        // Flips the favourite flag of the shop last opened from the list; the stored click
        // position is one past its index in mDataSource, so position 3 updates element 2.
        case 710:
            // 收藏状态改变
            ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
            shopResp.setFav(!shopResp.isFav());
            mDataSource.set(mCurrIndex - 1, shopResp);
            mAdapter.update(mDataSource);
            break;
        }
        super.onReceiveBroadcast(msgCode);
    }

    @Override
    protected void initialize() {
        // Location fixes arrive in onReceiveLocation, which triggers the first real load.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        mUserLocationDB = new DbUserLocation(this);
        // Usually ends at once because no coordinates exist yet, and only stops the
        // pull-to-refresh indicator.
        onRefresh(mListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_USER_LOCATION:
                // The chosen place is read back as the newest stored entry rather than from the
                // result Intent.
                UserLocation userChooseLocation = mUserLocationDB.getLatestLocation(null);
                userLocation = userChooseLocation;
                mLocationBtn.setText(userLocation.getStreet());
                mLongitude = userLocation.getLongitude();
                mLatitude = userLocation.getLatitude();
                onRefresh(mListView);
                break;
            }
        }
    }

    /**
     * 停止百度地图定位
     */
    private void stopBaiduLocate() {
        // Clearing the reference makes the later call from onDestroy do nothing; a client that was
        // never started is left as it is.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_tv:
        case R.id.lllayout:
            Intent it = new Intent(this, LocationSearchActivity.class);
            // Passes the current position, which is null until a fix or a choice has been made.
            it.putExtra("data", userLocation);
            startActivityForResult(it, REQUEST_CODE_USER_LOCATION);
            break;
        case R.id.startMap_ib:
            Bundle bundle = new Bundle();
            bundle.putSerializable("location", userLocation);
            startIntent(ShopMapActivity.class, bundle);
            break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        if (location.getLatitude() == 0 || location.getLatitude() == 0) {
            return;
        }
        // A fix without an address string is ignored and locating keeps running, so the next fix
        // is tried.
        String addrString = location.getAddrStr();
        if (TextUtils.isEmpty(addrString)) {
            return;
        }
        // Only the first fix with an address is used; after this, the position changes only
        // through the search screen.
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
        // Stores the fix as a user location before loading shops for it.
        mUserLocationDB.addUserLocaiton(userLocation);
        onRefresh(mListView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        // Paging needs coordinates and at least one loaded shop, because the id of the last shop
        // is sent as the point to continue from; mDistance goes as the distance argument of every
        // request.
        if (mLongitude == 0 || mLatitude == 0 || mDataSource.size() == 0) {
            return;
        }
        mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
        mShopBiz.getShops(mLongitude, mLatitude, HTTP_REQUEST_CODE_MORE, mDistance, mDataSource.get(mDataSource.size() - 1).getId());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a position there is nothing to query, so the indicator is stopped at once
        // instead of waiting for a response.
        if (mLongitude == 0 || mLatitude == 0) {
            mListView.onRefreshComplete();
            return;
        }
        refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_shops));
        mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
        // Passes 0 as the last-id argument, where paging passes the id of the last loaded shop.
        mShopBiz.getShops(mLongitude, mLatitude, HTTP_REQUEST_CODE_MORE, mDistance, 0);
    }

    /**
     * Empties the list and shows the no-shops view; used when a refresh returns nothing usable.
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        mAdapter.update(mDataSource);
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object object, int requestCode) {
        // Every response first stops the indicator and hides the no-shops view; the refresh branch
        // shows it again when it finds no shops.
        mListView.onRefreshComplete();
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
        case HTTP_REQUEST_CODE_REFRESH:
            // A refresh replaces the whole list: with 10 shops shown and 4 returned, 4 remain,
            // while an empty or non-list response leaves none.
            if (object instanceof ShopListResponse) {
                ShopListResponse shopListResponse = (ShopListResponse) object;
                if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
                    mDataSource.clear();
                    mDataSource.addAll(shopListResponse.getList());
                    mAdapter.update(mDataSource);
                } else {
                    clearDistanceAdapter();
                }
            } else {
                clearDistanceAdapter();
            }
            break;
        case HTTP_REQUEST_CODE_MORE:
            // 加载更多
            if (object instanceof ShopListResponse) {
                ShopListResponse shopListResponse = (ShopListResponse) object;
                if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
                    mDataSource.addAll(shopListResponse.getList());
                    mAdapter.update(mDataSource);
                }
            } else {
                // 没有更多数据
                ToastUtil.show(this, R.string.not_loadMore);
            }
            break;
        }
    }

    @Override
    public void onFailure(String errorMsg, int errorNo, int requestCode) {
        // The current list is kept; the indicator is stopped and the given message is shown.
        mListView.onRefreshComplete();
        ToastUtil.show(this, errorMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored.
        ShopResponse shopResp = (ShopResponse) parent.getItemAtPosition(position);
        if (shopResp == null) {
            return;
        }
        if (!shopResp.isOpen()) {
            // 关店时 不允许点击
            ToastUtil.show(this, R.string.closing_prompt);
        } else {
            // Stored only for open shops, so a later favourite broadcast refers to the shop whose
            // detail screen was opened.
            mCurrIndex = position;
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", shopResp);
            startIntent(ShopDetailActivity.class, bundle);
        }
    }
}
