/*
 * Lists shops around a map coordinate, filtered by category, business district, sort order and
 * keyword, with pull-to-refresh and load-more paging. The coordinate comes from saved preferences,
 * a Baidu location fix or a location picked in another screen, and each change ends in onRefresh.
 * onRefresh asks a fresh ShopBiz for the first page under request code 1, and onLoad asks for the
 * next page under code 2 by passing the last shop's id. Filter tag data arrives under code 111 and
 * must be present before any of the four filter popups will open. A refresh reply that is a JSON
 * string instead of a shop array shows the empty panel, whose button sends a request under code 3.
 */
package com.landatia.hbd.modul.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.KeywordsSearchActivity;
import com.landatia.hbd.LocationSearchActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.ShopProfileActivity;
import com.landatia.hbd.adapter.RestaurantsChooseAdapter;
import com.landatia.hbd.adapter.ShopListAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.biz.ShopSearchBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.common.GuideCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.ShopTag;
import com.landatia.hbd.model.ShopTagOne;
import com.landatia.hbd.model.ShopTagTwo;
import com.landatia.hbd.model.UserLocation;
import com.landatia.hbd.modul.base.adapter.ShopTagOneAdapter;
import com.landatia.hbd.modul.base.adapter.ShopTagShopTopOneAdapter;
import com.landatia.hbd.modul.base.adapter.ShopTagShopTwoAdapter;
import com.landatia.hbd.modul.base.adapter.ShopTagSortOneAdapter;
import com.landatia.hbd.modul.base.adapter.ShopTagTwoAdapter;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近店铺列表界面
 */
