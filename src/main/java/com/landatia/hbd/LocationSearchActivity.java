/*
 * Lets the user pick a place and saves it to the local location table before finishing with
 * RESULT_OK and broadcast 711. The list starts with the stored locations. Tapping one of them, or
 * tapping the locate row after a Baidu fix has arrived, saves the place directly through
 * resultAddress. Typing a keyword and pressing search asks BaiduBiz for POIs in a chosen city and
 * opens LocationSearchResultActivity with the matches; when that screen returns OK, this one
 * finishes the same way. The caller receives no data in the result and reads the saved place back
 * from the table.
 */
package com.landatia.hbd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.LocationChooseAdapter;
import com.landatia.hbd.biz.BaiduBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入地址进行搜索地址结果的Activity
 */
public class LocationSearchActivity extends BaseActivity implements View.OnClickListener, BDLocationListener,
        AdapterView.OnItemClickListener, OnHttpListener {
    private EditText mSearchEt;

    /**
     * Disabled while a POI search runs and enabled again in onResponse or onFailure, so the button
     * cannot start a second search meanwhile.
     */
    private Button mSearchBtn;
    private ListView mListView;
    private LocationChooseAdapter mShopsChooseAdapter;
    /** 百度地图API类 **/
    private BaiduBiz mBaiduBiz;
    /**
     * Source of the list shown on start, and the store for every chosen place.
     */
    private DbUserLocation mDbUserLocation;

    /**
     * Kept from the last search so it can be handed to the result screen as its title.
     */
    private String searchKey;
    /** POI请求code **/
    private static final int REQUEST_CODE_SEARCH = 1;

    /** 获取百度定位类 **/
    private LocationClient mLocationClient = null;

    private ImageView mProgressIv;

    /**
     * Shows the street of the latest usable fix.
     */
    private TextView mLocationTv;

    /**
     * Location passed in by the caller under "data"; its city is the second choice for searches.
     */
    private UserLocation autoUserLocation;

    /**
     * SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, String title) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.location_search);
    }

    @Override
    protected void findView() {
        mSearchEt = (EditText) findViewById(R.id.search_bar_search_et);
        mSearchEt.addTextChangedListener(mSearchWatcher);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mSearchBtn = (Button) findViewById(R.id.submit_btn);
        mSearchBtn.setOnClickListener(this);
        findViewById(R.id.shop_req_locate_rllayout).setOnClickListener(this);
        mLocationTv = (TextView) findViewById(R.id.location_tv);

        mProgressIv = (ImageView) findViewById(R.id.progress_iv);
    }

    @Override
    protected void initialize() {
        mShopsChooseAdapter = new LocationChooseAdapter(this);
        mListView.setAdapter(mShopsChooseAdapter);

        mDbUserLocation = new DbUserLocation(this);
        // getList(null, null) loads the stored locations; resultAddress makes the same call to
        // refresh the list.
        mShopsChooseAdapter.update(mDbUserLocation.getList(null, null));

        Bundle bundle = getIntent().getExtras();
        // The caller's location is optional; without it and without a fix, searches use the city
        // string resource.
        if (bundle != null) {
            Serializable obj = bundle.getSerializable("data");
            if (obj != null) {
                autoUserLocation = (UserLocation) obj;
            }
        }

        // The client is created with this activity as listener; startLocate starts it only if it
        // is not already running.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        mBaiduBiz = new BaiduBiz(this);
        mBaiduBiz.setHttpListener(this);
    }

    /**
     * 启动定位代码
     */
    private void startLocate() {
        showLoadingProgressDialog(mProgressIv);
        // A client that is already running, or one released by stopBaiduLocate, is not restarted;
        // the user gets a toast instead.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
            mLocationClient.requestLocation();
            findViewById(R.id.base_progress_gif_iv).setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show(this, R.string.is_positioning);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result screen has already saved the picked place, so this screen only passes
        // RESULT_OK on, sends broadcast 711 and closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_SEARCH:
                setResult(RESULT_OK);
                sendBroadcast(711);
                finish();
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
        // A null client is created again first; only a running client is stopped and released, and
        // the progress image hidden.
        if (mLocationClient == null) {
            mLocationClient = BaiduCommon.initBaiduLocate(this, this);
        }
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
            findViewById(R.id.base_progress_gif_iv).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.submit_btn:
            searchKey = mSearchEt.getText().toString();
            if (TextUtils.isEmpty(searchKey)) {
                ToastUtil.show(this, R.string.please_input_search_address);
                return;
            } else {
                // City for the POI search, in order of preference: the city of a fix taken on this
                // screen, then that of the caller's location, then the string resource; an empty
                // city also falls back to the resource.
                String city ="";
                if(userLocation!=null){
                    city=userLocation.getCity();
                }else{
                    if(autoUserLocation==null){
                        city=getResources().getString(R.string.beijing);
                    }else{
                        city=autoUserLocation.getCity();
                    }
                }
                if(TextUtils.isEmpty(city)){
                    city=getResources().getString(R.string.beijing);
                }
                // Disabled until onResponse or onFailure runs.
                mSearchBtn.setEnabled(false);
                mBaiduBiz.getPoi(searchKey, city);
                // 点击搜索放下键盘
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
            break;
        case R.id.shop_req_locate_rllayout:
            // Before a fix the tap starts locating; after one, the same tap saves the fix and
            // closes the screen.
            if (userLocation == null) {
                startLocate();
            } else {
                resultAddress(userLocation);
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBaiduLocate();
    }

    /**
     * Set only by a usable fix in onReceiveLocation; while null, the locate row starts locating.
     */
    private UserLocation userLocation = null;

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The progress view is dismissed on every callback, including fixes rejected by the check
        // below.
        dismissProgressDialog(mProgressIv);
        if (location == null || location.getLatitude() == 0D || location.getLongitude() == 0D
                || TextUtils.isEmpty(location.getAddrStr())) {
            return;
        }
        mLocationTv.setText(location.getStreet());
        userLocation = new UserLocation();
        userLocation.setLatitude(location.getLatitude());
        userLocation.setLongitude(location.getLongitude());
        userLocation.setCity(location.getCity());
        userLocation.setAddrStr(location.getAddrStr());
        userLocation.setStreet(location.getStreet());
        // Stopping here means the next tap on the locate row uses this fix instead of locating
        // again.
        stopBaiduLocate();
    }

    private TextWatcher mSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only warns once the text reaches 20 characters or more; the text is not shortened.
            if (s.length() > 19) {
                ToastUtil.show(LocationSearchActivity.this, R.string.faild_address_len_upper_limit);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserLocation location = (UserLocation) parent.getItemAtPosition(position);
        if (location == null) {
            return;
        }
        resultAddress(location);
    }

    /**
     * Shared end of every direct pick: stores the place, refreshes the list from the table, then
     * returns RESULT_OK and sends broadcast 711.
     */
    private void resultAddress(UserLocation location) {
        mDbUserLocation.addUserLocaiton(location);
        mShopsChooseAdapter.update(mDbUserLocation.getList(null, null));

        setResult(RESULT_OK);
        sendBroadcast(711);
        finish();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        mSearchBtn.setEnabled(true);
        // Only a List response is used, and its elements are treated as UserLocation without a
        // check. An empty list shows a prompt and keeps this screen open; a response of any other
        // type only re-enables the button.
        if (response instanceof List<?>) {
            ArrayList<UserLocation> list = (ArrayList<UserLocation>) response;
            if (Utils.isCollectionEmpty(list)) {
                ToastUtil.show(this, R.string.please_enter_success_address);
                return;
            }
            Bundle mBundle = new Bundle();
            mBundle.putString("searchKey", searchKey);
            mBundle.putSerializable("data", list);
            Intent intent = new Intent(this, LocationSearchResultActivity.class);
            intent.putExtras(mBundle);
            // Started for a result so that a pick on the next screen also closes this one.
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        }
    }

    @Override
    public void onFailure(String message, int statusCode, int requestCode) {
        // Shows a fixed message and does not use the server's message.
        mSearchBtn.setEnabled(true);
        ToastUtil.show(this, R.string.faild_search_address);
    }
}
