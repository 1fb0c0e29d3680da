/*
 * Lists golf shops near the user's position in a pull-to-refresh list, loading further pages as
 * the user scrolls. The position comes from the first usable Baidu location fix or from a place
 * picked in LocationSearchActivity and read back from DbUserLocation. Either source stores
 * mLongitude/mLatitude and calls onRefresh. onRefresh and onLastItemVisible both send requests
 * through EntertainmentBiz tagged with a request code. onResponse uses that code to replace or
 * append to mDataSource, which is then pushed to the adapter; row taps open shop details and
 * adapter callbacks open a route screen.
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
import com.landatia.hbd.adapter.EntertainmentAdapter;
import com.landatia.hbd.biz.EntertainmentBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.DestineShopInfo;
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

public class GolfListActivity extends BaseActivity
        implements View.OnClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener, AdapterView.OnItemClickListener,
        OnCalendarListener {

    /**
     * Request code for startActivityForResult on the location picker; only this code is handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_USER_LOCATION = 1;
    /**
     * Tags a first-page request so onResponse replaces mDataSource instead of appending to it.
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    private static final int HTTP_REQUEST_CODE_MORE = 2;

    /**
     * Shop type sent with every request; onItemClick likewise opens details only for shop type 7.
     */
    private static final int REQUEST_TYPE_GOLF = 7;

    private PullToRefreshListView mListView;
    private LocationClient mLocationClient = null;
    private TextView mLocationTv;
    private DbUserLocation mUserLocationDB;
    /**
     * Zero means no position is known yet; onRefresh and onLastItemVisible send nothing while
     * either value is zero.
     */
    private double mLongitude, mLatitude;
    private EntertainmentBiz mEntertainmentBiz;
    private List<ShopResponse> mDataSource;
    private EntertainmentAdapter mDistancSortAdapter;
    private View mNotExistView;
    private UserLocation userLocation;
    /**
     * Search radius passed as the distance argument of getEntertainments, here 3 * 1000 = 3000.
     */
    private int mDistance = 3 * 1000;
    /**
     * List position of the last tapped row, read back by onReceiveBroadcast.
     */
    private int mCurrIndex;

    public GolfListActivity() {
        super();
        // Created in the constructor so the list exists before findView or any callback touches
        // it.
        mDataSource = new ArrayList<ShopResponse>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, String namespace) {
        setContentView(R.layout.golf_list);
    }

    @Override
    protected void findView() {
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mDistancSortAdapter = new EntertainmentAdapter(this);
        mListView.setAdapter(mDistancSortAdapter);
        // Row buttons in the adapter call back into onItemClick(int) from OnCalendarListener.
        mDistancSortAdapter.setListener(this);
        findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationTv = (TextView) findViewById(R.id.location_tv);
    }

    @Override
    protected void onReceiveBroadcast(int resultCode) {
        switch (resultCode) {
            case 710:
                // The stored list position is shifted down by one to index mDataSource, so
                // position 3 toggles the favourite flag of element 2.
                ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
                shopResp.setFav(!shopResp.isFav());
                mDataSource.set(mCurrIndex - 1, shopResp);
                mDistancSortAdapter.update(mDataSource);
                break;
        }
        // The base class still receives every broadcast code, including 710.
        super.onReceiveBroadcast(resultCode);
    }

    @Override
    protected void initialize() {
        // This activity is the location listener, so fixes arrive in onReceiveLocation.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        mEntertainmentBiz = new EntertainmentBiz(this);
        mEntertainmentBiz.setHttpListener(this);
        mUserLocationDB = new DbUserLocation(this);
        // No coordinates are known yet at this point, so this call normally just ends the refresh
        // indicator.
        onRefresh(mListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_LOCATION:
                    // The picked place is read from the newest stored location in mUserLocationDB,
                    // not from the result Intent.
                    userLocation = mUserLocationDB.getLatestLocation(null);
                    mLocationTv.setText(userLocation.getStreet());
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
     * Nulls the client after stopping, so a later call, such as from onDestroy after a fix already
     * stopped it, does nothing.
     */
    private void stopBaiduLocate() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLatitude();
            // A fix is used only with non-zero coordinates and a non-empty address; the first such
            // fix stops locating, so it is used once.
            if (lat != 0 && lon != 0
                    && !TextUtils.isEmpty(location.getAddrStr())) {
                stopBaiduLocate();
                mLocationTv.setText(location.getStreet());
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
                userLocation = new UserLocation();
                userLocation.setLatitude(mLatitude);
                userLocation.setLongitude(mLongitude);
                userLocation.setCity(location.getCity());
                userLocation.setAddrStr(location.getAddrStr());
                userLocation.setStreet(location.getStreet());
                // Stores the fix in mUserLocationDB.
                mUserLocationDB.addUserLocaiton(userLocation);
                onRefresh(mListView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lllayout:
                Intent intent = new Intent(this, LocationSearchActivity.class);
                // Hands the current location to the picker; this is null until a fix or a picked
                // place has been stored.
                intent.putExtra("data", userLocation);
                startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        // Paging needs a position and at least one loaded shop, because the last shop's id is the
        // cursor for the next page.
        if (mLongitude != 0 && mLatitude != 0 && mDataSource.size() != 0) {
            // The code must be added before the call so the response is routed to the append
            // branch.
            mEntertainmentBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            mEntertainmentBiz.getEntertainments(mLongitude, mLatitude,
                    REQUEST_TYPE_GOLF, mDistance, mDataSource
                            .get(mDataSource.size() - 1).getId());
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mLongitude != 0 && mLatitude != 0) {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_entertainment));
            mEntertainmentBiz
                    .addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            // A cursor of 0 asks for the first page, unlike the last-item id used by
            // onLastItemVisible.
            mEntertainmentBiz.getEntertainments(mLongitude, mLatitude, REQUEST_TYPE_GOLF, mDistance, 0);
        } else {
            // Without coordinates nothing is requested, so the pull indicator is closed here to
            // stop it spinning.
            mListView.onRefreshComplete();
        }
    }

    /**
     * Empties the list and shows the no-results view.
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        mDistancSortAdapter.update(mDataSource);
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Every response ends the refresh indicator and hides the no-results view; the refresh
        // branch may show it again.
        mListView.onRefreshComplete();
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                if (response instanceof ShopListResponse) {
                    ShopListResponse shopListResponse = (ShopListResponse) response;
                    // An empty list or a response of another type both clear the list on refresh.
                    if (Utils.isCollectionEmpty(shopListResponse.getList())) {
                        this.clearDistanceAdapter();
                    } else {
                        mDataSource.clear();
                        mDataSource.addAll(shopListResponse.getList());
                        mDistancSortAdapter.update(mDataSource);
                    }
                } else {
                    this.clearDistanceAdapter();
                }
                break;
            case HTTP_REQUEST_CODE_MORE:
                if (response instanceof ShopListResponse) {
                    ShopListResponse shopListResponse = (ShopListResponse) response;
                    // An empty extra page leaves the list unchanged; only a response of another
                    // type shows the no-more toast.
                    if (!Utils.isCollectionEmpty(shopListResponse.getList())) {
                        mDataSource.addAll(shopListResponse.getList());
                        mDistancSortAdapter.update(mDataSource);
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loadMore);
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // A failure keeps the loaded data and shows the server message.
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        if (bean != null) {
            // Remembered so a later favourite broadcast can update this row.
            mCurrIndex = position;
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            // Other shop types are ignored and open nothing.
            switch (bean.getShop_type()) {
                case 7:
                    startIntent(GolfDetailActivity.class, bundle);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // The index comes from the adapter; values at or beyond the list size are ignored.
        if (mDataSource.size() > index) {
            ShopResponse shopBean = mDataSource.get(index);
            // Copies the shop's name, address and coordinates into the form GolfRouteActivity
            // reads from the "data" extra.
            DestineShopInfo data = new DestineShopInfo();
            data.setAddress(shopBean.getAddress());
            data.setName(shopBean.getName());
            data.setLongitude(shopBean.getLongitude());
            data.setLatitude(shopBean.getLatitude());
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", data);
            startIntent(GolfRouteActivity.class, mBundle);
        }
    }

}