public class FindShopList extends BaseActivity implements View.OnClickListener,
        BDLocationListener, OnHttpListener, AdapterView.OnItemClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener,AutoListView.OnGetFirstPositionListener {

    private final static int REQUEST_TYPE_RESTRAURANT = 1;
    //用户百度定位接口，停止定位接口
    private LocationClient mLocationClient = null;

    private RestaurantsChooseAdapter mTasteAdapter;

    private RestaurantsChooseAdapter mDistributionAdapter;

    private RestaurantsChooseAdapter mSortAdapter;
    private PopupWindow mDistributionPop;
    private PopupWindow mTastePop;
    private PopupWindow mSortPop;
    private PopupWindow mCurrentPop;
    private TextView mLocationBtn;
    private RelativeLayout mTasteView;
    private RelativeLayout mDistributionView;
    private RelativeLayout mSortView;
    private RelativeLayout shoplist_rl;
    private TextView mTasteTv;
    private TextView mDistributionTv;
    private TextView mSortTv;
    private AutoListView mListView;
    /**
     * Backing list for shopAdapter: a refresh reply replaces its contents, a load-more reply
     * appends to it, and onLoad reads its last element's id as the paging cursor.
     */
    private List<ShopResponse> mDatasource = new ArrayList<ShopResponse>();
    private int mCurrentPopIndex = 1;
    private final int POP_TASTE = 1;
    /**
     * Values stored as mListView's tag to guard load-more: onLoad only sends a request while the
     * tag equals MOER_NO_LOADING and switches it to MOER_LOADING first, and the load-more reply or
     * a load-more failure switches it back.
     */
    private final String MOER_LOADING = "yes";
    private final String MOER_NO_LOADING = "no";
    /**
     * Sent as the last argument of getShopPromise from the empty panel's button.
     */
    private final String PROMISE = "android";
    private final int POP_DISTRIBUTION = 2;
    private final int POP_SORT = 3;
    private UserLocation user_location;
    private boolean isShop = true;//是否是店铺
    private int mDistance = 3000;
    private LinearLayout mLinLayout;
    private ImageView mReturnTop;
    /**
     * Search center. A value of 0 in either coordinate counts as no position yet, so onRefresh and
     * onLoad send nothing until preferences, a location fix or the location picker supplies one.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Activity-result code for LocationSearchActivity, checked in onActivityResult.
     */
    private final static int REQUEST_CODE_USER_LOCATION = 1;
    private DbUserLocation mUserLocationDB;
    private RelativeLayout topcelecte_rl;
    private TextView topcelecte_tx;
    /**
     * Request codes added to each biz object so that onResponse and onFailure can tell replies
     * apart: codes 1 and 2 go through shopListBiz, code 3 through mShopBiz, and code 111 through
     * bizSearchBiz.
     */
    private final int HTTP_REQUEST_CODE_REFRESH = 1;
    private final int HTTP_REQUEST_CODE_MORE = 2;
    private final int HTTP_REQUEST_PROMISE = 3;
    private final int HTTP_REQUEST_CODE_SEARCH = 111;
    /**
     * Holds the biz object for the latest list request. onRefresh and onLoad clear the previous
     * instance's listener and drop it before creating a new one.
     */
    private ShopBiz shopListBiz;
    private ShopBiz mShopBiz;
    /**
     * 记录点击后响应的店铺位置
     */
    private int mCurrIndex;
    private View mNotExistView;
    private TextView mNotExistsTv;
    private TextView mNotExists_tv2;
    private TextView promise_tv;
    /**
     * Parsed from the JSON string form of a refresh reply and formatted into mNotExists_tv2. It
     * stays null if that key never arrives, because the JSONException is only printed.
     */
    private String promiseNum;
    private int mFreightIndex;
    private int mOrderIndex;
    /**
     * Keeps a second popup from opening: each tab click checks and sets it, and each popup's
     * dismiss listener clears it.
     */
    private Boolean isShow=false;//是否点击了弹出框

    /**
     * 商品类型筛选UI
     **/
    private ImageView searchImage;
    private Button searchBtn;
    private TextView tvTitle;
    private SPreferenceConfig dbConfig;
    private ShopSearchBiz bizSearchBiz;

    /**
     * Filter values passed unchanged to every getSearchShopList call, both for refresh and for
     * load-more. They stay null until the intent extras or a popup selection set them.
     */
    private String category_id;//类型id
    private String district_id;//商区id
    private String sort_id;//排序id
    private String keywords;//搜索关键字

    /**
     * True when initialize restored coordinates from preferences. In that case a later location
     * fix only updates the stored position and does not start a second refresh, because initialize
     * already refreshed around the saved point.
     */
    private boolean isLongitude=false;

    private int shop_type;

    private ShopListAdapter shopAdapter;

    /**
     * districtOne is the first-level district whose children the district popup lists.
     * districtSelectOne is the first-level entry last tapped in that popup's left list, and it is
     * copied into districtOne only when a child is chosen.
     */
    private ShopTagOne districtOne;//商区二级
    private ShopTagTwo districtTwo;
    private ShopTagOne districtSelectOne;//选中的商区二级

    private ShopTagOne sortOne;//排序一级
    private ShopTagTwo sortTwo;
    /**
     * shopTagOne is the current first-level category, set from the intent extras or the top popup.
     * When the tag reply arrives, its list is filled from the matching entry. shopTagTwo is the
     * last second-level pick.
     */
    private ShopTagOne shopTagOne;//品类
    private ShopTagTwo shopTagTwo;//品类二级
    private ShopTagOne shopTagSelectOne;//选中品类二级

    /**
     * Filter tag tree from the code 111 reply. Until it arrives, every click on a filter tab is
     * ignored.
     */
    private ShopTag shopTag;

    int GONE = 1;
    int VISIBLE = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState, String tag) {
        setContentView(R.layout.shop_all_list);
    }

    @Override
    protected void findView() {
        // The top selector opens the first-level category popup through onClick.
        topcelecte_rl = (RelativeLayout) findViewById(R.id.shop_all_list_topcelecte_rl);
        topcelecte_tx = (TextView) findViewById(R.id.shop_all_list_topcelecte_tx);
        topcelecte_tx.setOnClickListener(this);

        shoplist_rl = (RelativeLayout) findViewById(R.id.base_findshop_shoplist_rl);
        mNotExistView = findViewById(R.id.notExist_rllayout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
        mNotExists_tv2 = (TextView) findViewById(R.id.mNotExists_tv2);
        promise_tv = (TextView) findViewById(R.id.promise_tv);
        mTasteTv = (TextView) findViewById(R.id.all_flavors_btn);
        mTasteTv.setOnClickListener(this);
        mDistributionTv = (TextView) findViewById(R.id.shipment_limitation_btn);
        mDistributionTv.setOnClickListener(this);
        mSortTv = (TextView) findViewById(R.id.default_sort_btn);
        mSortTv.setOnClickListener(this);
        mTasteView = (RelativeLayout) findViewById(R.id.flavors_rllayout);
        mDistributionView = (RelativeLayout) findViewById(R.id.costs_rllayout);
        mSortView = (RelativeLayout) findViewById(R.id.sort_rllayout);
        mTasteView.setOnClickListener(this);
        mDistributionView.setOnClickListener(this);
        mSortView.setOnClickListener(this);
        mListView = (AutoListView) findViewById(R.id.listView);
        // onLoad calls equals on this tag, so it must be set before the first load-more callback
        // arrives.
        mListView.setTag(MOER_NO_LOADING);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnGetFirstPositionListener(this);
        // One adapter instance lives for the whole screen. Every change to mDatasource is pushed
        // through shopAdapter.update.
        shopAdapter = new ShopListAdapter(this);
        mListView.setAdapter(shopAdapter);
        this.findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
        searchImage = (ImageView) findViewById(R.id.around_search_img);
        // The search icon opens the keyword screen with the current center, boxed as Double, so
        // that search runs around the same point. Both values are 0 until a position is known.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("mLongitude", mLongitude);
                bundle.putSerializable("mLatitude", mLatitude);
                startIntent(KeywordsSearchActivity.class, bundle);
            }
        });
        mLinLayout = (LinearLayout) findViewById(R.id.linlayout);
        // mReturnTop scrolls the list back to its first row through onClick.
        mReturnTop = (ImageView) findViewById(R.id.imageview_return_top);
        mReturnTop.setOnClickListener(this);
    }

    @Override
    protected void onReceiveBroadcast(int action) {
        // Action 710 flips the favourite flag of the last shop opened from the list. mCurrIndex
        // holds the list-view position, and the code treats it as one past the data index:
        // position 3 updates mDatasource[2]. A position of 0 leaves the list untouched.
        switch (action) {
            case 710:
                if (mCurrIndex > 0) {
                    ShopResponse shopResp = mDatasource.get(mCurrIndex - 1);
                    shopResp.setFav(!shopResp.isFav());
                    mDatasource.set(mCurrIndex - 1, shopResp);
                    shopAdapter.update(mDatasource);
                }
                break;
        }
        super.onReceiveBroadcast(action);
    }

    @Override
    protected void initialize() {
        // Each choose adapter gets a preselected label and its options from a string-array
        // resource.
        mTasteAdapter = new RestaurantsChooseAdapter(this);
        mTasteAdapter.setSelect("\u5168\u90e8\u5206\u7c7b");
        mTasteAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_list_distance)));

        mDistributionAdapter = new RestaurantsChooseAdapter(this);
        mDistributionAdapter.setSelect(getString(R.string.service));
        mDistributionAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_list_service_type)));

        mSortAdapter = new RestaurantsChooseAdapter(this);
        mSortAdapter.setSelect(getString(R.string.default_sort));
        mSortAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_default_sort_arrays)));
        // This activity is passed as the BDLocationListener, so fixes arrive in onReceiveLocation.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);

        // mShopBiz carries only the code 3 request sent from the empty panel. The list requests
        // use shopListBiz.
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        mShopBiz.unReceiverBroadcast();
        mUserLocationDB = new DbUserLocation(this);
        Bundle bundle = getIntent().getExtras();
        // When the screen is opened for a category, the int extra becomes both shopTagOne's pid
        // and the category_id filter as a string (12 becomes "12"). The name labels the title, the
        // category tab and the top selector.
        if (bundle != null && bundle.containsKey("category_name")) {
            shopTagOne = new ShopTagOne();
            shopTagOne.setName(bundle.getString("category_name"));
            tvTitle.setText(bundle.getString("category_name"));
            shopTagOne.setPid(bundle.getInt("category_id") + "");
            category_id = bundle.getInt("category_id") + "";
            mTasteTv.setText(bundle.getString("category_name"));
            topcelecte_tx.setText(bundle.getString("category_name"));

        }

        // First request for the filter tag tree. onResponse requests it again after each refresh
        // reply until it has arrived.
        bizSearchBiz = ShopSearchBiz.getNewBiz(this, this);
        bizSearchBiz.addRequestCode(HTTP_REQUEST_CODE_SEARCH);
        bizSearchBiz.unReceiverBroadcast();
        bizSearchBiz.getSearchTagList();
        dbConfig = new SPreferenceConfig(this);

        // Opens the module guide while the preference flag for the shop guide is still set.
        if (dbConfig.getModuleIsFirst(Constants.IS_SHOP_GUIDE_FIRST)) {
            GuideCommon.goToModuleAct(this, 3);
        }
        // Restores the last saved center, stored as strings by onReceiveLocation. Both strings
        // must be non-empty, or the coordinates stay 0 and the screen waits for a location fix.
        if (!TextUtils.isEmpty(dbConfig.getLongitude()) && !TextUtils.isEmpty(dbConfig.getLatitude())) {
            mLongitude = Double.valueOf(dbConfig.getLongitude());
            mLatitude = Double.valueOf(dbConfig.getLatitude());
            isLongitude=true;
        }
        // The progress dialog shown here is dismissed by onResponse or onFailure. Without
        // coordinates, onRefresh only ends the list's refresh state, and the first request waits
        // for a location fix.
        showLoadingProgressDialog();
        onRefresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is handled. The location is read back from the database as the
        // latest saved entry, not from the result intent, and it then becomes the new center for a
        // refresh.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_LOCATION:
                    user_location = mUserLocationDB.getLatestLocation(null);
                    mLocationBtn.setText(user_location.getStreet());
                    mLongitude = user_location.getLongitude();
                    mLatitude = user_location.getLatitude();
                    onRefresh();
                    break;
            }
        }
    }

    /**
     * Stops the client only if it is running and then drops it, so later calls do nothing. A
     * client that was never started is kept.
     */
    private void stopBaiduLocate() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Accepts only a non-null fix with a nonzero latitude and a non-empty address string. The
        // client is stopped at once, so one accepted fix is used per screen.
        if (bdLocation != null && bdLocation.getLatitude() != 0 && bdLocation.getLatitude() != 0
                && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
            stopBaiduLocate();

            mLocationBtn.setText(bdLocation.getStreet());
            mLongitude = bdLocation.getLongitude();
            mLatitude = bdLocation.getLatitude();

            user_location = new UserLocation();
            user_location.setLatitude(mLatitude);
            user_location.setLongitude(mLongitude);
            user_location.setCity(bdLocation.getCity());
            user_location.setAddrStr(bdLocation.getAddrStr());
            user_location.setStreet(bdLocation.getStreet());
            // Each accepted fix is saved to the local location database, which is what
            // onActivityResult later reads back as the latest location.
            mUserLocationDB.addUserLocaiton(user_location);//保存到本地数据库
            if(isLongitude==false){
                //定位成功，自动刷新
                onRefresh();
            }
            // Persisted as strings so that the next initialize can restore the center without
            // waiting for a fix.
            dbConfig.setLongitude(String.valueOf(mLongitude));
            dbConfig.setLatitude(String.valueOf(mLatitude));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lllayout:
            case R.id.location_tv:
                // Passes the current user_location, which is still null before any fix or pick, to
                // the location picker.
                Intent intent = new Intent(FindShopList.this, LocationSearchActivity.class);
                intent.putExtra("data", user_location);
                startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
                break;
            // The four filter tabs follow the same pattern: a click is ignored until the tag tree
            // has loaded and while another popup is open. Otherwise the tab is marked selected and
            // its popup is sized from shoplist_rl's width.
            case R.id.flavors_rllayout:
            case R.id.all_flavors_btn:
                if (shopTag!=null && !isShow) {
                    isShow = true;
                    mTasteTv.setSelected(true);
                    showShopTwoPopupWindow(shoplist_rl.getWidth(), shoplist_rl.getHeight());
                }
                break;
            case R.id.costs_rllayout:
            case R.id.shipment_limitation_btn:
                if (shopTag != null && !isShow) {
                    isShow = true;
                    mDistributionTv.setSelected(true);
                    showDistrictPopupWindow(shoplist_rl.getWidth(), shoplist_rl.getHeight());
                }
                break;
            case R.id.sort_rllayout:
            case R.id.default_sort_btn:
                if (shopTag!= null && !isShow) {
                    isShow = true;
                    mSortTv.setSelected(true);
                    showSortPopupWindow(shoplist_rl.getWidth(), shoplist_rl.getHeight());
                }
                break;
            case R.id.shop_all_list_topcelecte_tx:
                if (shopTag != null && !isShow) {
                    isShow = true;
                    topcelecte_tx.setSelected(true);
                    showshopTopPopupWindow(shoplist_rl.getWidth(), shoplist_rl.getHeight());
                }
                break;
            case R.id.imageview_return_top:
                // Jumps the list to row 0 without animation.
                mListView.setSelection(0);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops locating so that no fix is delivered to this activity once it is destroyed.
        stopBaiduLocate();
    }


    /**
     * Empties the list and shows the empty panel. The message is no_search_shop when shop_type,
     * mFreightIndex and mOrderIndex are all 0, and no_data_for_filter otherwise. The panel's text
     * also carries promiseNum.
     */
    private void clearDistanceAdapter() {
        mDatasource.clear();
        shopAdapter.update(mDatasource);
        if(shop_type==0&&mFreightIndex==0&&mOrderIndex==0){
            //加载无数据
            mNotExistsTv.setText(R.string.no_search_shop);
        }else{
            //加载筛选无数据
            mNotExistsTv.setText(R.string.no_data_for_filter);
        }
        mNotExistView.setVisibility(View.VISIBLE);
        String promiseNumber = getString(R.string.promise_number);
        mNotExists_tv2.setText(String.format(promiseNumber, promiseNum));
        // Each call installs a new listener that sends the code 3 request with the current street,
        // or null when no location is known yet, together with the center, 1 and PROMISE.
        promise_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mShopBiz.addRequestCode(HTTP_REQUEST_PROMISE);
                mShopBiz.getShopPromise(user_location != null ? user_location.getStreet() : null, mLongitude, mLatitude, 1, PROMISE);
            }
        });
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // The progress dialog is dismissed for every reply, whatever its request code.
        dismissProgressDialog();
        // A code 3 reply hides the panel's button and shows a dialog at 80% of the stored screen
        // width (1080 becomes 864). It then refreshes the list.
        if (requestCode == HTTP_REQUEST_PROMISE) {
            promise_tv.setVisibility(View.GONE);
            View v = LayoutInflater.from(this).inflate(R.layout.plea, null);
            v.setMinimumWidth((int) (new SPreferenceConfig(this).getWidth() * 0.8));
            DialogUtils.showCustomDialog(this, v);
            onRefresh();
        } else {
            // The empty panel is hidden first. The string branch below shows it again through
            // clearDistanceAdapter.
            mListView.onRefreshComplete();
            mNotExistView.setVisibility(View.GONE);
            switch (requestCode) {
                case HTTP_REQUEST_CODE_REFRESH:
                    // An array reply replaces the whole list, and an empty array simply clears it.
                    if (response instanceof ShopResponse[]) {
                        ShopResponse[] mResponse = (ShopResponse[]) response;
                        if (Utils.isArrayEmpty(mResponse)) {
                            mDatasource.clear();
                            shopAdapter.update(mDatasource);
                        } else {
                            final List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
                            dataSource.addAll(Arrays.asList(mResponse));
                            mDatasource.clear();
                            mDatasource.addAll(dataSource);
                            shopAdapter.update(mDatasource);
                        }
                    } else if (response instanceof String) {
                        String promiseJson = (String) response;
                        try {
                            JSONObject promiseObject = new JSONObject(promiseJson);
                            promiseNum = promiseObject.getString("promiseNum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        clearDistanceAdapter();
                    }
                    // Retries the tag tree request after each refresh reply for as long as no tag
                    // reply has arrived.
                    if(shopTag == null) { //请求过，则不需要再次请求
                        bizSearchBiz = ShopSearchBiz.getNewBiz(this, this);
                        bizSearchBiz.addRequestCode(HTTP_REQUEST_CODE_SEARCH);
                        bizSearchBiz.unReceiverBroadcast();
                        bizSearchBiz.getSearchTagList();
                    }
                    break;
                case HTTP_REQUEST_CODE_MORE:
                    // 重置标志，允许继续加载更多
                    mListView.setTag(MOER_NO_LOADING);
                    // A non-empty page is appended after the existing rows. An empty page or a
                    // reply of another type reports a result size of 0 to the list view and leaves
                    // mDatasource unchanged.
                    if (response instanceof ShopResponse[]) {
                        ShopResponse[] mResponse = (ShopResponse[]) response;
                        if (Utils.isArrayEmpty(mResponse)) {
                            mListView.setResultSize(0);
                        } else {
                            List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
                            dataSource.addAll(Arrays.asList(mResponse));
                            mDatasource.addAll(dataSource);
                            shopAdapter.update(mDatasource);
                        }
                    } else {
                        mListView.setResultSize(0);
                    }
                    break;
                case HTTP_REQUEST_CODE_SEARCH:
                    // Stores the tag tree, then copies the second-level list of the first shop
                    // category whose pid matches shopTagOne's into shopTagOne. That list feeds the
                    // category grid popup.
                    if (response instanceof ShopTag) {
                        shopTag = (ShopTag) response;
                        if(shopTag.getShop() != null){
                            for (int i=0;i<shopTag.getShop().size();i++){
                                if(shopTag.getShop().get(i).getPid().equals(shopTagOne.getPid())){
                                    shopTagOne.setList(shopTag.getShop().get(i).getList());
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Every failure shows its message and ends both the refresh and the load-more states. Only
        // a load-more failure resets the loading tag, so paging can be retried.
        ToastUtil.show(this, msg);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_MORE:
                mListView.setTag(MOER_NO_LOADING);
                break;
        }
        mListView.onRefreshComplete();
        mListView.onLoadComplete();

        dismissProgressDialog();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ShopResponse bean = (ShopResponse) adapterView.getItemAtPosition(position);
        mCurrIndex = position;
        if (bean != null) {
            Bundle bundle = new Bundle();
            bean.setLongitude(mLongitude);
            bean.setLatitude(mLatitude);
            bundle.putSerializable("data", bean);
            startIntent(ShopProfileActivity.class, bundle);
        }
    }

    /**
     * Two lists: first-level districts on the left and the children of the highlighted one on the
     * right. Without a previous choice, the first district is highlighted. Tapping a child sets
     * district_id and its label, then clears the list and refreshes it.
     */
    private void showDistrictPopupWindow(int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.base_findshop_popup_category, null);
        LinearLayout findshop_pop_b_ly = (LinearLayout) layout.findViewById(R.id.findshop_pop_b_ly);
        // Tapping findshop_pop_b_ly closes the popup without changing any filter.
        findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtPopWin.dismiss();
            }
        });
        ListView rootList = (ListView) layout.findViewById(R.id.rootcategory);
        final ShopTagOneAdapter oneAdapter = new ShopTagOneAdapter(this);
        rootList.setAdapter(oneAdapter);
        oneAdapter.update(shopTag.getDistrict());

        ListView childList = (ListView) layout.findViewById(R.id.childcategory);
        final ShopTagTwoAdapter twoAdapter = new ShopTagTwoAdapter(this);
        childList.setAdapter(twoAdapter);

        if (districtOne == null && shopTag.getDistrict() != null && shopTag.getDistrict().size() > 0) {
            districtOne = shopTag.getDistrict().get(0);
        }

        if (districtOne != null) {
            oneAdapter.updatePid(districtOne.getPid());
            twoAdapter.update(districtOne.getList());
        }

        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on the left list only changes the highlight and the candidate
                // districtSelectOne. No request is sent until a child is chosen.
                districtSelectOne = (ShopTagOne) oneAdapter.getmDataSource().get(position);
                oneAdapter.updatePid(oneAdapter.getmDataSource().get(position).getPid());
                twoAdapter.update(oneAdapter.getmDataSource().get(position).getList());
            }
        });

        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Commits the highlighted first level together with the chosen child, so the next
                // opening shows the same pair.
                districtOne =districtSelectOne;
                districtTwo = twoAdapter.getmDataSource().get(position);
                district_id = twoAdapter.getmDataSource().get(position).getDistrict_id();
                mDistributionTv.setText(twoAdapter.getmDataSource().get(position).getName());
                districtPopWin.dismiss();
                mDatasource.clear();
                shopAdapter.update(mDatasource);
                showLoadingProgressDialog();
                onRefresh();
            }
        });

        // The handlers above read this field when they run, and it is assigned here before the
        // popup shows. The popup fills the given width and is anchored below mTasteView.
        districtPopWin = DialogUtils.getPopupWhindow(this, layout, width, LayoutParams.MATCH_PARENT);
        districtPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                mDistributionTv.setSelected(false);
            }
        });
        districtPopWin.setAnimationStyle(1);
        districtPopWin.showAsDropDown(mTasteView, 5, 1);
    }

    /**
     * A single list of sort options, highlighted by sort id, with the first option used when
     * nothing was chosen yet. A tap sets sort_id and the tab label, clears the list and refreshes
     * it.
     */
    private void showSortPopupWindow(int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.base_findshop_popup_sort_category, null);
        LinearLayout findshop_pop_b_ly = (LinearLayout) layout.findViewById(R.id.findshop_pop_b_ly);
        findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopWin.dismiss();
            }
        });
        ListView rootList = (ListView) layout.findViewById(R.id.rootcategory);

        final ShopTagSortOneAdapter oneAdapter = new ShopTagSortOneAdapter(this);
        rootList.setAdapter(oneAdapter);
        oneAdapter.update(shopTag.getSort());
        if (sortOne == null && shopTag.getSort() != null && shopTag.getSort().size() > 0) {
            sortOne =  shopTag.getSort().get(0);
        }

        if (sortOne != null) {
            oneAdapter.updatePid(sortOne.getSort_id());
        }

        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                sortOne = oneAdapter.getmDataSource().get(position);
                sort_id = oneAdapter.getmDataSource().get(position).getSort_id();
                oneAdapter.updatePid(oneAdapter.getmDataSource().get(position).getSort_id());
                mSortTv.setText(oneAdapter.getmDataSource().get(position).getName());
                sortPopWin.dismiss();
                mDatasource.clear();
                shopAdapter.update(mDatasource);
                showLoadingProgressDialog();
                onRefresh();
            }
        });

        // Assigned before showing, so the close handlers above act on this instance. The popup is
        // anchored below mTasteView like the other filter popups.
        sortPopWin = DialogUtils.getPopupWhindow(this, layout, width, LayoutParams.MATCH_PARENT);
        sortPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                mSortTv.setSelected(false);
            }
        });
        sortPopWin.setAnimationStyle(1);
        sortPopWin.showAsDropDown(mTasteView, 5, 1);

    }

    /**
     * Lists the first-level shop categories and highlights the current shopTagOne by pid. A tap
     * switches shopTagOne, sets category_id to that first-level pid, relabels both category labels
     * and refreshes without the progress dialog.
     */
    private void showshopTopPopupWindow(int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.base_findshop_popup_sort_category, null);
        LinearLayout findshop_pop_b_ly = (LinearLayout) layout.findViewById(R.id.findshop_pop_b_ly);
        findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               shopTopPopWin.dismiss();
            }
        });
        ListView rootList = (ListView) layout.findViewById(R.id.rootcategory);

        final ShopTagShopTopOneAdapter oneAdapter = new ShopTagShopTopOneAdapter(this);
        rootList.setAdapter(oneAdapter);
        oneAdapter.update(shopTag.getShop());
        if (shopTagOne != null) {
            oneAdapter.updatePid(shopTagOne.getPid());
        }

        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                shopTagOne = oneAdapter.getmDataSource().get(position);
                topcelecte_tx.setText(shopTagOne.getName());
                mTasteTv.setText(shopTagOne.getName());
                category_id = shopTagOne.getPid();
                shopTopPopWin.dismiss();
                mDatasource.clear();
                shopAdapter.update(mDatasource);
                onRefresh();
            }
        });

         // This popup is anchored below topcelecte_rl, not below mTasteView.
         shopTopPopWin = DialogUtils.getPopupWhindow(this, layout, width, LayoutParams.MATCH_PARENT);
        shopTopPopWin.setAnimationStyle(1);
        shopTopPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                topcelecte_tx.setSelected(false);
            }
        });
        shopTopPopWin.showAsDropDown(topcelecte_rl, 5, 1);
    }

    /**
     * Shows shopTagOne's second-level categories in a grid, so shopTagOne must already be set by
     * the intent extras or the top popup. The grid highlights whatever category_id currently
     * holds.
     */
    private void showShopTwoPopupWindow(int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.base_findshop_popup_shop_two, null);
        LinearLayout findshop_pop_b_ly = (LinearLayout) layout.findViewById(R.id.findshop_pop_b_ly);
        findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopTwoPopWin.dismiss();
            }
        });
        GridView rootList = (GridView) layout.findViewById(R.id.rootcategory);

        final ShopTagShopTwoAdapter twoAdapter = new ShopTagShopTwoAdapter(this);
        rootList.setAdapter(twoAdapter);
        twoAdapter.update(shopTagOne.getList());
        twoAdapter.updatePid(category_id);
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // category_id now holds a second-level id, and the top popup can later overwrite
                // it with a first-level pid. The same filter field holds either level.
                shopTagTwo = twoAdapter.getmDataSource().get(position);
                category_id = twoAdapter.getmDataSource().get(position).getCategory_id();
                mTasteTv.setText(twoAdapter.getmDataSource().get(position).getName());
                shopTwoPopWin.dismiss();
                mDatasource.clear();
                shopAdapter.update(mDatasource);
                showLoadingProgressDialog();
                onRefresh();
            }
        });

        // Assigned before showing, so the close handler above acts on this instance. The dismiss
        // listener clears isShow and the category tab's selected state.
        shopTwoPopWin = DialogUtils.getPopupWhindow(this, layout, width, LayoutParams.MATCH_PARENT);
        shopTwoPopWin.setAnimationStyle(1);
        shopTwoPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                mTasteTv.setSelected(false);
            }
        });
        shopTwoPopWin.showAsDropDown(mTasteView, 5, 1);

    }
    /**
     * A new PopupWindow is created each time its filter tab opens. The listeners built in the show
     * methods read these fields.
     */
    PopupWindow districtPopWin=null;
    PopupWindow sortPopWin=null;
    PopupWindow shopTopPopWin=null;
    PopupWindow shopTwoPopWin=null;

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
       // Sends a request only with a known center, a non-empty list and no load already in flight;
       // otherwise the list's load state is simply ended. The cursor is the last shop's id: with
       // 20 rows, the id of mDatasource[19] is sent.
       if(mLongitude !=0 && mLatitude !=0 && mDatasource.size()!=0 && mListView.getTag().equals(MOER_NO_LOADING)){
           // The tag is set before the request is sent, so a second onLoad before the reply does
           // nothing.
           mListView.setTag(MOER_LOADING);
           if(shopListBiz !=null){
               shopListBiz.setHttpListener(null);
               shopListBiz=null;
           }
           shopListBiz=ShopBiz.getNewBiz(this,this);
           shopListBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
           shopListBiz.unReceiverBroadcast();
           shopListBiz.getSearchShopList(mLongitude,mLatitude,category_id,district_id,sort_id,mDatasource.get(mDatasource.size()-1).getId(),keywords);
       }else {
           mListView.onLoadComplete();
       }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Needs both coordinates nonzero. A previous biz is dropped and the loading tag reset, so
        // a load-more still waiting is abandoned in favour of the first page. The request passes 0
        // where onLoad passes the last shop id.
        if(mLongitude !=0 && mLatitude !=0){
            if(shopListBiz !=null){
                shopListBiz.setHttpListener(null);
                shopListBiz=null;
                mListView.setTag(MOER_NO_LOADING);
            }
            shopListBiz=ShopBiz.getNewBiz(this,this);
            shopListBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            shopListBiz.unReceiverBroadcast();
            shopListBiz.getSearchShopList(mLongitude,mLatitude,category_id,district_id,sort_id,0,keywords);
        }else {
            // Without a center, only the list's refresh state is ended and no request is sent.
            mListView.onRefreshComplete();
        }
    }


    @Override
    public void getFirstPosition(int firstVisibleItem) {
    }
}
