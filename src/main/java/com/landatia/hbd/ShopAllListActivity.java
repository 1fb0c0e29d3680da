/*
 * Shows a pull-to-refresh list of shops near the user, narrowed by three popup filters for
 * category, service and sort order. Coordinates come from a Baidu location fix in
 * onReceiveLocation or from a location picked in LocationSearchActivity. Either path stores
 * mLongitude and mLatitude and calls onRefresh, which only ends the spinner while either
 * coordinate is still 0.0. ShopBiz requests are tagged with a request code that comes back in
 * onResponse or onFailure: refresh replaces mDataSource, load-more appends to it, and a promise
 * request shows a dialog. The filter fields shop_type, mFreightIndex and mOrderIndex are read by
 * every list request.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.RestaurantsChooseAdapter;
import com.landatia.hbd.adapter.ShopListAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户列表主界面
 */
public class ShopAllListActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        OnHttpListener, AdapterView.OnItemClickListener {

    /**
     * Empty-state panel. clearDistanceAdapter makes it visible, and any list response hides it
     * again.
     */
    private View mNotExistView;
    private ShopListAdapter shopAdapter;
    private PullToRefreshListView mListView;
    private TextView mLocationBtn;

    /** Location */
    private static final int REQUEST_CODE_USER_LOCATION = 1;
    /**
     * Created in initialize. Once stopped it is set to null, so later calls to stopBaiduLocate do
     * nothing.
     */
    private LocationClient mLocationClient = null;
    /**
     * Stays 0.0 until a location arrives. A zero value in either coordinate blocks refresh and
     * load-more requests.
     */
    private double mLongitude;
    private double mLatitude;
    private DbUserLocation mUserLocationDB;
    /**
     * Latest location, from a fix or from the database. It is null until one arrives and is handed
     * to LocationSearchActivity as its "data" extra.
     */
    private UserLocation userLocation;

    /** PopupWindow */
    private static final int POP_TASTE = 1;
    private static final int POP_DISTRIBUTION = 2;
    private static final int POP_SORT = 3;
    private PopupWindow mTastePop;
    private PopupWindow mDistributionPop;
    private PopupWindow mSortPop;
    /**
     * The popup on screen now. Item clicks dismiss it, and its dismiss listener clears the
     * highlight on all six filter headers.
     */
    private PopupWindow mCurrentPop;
    private TextView mTasteTv;
    private TextView mDistributionTv;
    private TextView mSortTv;
    private RelativeLayout mTasteView;
    private RelativeLayout mDistributionView;
    private RelativeLayout mSortView;
    private RestaurantsChooseAdapter mTasteAdapter;
    private RestaurantsChooseAdapter mDistributionAdapter;
    private RestaurantsChooseAdapter mSortAdapter;
    /**
     * Service filter code sent to the server. It is mapped from the chosen item's text, and 0
     * means all services.
     */
    private int mFreightIndex;
    /**
     * Sort filter, taken directly as the list position of the chosen sort item.
     */
    private int mOrderIndex;
    private int mDistance = 3000;
    /**
     * Category filter, taken as the list position of the chosen item. Position 2 switches the
     * service popup to its reduced list.
     */
    private int shop_type;

