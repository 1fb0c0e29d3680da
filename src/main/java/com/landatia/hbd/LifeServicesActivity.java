/*
 * Lists life-service shops around the user's position in a pull-to-refresh list and opens a detail
 * screen for a tapped shop. The position comes either from a Baidu location fix in
 * onReceiveLocation or from the newest row of the local location table after
 * LocationSearchActivity returns. Both paths store longitude and latitude and then call onRefresh.
 * onRefresh asks ShopBiz for the first page and onLastItemVisible for the next one, and onResponse
 * uses the request code to replace or append to mDataSource, the list given to the adapter. No
 * shop request is sent while either coordinate is zero.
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
 * 生活服务Activity
 */
public class LifeServicesActivity extends BaseActivity implements View.OnClickListener, BDLocationListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
        AdapterView.OnItemClickListener {
    /**
     * 服务请求code
     */
    private static final int REQUEST_CODE_USER_LOCATION = 1;
    /**
     * Request codes registered with ShopBiz before each call and handed back to onResponse,
     * telling a first-page load (replace the list) from a next-page load (append).
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    private static final int HTTP_REQUEST_CODE_MORE = 2;
    /** 获取百度定位类 **/
    private LocationClient mLocationClient = null;
    /**
     * Shows the street of the current position; tapping it opens the location search screen.
     */
    private TextView mLocationBtn;
    private ShopBiz mShopBiz;
    /** 经度 **/
    private double mLongitude;
    /** 纬度 **/
    private double mLatitude;
    /** 列表 **/
    private PullToRefreshListView mListView;
    /**
     * Shows mDataSource; each change to that list is followed by update(mDataSource) so the
     * adapter reflects it.
     */
    private ShopAdapter mAdapter;
    /** 距离 **/
    private int mDistance = 3000;
    /** 用于写入本地数据库 **/
    private DbUserLocation mUserLocationDB;
    /** 当前返回的用户信息 **/
    private UserLocation userLocation;
    /** 暂无商家界面 **/
    private View mNotExistView;
    /** 获取3km内的各种生活服务数据源 **/
    private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
    /** 当前点击的项 **/
    private int mCurrIndex;

    /**
     * Only inflates the layout; listeners and the adapter are attached in findView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, String title) {
        setContentView(R.layout.life_services);
    }

    @Override
    protected void findView() {
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        // The list reports three events here: reaching the last item loads the next page, pulling
        // down reloads the first page, and a tap opens the shop.
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new ShopAdapter(this);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.startMap_ib).setOnClickListener(this);
        findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
        mLocationBtn.setOnClickListener(this);
    }

    /**
     * 当广播收到后的触发的方法
     */
    @Override
    protected void onReceiveBroadcast(int action) {
        // Broadcast 710 flips the favourite flag of the shop last opened from the list, read at
        // mCurrIndex - 1; for example, a tap at position 3 updates mDataSource entry 2.
        switch (action) {
        case 710:
            ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
            shopResp.setFav(!shopResp.isFav());
            mDataSource.set(mCurrIndex - 1, shopResp);
            mAdapter.update(mDataSource);
            break;
        default:
            break;
        }
        super.onReceiveBroadcast(action);
    }

    @Override
    protected void initialize() {
        // Passes this activity, which implements BDLocationListener, so fixes are delivered to
        // onReceiveLocation.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        mUserLocationDB = new DbUserLocation(this);
        // Coordinates are still zero here, so this call only ends the refresh indicator; the first
        // real request follows a location fix.
        onRefresh(mListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search screen returns no data in its result intent; the chosen place is read back as
        // the newest row of the location table, which LocationSearchActivity or
        // LocationSearchResultActivity wrote before finishing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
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
     * 停止定位
     */
    private void stopBaiduLocate() {
        // Only a started client is stopped; setting the field to null afterwards makes later
        // calls, such as the one in onDestroy, do nothing.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Both the row and its text open the search screen with the current location, which is
        // null until a fix or a search result has been stored; that screen uses its city for POI
        // searches.
        switch (v.getId()) {
        case R.id.lllayout:
        case R.id.location_tv:
            intent = new Intent(this, LocationSearchActivity.class);
            intent.putExtra("data", userLocation);
            startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
            break;
        case R.id.startMap_ib:
            Bundle bundle = new Bundle();
            bundle.putSerializable("location", userLocation);
            // The map screen gets the same location under the key "location".
            startIntent(LifeMapActivity.class, bundle);
            break;
        default:
            break;
        }

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Fixes with a zero latitude or longitude, or with no address, are ignored, and the client
        // is left as it is so another fix can arrive.
        if (location == null || location.getLatitude() == 0D || location.getLongitude() == 0D
                || TextUtils.isEmpty(location.getAddrStr())) {
            return;
        }
        // Locating stops after the first usable fix; later position changes come only from the
        // search screen.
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
        // Stores the fix in the location table, which the search screen lists when it opens.
        mUserLocationDB.addUserLocaiton(userLocation);
        onRefresh(mListView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止定位
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        // Paging needs coordinates and at least one loaded shop, because the id of the last shop
        // in mDataSource is sent with the request; onRefresh sends 0 in that place for the first
        // page.
        if (mLongitude == 0.0 || mLatitude == 0.0 || mDataSource.size() == 0) {
            return;
        }
        // 请求的类型
        int type = 3;
        mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
        mShopBiz.getLifeService(mLongitude, mLatitude, type, mDistance,
                mDataSource.get(mDataSource.size() - 1).getId());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without coordinates there is nothing to ask for, so the pull-to-refresh spinner is
        // closed at once instead of waiting for a response.
        if (mLongitude == 0.0 || mLatitude == 0.0) {
            // 刷新停止
            mListView.onRefreshComplete();
        } else {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_life));
            // 请求的类型
            int type = 3;
            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            mShopBiz.getLifeService(mLongitude, mLatitude, type, mDistance, 0);
        }

    }

    /**
     * 清空适配器的数据源
     */
    private void clearDistanceAdapter() {
        // Used when a first-page load returns nothing usable: empties the list and shows the
        // no-shops view.
        mDataSource.clear();
        mAdapter.update(mDataSource);
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Every response ends the refresh indicator and hides the no-shops view; the refresh
        // branch shows it again when the result is empty.
        mListView.onRefreshComplete();
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
        case HTTP_REQUEST_CODE_REFRESH:
            // A response that is not a ShopListResponse, or that has an empty list, clears earlier
            // results instead of keeping shops from the previous position.
            if (!(response instanceof ShopListResponse)) {
                clearDistanceAdapter();
                return;
            }
            ShopListResponse shopListResponse = (ShopListResponse) response;
            if (Utils.isCollectionEmpty(shopListResponse.getList())) {
                clearDistanceAdapter();
                return;
            }
            mDataSource.clear();
            mDataSource.addAll(shopListResponse.getList());
            mAdapter.update(mDataSource);
            break;
        case HTTP_REQUEST_CODE_MORE:
            // For a next page, a wrong response type only shows a toast and keeps the loaded
            // shops; an empty list appends nothing.
            if (!(response instanceof ShopListResponse)) {
                ToastUtil.show(this, R.string.not_loadMore);
                return;
            }
            shopListResponse = (ShopListResponse) response;
            if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
                mDataSource.addAll(shopListResponse.getList());
                mAdapter.update(mDataSource);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFailure(String message, int statusCode, int requestCode) {
        // A failure of either request ends the refresh indicator and shows the server message;
        // mDataSource stays unchanged.
        mListView.onRefreshComplete();
        ToastUtil.show(this, message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        if (bean == null) {
            return;
        }
        // Closed shops only show a prompt and leave mCurrIndex unchanged.
        if (!bean.isOpen()) {
            ToastUtil.show(this, R.string.closing_prompt);
            return;
        }
        // Remembered so that broadcast 710 can update this shop's favourite flag.
        mCurrIndex = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        // shop_type 4 opens WaterDetailActivity and 8 opens HourlyDetailActivity; any other type
        // also goes to WaterDetailActivity.
        switch (bean.getShop_type()) {
        case 4:
            startIntent(WaterDetailActivity.class, bundle);
            break;
        case 8:
            startIntent(HourlyDetailActivity.class, bundle);
            break;
        default:
            // 这里不做鲁棒处理，如果遇到其他类型一律跳转普通服务商详细页
            startIntent(WaterDetailActivity.class, bundle);
            break;
        }
    }
}