    /** Misc */
    private static final int REQUEST_TYPE_RESTRAURANT = 1;
    /**
     * Tells the shared mPopItemClickListener which filter mCurrentPop belongs to.
     */
    private int mCurrentPopIndex = POP_TASTE;
    private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
    private ShopBiz mShopBiz;
    /**
     * Filled from the "promiseNum" field of a string refresh reply and formatted into the
     * empty-state text.
     */
    private String promiseNum;
    private String keywords;
    /**
     * List position of the last tapped row. The broadcast handler subtracts one from it to index
     * mDataSource.
     */
    private int mCurrIndex;
    private ImageView searchImg;
    /*Promise request*/
    private final String MOER_LOADING = "yes";
    private final String MOER_NO_LOADING = "no";
    private final String PROMISE = "android";
    /**
     * Codes registered with ShopBiz.addRequestCode before each call and passed back to onResponse
     * and onFailure to tell replies apart.
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    private static final int HTTP_REQUEST_CODE_MORE = 2;
    private static final int HTTP_REQUEST_PROMISE = 3;
    /*NotExist class TextView2 promise*/
    private TextView mNotExistsTv;
    private TextView mNotExists_tv2;
    private TextView promise_tv;
    /*flag*/
    private boolean isShop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState, String extras) {
        setContentView(R.layout.shop_all_list);
    }

    @Override
    protected void findView() {
        /*promise*/
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
        mNotExists_tv2 = (TextView) findViewById(R.id.mNotExists_tv2);
        promise_tv = (TextView) findViewById(R.id.promise_tv);

        /** Filters */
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

        /** List */
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        //MARK listView is whether loadMore
        mListView.setTag(MOER_NO_LOADING);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        shopAdapter = new ShopListAdapter(this);
        mListView.setAdapter(shopAdapter);

        /** Title */
        findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
        searchImg = (ImageView) findViewById(R.id.around_search_img);
        // The search screen receives the current coordinates, which are still 0.0 if no location
        // has arrived yet.
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("mLongitude", mLongitude);
                bundle.putSerializable("mLatitude", mLatitude);
                startIntent(KeywordsSearchActivity.class, bundle);
            }
        });
    }

    /**
     * 收到收藏状态变更的广播后，切换当前商户的收藏状态
     */
    @Override
    protected void onReceiveBroadcast(int what){
        // Broadcast code 710 flips the favourite flag of the shop the user last opened, then
        // redraws the list.
        switch (what) {
            case 710: {
                // A position of 0 is skipped because it would give index -1.
                if(mCurrIndex > 0){
                    ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
                    shopResp.setFav(!shopResp.isFav());
                    mDataSource.set(mCurrIndex - 1, shopResp);
                    shopAdapter.update(mDataSource);
                }
            }
            break;
            default:
                break;
        }
        super.onReceiveBroadcast(what);
    }
    @Override
    protected void initialize() {
        mTasteAdapter = new RestaurantsChooseAdapter(this);
        // Each filter adapter gets its initial selected label before its item list, so the
        // matching row is marked from the start.
        mTasteAdapter.setSelect("全部分类");
        mTasteAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_list_distance)));

        mDistributionAdapter = new RestaurantsChooseAdapter(this);
        mDistributionAdapter.setSelect(getString(R.string.service));
        mDistributionAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_list_service_type)));

        mSortAdapter = new RestaurantsChooseAdapter(this);
        mSortAdapter.setSelect(getString(R.string.default_sort));
        mSortAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_default_sort_arrays)));

        // This activity implements BDLocationListener, and usable fixes are handled in
        // onReceiveLocation.
        mLocationClient = BaiduCommon.initBaiduLocate(this, this);

        /** Biz */
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        mUserLocationDB = new DbUserLocation(this);

        //MarK定位完成后判断，执行onRefresh
        onRefresh(mListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_LOCATION: {
                    // The chosen location is read back as the latest DbUserLocation row, not from
                    // the result Intent. The list is then reloaded around it.
                    userLocation = mUserLocationDB.getLatestLocation(null);
                    mLocationBtn.setText(userLocation.getStreet());
                    mLongitude = userLocation.getLongitude();
                    mLatitude = userLocation.getLatitude();
                    onRefresh(mListView);
                }
                break;
            }
        }
    }

    private void stopBaiduLocate() {
        // Only a started client is stopped and released. If the client was never started, it is
        // kept.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Fixes with a zero latitude or an empty address text are ignored, so locating goes on
        // until a usable fix arrives.
        if (location != null && location.getLatitude() != 0d && location.getLatitude() != 0d
                && !TextUtils.isEmpty(location.getAddrStr())) {
            // Stopping here means only the first usable fix is applied.
            stopBaiduLocate();
            mLocationBtn.setText(location.getStreet());
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();

            /** Sync */
            userLocation = new UserLocation();
            userLocation.setLatitude(mLatitude);
            userLocation.setLongitude(mLongitude);
            userLocation.setCity(location.getCity());
            userLocation.setAddrStr(location.getAddrStr());

            userLocation.setStreet(location.getStreet());
            // Saved to the same DbUserLocation store that onActivityResult reads with
            // getLatestLocation.
            mUserLocationDB.addUserLocaiton(userLocation);
            onRefresh(mListView);
        }
    }

    /**
     * Display PopupWindow
     *
     * @param index
     */
    private void showChoosePop(int index) {
        mCurrentPopIndex = index;
        int showId = 0;
        // Popup width is the stored screen width minus the dp_200 dimension; for example, 1080 px
        // minus 600 px gives 480 px. Each popup is inflated once on first use and then reused.
        int width = new SPreferenceConfig(this).getWidth() - (int) getResources().getDimension(R.dimen.dp_200);
        View view;
        switch (mCurrentPopIndex) {
            case POP_TASTE:
                if (mTastePop == null) {
                    view = LayoutInflater.from(this).inflate(R.layout.restaurants_pop, null);
                    ListView listView = (ListView) view.findViewById(R.id.listView);
                    listView.setOnItemClickListener(mPopItemClickListener);
                    listView.setAdapter(mTasteAdapter);
                    mTastePop = DialogUtils.getPopupWhindow(this, view, width, LayoutParams.WRAP_CONTENT);
                }
                showId = R.id.all_flavors_btn;
                mCurrentPop = mTastePop;
                break;
            case POP_DISTRIBUTION:
                if (mDistributionPop == null) {
                    view = LayoutInflater.from(this).inflate(R.layout.restaurants_pop, null);
                    ListView listView = (ListView) view.findViewById(R.id.listView);
                    listView.setOnItemClickListener(mPopItemClickListener);
                    listView.setAdapter(mDistributionAdapter);
                    mDistributionPop = DialogUtils.getPopupWhindow(this, view, width, LayoutParams.WRAP_CONTENT);
                }
                showId = R.id.shipment_limitation_btn;
                mCurrentPop = mDistributionPop;
                break;
            case POP_SORT:
                if (mSortPop == null) {
                    view = LayoutInflater.from(this).inflate(R.layout.restaurants_pop, null);
                    ListView listView = (ListView) view.findViewById(R.id.listView);
                    listView.setOnItemClickListener(mPopItemClickListener);
                    listView.setAdapter(mSortAdapter);
                    mSortPop = DialogUtils.getPopupWhindow(this, view, width, LayoutParams.WRAP_CONTENT);
                }
                showId = R.id.default_sort_btn;
                mCurrentPop = mSortPop;
                break;
        }
        // The dismiss listener is set again on every show. It clears the highlight on all header
        // views, whichever popup was open.
        mCurrentPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTasteTv.setSelected(false);
                mDistributionTv.setSelected(false);
                mSortTv.setSelected(false);
                mTasteView.setSelected(false);
                mDistributionView.setSelected(false);
                mSortView.setSelected(false);
            }
        });
        // Drops the popup below the header TextView of the chosen filter.
        mCurrentPop.showAsDropDown(findViewById(showId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lllayout:
            // Opens the location picker with the current userLocation, which may be null. The
            // result comes back to onActivityResult under REQUEST_CODE_USER_LOCATION.
            case R.id.location_tv: {
                // Location
                Intent intent = new Intent(this, LocationSearchActivity.class);
                intent.putExtra("data", userLocation);
                startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
            }
            break;
            case R.id.flavors_rllayout:
            case R.id.all_flavors_btn: {
                // Flavor
                mTasteTv.setSelected(true);
                mTasteView.setSelected(true);
                showChoosePop(POP_TASTE);
            }
            break;
            case R.id.costs_rllayout:
            case R.id.shipment_limitation_btn: {
                // Distribution
                mDistributionTv.setSelected(true);
                mDistributionView.setSelected(true);
                showChoosePop(POP_DISTRIBUTION);
            }
            break;
            case R.id.sort_rllayout:
            case R.id.default_sort_btn: {
                // Sort
                mSortTv.setSelected(true);
                mSortView.setSelected(true);
                showChoosePop(POP_SORT);
            }
            break;
        }
    }

    private AdapterView.OnItemClickListener mPopItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing first fires the dismiss listener, which removes the header highlight
            // before the filter is applied.
            mCurrentPop.dismiss();
            String item = (String) parent.getItemAtPosition(position);
            // An empty item is ignored, and no refresh follows.
            if (!TextUtils.isEmpty(item)) {
                switch (mCurrentPopIndex) {
                    case POP_TASTE:
                        shop_type = position;
                        mTasteAdapter.setSelect(item);
                        mTasteTv.setText(item);
                        // Positions 0 and 1 restore the full service list if it had been reduced.
                        // Position 2 switches to the reduced list, and if the service label
                        // currently reads "点菜" or "预订", it resets it to "全部服务" with mFreightIndex
                        // 0. Other positions leave the service list and isShop unchanged.
                        switch (position) {
                            case 0:
                            case 1:
                                if (!isShop) {
                                    mDistributionAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_list_service_type)));
                                }
                                isShop = true;
                                break;
                            case 2:
                                if (isShop) {
                                    mDistributionAdapter.update(Arrays.asList(getResources().getStringArray(R.array.shop_list_service_type1)));
                                    if (mDistributionTv.getText().toString().equals("点菜") || mDistributionTv.getText().toString().equals("预订")) {
                                        mDistributionAdapter.setSelect("全部服务");
                                        mDistributionTv.setText("全部服务");
                                        mFreightIndex = 0;
                                    }
                                }
                                isShop = false;
                                break;
                        }
                        break;
                    case POP_DISTRIBUTION:
                        // Maps the item text to the server's service code: "预订" gives 2, "外卖" or
                        // "外送" gives 1. Text matching no branch keeps the previous mFreightIndex.
                        if (item.equals("全部服务")) {
                            mFreightIndex = 0;
                        } else if (item.equals("点菜"))
                            mFreightIndex = 3;
                        else if (item.equals("预订"))
                            mFreightIndex = 2;
                        else if (item.equals("外卖")
                                || item.equals("外送"))
                            mFreightIndex = 1;
                        else if (item.equals("支付"))
                            mFreightIndex = 4;

                        mDistributionAdapter.setSelect(item);
                        mDistributionTv.setText(item);
                        break;
                    case POP_SORT:
                        mOrderIndex = position;
                        mSortAdapter.setSelect(item);
                        mSortTv.setText(item);
                        break;
                }
                // Every accepted choice reloads the list from the first page with all current
                // filters.
                onRefresh(mListView);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        //用户经纬度不能为空，列表数据不能为空，没有正在进行的加载更多请求
        if (mLongitude != 0.0d && mLatitude != 0.0d && mDataSource.size() != 0
                && mListView.getTag().equals("no")) {
            mListView.setTag(MOER_LOADING);
            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            // The id of the last loaded shop is the paging key. For example, if 20 shops are
            // shown, the 20th shop's id is sent.
            mShopBiz.getShopList(mLongitude, mLatitude, shop_type, null, mFreightIndex, mOrderIndex, mDataSource.get(mDataSource.size() - 1).getId(), keywords);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        //用户经纬度不能为空
        if (mLongitude != 0.0d && mLatitude != 0.0d) {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            mShopBiz.getShopList(mLongitude, mLatitude, shop_type, null, mFreightIndex, mOrderIndex, 0, keywords);
        } else
            mListView.onRefreshComplete();
    }

    /**
     * 清空列表并显示无数据提示
     */
    private void clearDistanceAdapter() {
        // Empties the list before showing the empty state.
        mDataSource.clear();
        shopAdapter.update(mDataSource);

        //更新空界面文字
        if (shop_type == 0 && mFreightIndex == 0 && mOrderIndex == 0) {
            mNotExistsTv.setText(R.string.no_search_shop);
        } else {
            mNotExistsTv.setText(R.string.no_data_for_filter);
        }
        mNotExistView.setVisibility(View.VISIBLE);

        String string = getString(R.string.promise_number);
        mNotExists_tv2.setText(String.format(string, promiseNum));
        // The promise button listener is bound again each time the empty state is shown.
        promise_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShopBiz.addRequestCode(HTTP_REQUEST_PROMISE);
                // userLocation is set on both paths that make the coordinates nonzero, and this
                // view is only reached after a refresh that needed them.
                mShopBiz.getShopPromise(userLocation.getStreet(), mLongitude, mLatitude, 1, PROMISE);
            }
        });
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // A promise reply hides the button and shows a dialog 80 percent of the screen width (1080
        // px gives 864), then reloads the list.
        if (requestCode == HTTP_REQUEST_PROMISE) {
            promise_tv.setVisibility(View.GONE);
            View inflate = LayoutInflater.from(this).inflate(R.layout.plea, null);
            inflate.setMinimumWidth((int) (new SPreferenceConfig(this).getWidth() * 0.8));
            DialogUtils.showCustomDialog(this, inflate);
            onRefresh(mListView);
        } else {
            // Any list reply ends the spinner and hides the empty view. A string refresh reply
            // shows the empty view again below.
            mListView.onRefreshComplete();
            mNotExistView.setVisibility(View.GONE);
            switch (requestCode) {
                case HTTP_REQUEST_CODE_REFRESH:
                    //MARK 服务器获取数据的情况，可能会请求不到数据
                    if (response instanceof ShopResponse[]) {
                        ShopResponse[] mResponse = (ShopResponse[]) response;
                        if (!Utils.isArrayEmpty(mResponse)) {
                            List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
                            dataSource.addAll(Arrays.asList(mResponse));
                            mDataSource.clear();
                            mDataSource.addAll(dataSource);
                            shopAdapter.update(mDataSource);
                        } else {
                            mDataSource.clear();
                            shopAdapter.update(mDataSource);
                        }
                    } else if (response instanceof String) {
                        String mResponse = (String) response;
                        try {
                            JSONObject jsonObject = new JSONObject(mResponse);
                            promiseNum = jsonObject.getString("promiseNum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        clearDistanceAdapter();
                    }

                    break;
                case HTTP_REQUEST_CODE_MORE:
                    // The tag is reset before the reply is checked, so the next last-item event
                    // can request again. An empty array changes nothing, and a non-array reply
                    // shows the not_loadMore toast.
                    mListView.setTag(MOER_NO_LOADING);
                    if (response instanceof ShopResponse[]) {
                        ShopResponse[] mResponse = (ShopResponse[]) response;
                        if (!Utils.isArrayEmpty(mResponse)) {
                            List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
                            dataSource.addAll(Arrays.asList(mResponse));
                            mDataSource.addAll(dataSource);
                            shopAdapter.update(mDataSource);
                        }
                    } else {
                        ToastUtil.show(this, R.string.not_loadMore);
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Every failure shows the message. Refresh failures also end the spinner, load-more
        // failures reset the tag, and promise failures only show the toast.
        ToastUtil.show(this, msg);

        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                mListView.onRefreshComplete();
                break;
            case HTTP_REQUEST_CODE_MORE:
                mListView.setTag(MOER_NO_LOADING);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mCurrIndex is recorded before the null check, so the 710 broadcast handler targets this
        // row. A closed shop only shows a prompt. An open shop gets the user's current coordinates
        // copied in before it is passed to ShopProfileActivity.
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        mCurrIndex = position;

        if (bean != null) {
            if (!bean.isOpen()) {
                ToastUtil.show(this, R.string.closing_prompt);
            } else {
                Bundle bundle = new Bundle();
                bean.setLongitude(mLongitude);
                bean.setLatitude(mLatitude);
                bundle.putSerializable("data", bean);
                startIntent(ShopProfileActivity.class, bundle);
            }
        }
    }
}
