/*
 * Shows a pull-to-refresh list of shops around a pair of coordinates, narrowed by three drop-down
 * pickers and paged by the id of the last shop loaded. Coordinates come from a location fix in
 * onReceiveLocation, which is also saved to the local location store, or from the newest stored
 * location in onRefreshLocation, and both paths end in onRefresh. onRefresh and onLastItemVisible
 * send requests through ShopBiz with a request code. onResponse and onFailure read that code back
 * to replace or extend mDataSource, the list the shop adapter shows. The list view's tag string
 * marks whether a load-more request is pending, so only one runs at a time.
 */
package com.landatia.hbd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.KeywordsSearchActivity;
import com.landatia.hbd.LocationSearchActivity;
import com.landatia.hbd.MainActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.ShopProfileActivity;
import com.landatia.hbd.adapter.RestaurantsChooseAdapter;
import com.landatia.hbd.adapter.ShopListAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 附近美食
 */
public class AroundFragment extends BaseFragment implements OnClickListener,
        BDLocationListener, OnRefreshListener<ListView>,
        OnLastItemVisibleListener, OnHttpListener, OnItemClickListener {

    /**
     * Row position chosen in the taste picker, sent as the shop type filter; 0 until a choice is
     * made.
     */
    private int shop_type;
    private PullToRefreshListView mListView;
    /**
     * Request codes handed to ShopBiz and echoed back to onResponse and onFailure: 1 replaces the
     * list with the first page, 2 appends the next page.
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    private static final int HTTP_REQUEST_CODE_MORE = 2;
    /**
     * Each picker adapter holds its option labels from a string array plus the label currently
     * marked selected.
     */
    private RestaurantsChooseAdapter mSortAdapter;
    private RestaurantsChooseAdapter mDistributionAdapter;
    private RestaurantsChooseAdapter mTasteAdapter;
    private ShopListAdapter shopAdapter;
    private RelativeLayout mTasteView;
    private RelativeLayout mDistributionView;
    private RelativeLayout mSortView;
    private TextView mTasteTv;
    private TextView mDistributionTv;
    private TextView mSortTv;
    /**
     * Each popup is built on first open in showChoosePop and reused on later opens.
     */
    private PopupWindow mTastePop;
    private PopupWindow mDistributionPop;
    private PopupWindow mSortPop;
    /**
     * Set to null once stopped, so stopBaiduLocate stops a client at most once.
     */
    private LocationClient mLocationClient = null;
    private int mDistance = 3000;

    /**
     * Shops on screen; refresh replaces its contents, load-more appends to it, and the adapter is
     * handed this same list after each change.
     */
    private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

    /**
     * Request code used when opening the location search screen from onClick.
     */
    public static final int REQUEST_CODE_USER_LOCATION = 1;

    private ShopBiz mShopBiz;

    /**
     * Search centre; a value of 0 in either field means no location yet, and onRefresh and
     * onLastItemVisible then send nothing.
     */
    private double mLongitude;
    private double mLatitude;

    /**
     * Popup on screen and which picker it belongs to; mPopItemClickListener reads the index to
     * decide which filter a tapped row sets.
     */
    private PopupWindow mCurrentPop;
    private int mCurrentPopIndex = 1;
    private static final int POP_TASTE = 1;
    private static final int POP_DISTRIBUTION = 2;
    private static final int POP_SORT = 3;
    private static final int REQUEST_TYPE_RESTRAURANT = 1;
    /**
     * Latest known location, from a fix or from the store; passed to the location search screen.
     */
    private UserLocation userLocation;
    private DbUserLocation mUserLocationDB;
    private TextView mLocationBtn;
    private TextView mNotExistsTv;
    private View mNotExistView;
    private ImageView searchImg;
    /**
     * Sort and freight codes sent with each request; with shop_type they start at 0, which
     * clearDistanceAdapter treats as no filter set.
     */
    private int mOrderIndex = 0;
    private int mFreightIndex = 0;
    /**
     * List position of the shop last tapped; read by onReceiveBroadcast.
     */
    private int mCurrIndex;
    private String keywords;
    private final String MOER_LOADING = "yes";
    private final String MOER_NO_LOADING = "no";

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState, String mTabTag) {
        return inflater.inflate(R.layout.shop_around_list, container, false);
    }

    @Override
    protected void findView() {
        mNotExistView = (View) findViewById(R.id.notExist_rllayout);
        mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);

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

        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        // "no" means no load-more request is pending; onLastItemVisible sets "yes" before sending,
        // and onResponse and onFailure set it back.
        mListView.setTag("no");
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        shopAdapter = new ShopListAdapter(getActivity());
        mListView.setAdapter(shopAdapter);

        // Tapping the location row goes to onClick, which opens the location search screen.
        findViewById(R.id.lllayout).setOnClickListener(this);
        mLocationBtn = (TextView) findViewById(R.id.location_tv);
        searchImg = (ImageView) findViewById(R.id.around_search_img);
        searchImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Sends the current coordinates so the keyword search works around the same point
                // as this list.
                bundle.putSerializable("mLongitude", mLongitude);
                bundle.putSerializable("mLatitude", mLatitude);
                startIntent(KeywordsSearchActivity.class, bundle);
            }
        });
    }


    @Override
    protected void onReceiveBroadcast(int action) {
        // Action 710 flips the favourite flag of the shop last opened from the list and redraws;
        // action 711 reloads the stored location and refreshes. Every action also reaches the base
        // handler.
        switch (action) {
            case 710:
                // mCurrIndex stays 0 until a shop is tapped, so nothing changes before then; list
                // position p maps to mDataSource index p - 1, e.g. position 3 flips the flag of
                // item 2.
                if (mCurrIndex > 0) {
                    ShopResponse shopResp = mDataSource.get(mCurrIndex - 1);
                    shopResp.setFav(!shopResp.isFav());
                    mDataSource.set(mCurrIndex - 1, shopResp);
                    shopAdapter.update(mDataSource);
                }
                break;
            case 711:
                onRefreshLocation();
                break;
        }
        super.onReceiveBroadcast(action);
    }

    /**
     * Fills the three picker adapters, starts location updates with this fragment as listener,
     * creates ShopBiz reporting back here, opens the location store, then asks for the first page.
     */
    @Override
    protected void initialize() {
        mTasteAdapter = new RestaurantsChooseAdapter(getActivity());
        mTasteAdapter.setSelect("全部分类");
        mTasteAdapter.update(Arrays.asList(getResources().getStringArray(
                R.array.shop_list_distance)));
        mDistributionAdapter = new RestaurantsChooseAdapter(getActivity());
        mDistributionAdapter.setSelect(getString(R.string.service));
        mDistributionAdapter.update(Arrays.asList(getResources()
                .getStringArray(R.array.shop_list_service_type)));
        mSortAdapter = new RestaurantsChooseAdapter(getActivity());
        mSortAdapter.setSelect(getString(R.string.default_sort));
        mSortAdapter
                .update(Arrays.asList(getResources().getStringArray(
                        R.array.shop_default_sort_arrays)));

        // 初始化百度定位
        mLocationClient = BaiduCommon.initBaiduLocate(getActivity(), this);

        mShopBiz = new ShopBiz(getActivity());
        mShopBiz.setHttpListener(this);
        mUserLocationDB = new DbUserLocation(getActivity());

        // Unless a fix has already arrived, the coordinates are still 0 here, so this only closes
        // the refresh indicator and the first accepted fix sends the real request.
        onRefresh(mListView);
    }

    /**
     * Uses the newest stored location: shows its street, adopts its coordinates and reloads the
     * first page with the current filters. Expects the store to hold at least one location.
     */
    public void onRefreshLocation() {
        userLocation = mUserLocationDB.getLatestLocation(null);
        mLocationBtn.setText(userLocation.getStreet());
        mLongitude = userLocation.getLongitude();
        mLatitude = userLocation.getLatitude();
        onRefresh(mListView);
    }

    private void stopBaiduLocate() {
        // Only a running client is stopped, then the reference is dropped, so later calls,
        // including the one from onDestroy, do nothing.
        if (null != mLocationClient && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * Accepts a fix only when it is non-null, has a non-zero latitude and a non-empty address;
     * otherwise it keeps waiting. An accepted fix stops the client, becomes the search centre, is
     * saved to the store and triggers a first-page load.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (null != location && location.getLatitude() != 0
                && location.getLatitude() != 0 && !TextUtils.isEmpty(location.getAddrStr())) {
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

    /**
     * Shared by all three picker lists; mCurrentPopIndex, set by showChoosePop, tells which filter
     * the tapped row changes. The popup is dismissed before anything else, so its highlights clear
     * even when the row is empty and ignored.
     */
    private OnItemClickListener mPopItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mCurrentPop.dismiss();
            String item = (String) parent.getItemAtPosition(position);
            if (TextUtils.isEmpty(item))
                return;
            switch (mCurrentPopIndex) {
                case POP_TASTE:
                    shop_type = position;
                    mTasteAdapter.setSelect(item);
                    mTasteTv.setText(item);
                    break;
                case POP_DISTRIBUTION:
                    // Maps the freight picker row to the code sent to the server: rows 0 to 4 give
                    // 0, 3, 2, 1, 4, so tapping the second row sends 3. Any other row keeps the
                    // previous code.
                    switch (position) {
                        case 0:
                            mFreightIndex = position;
                            break;
                        case 1:
                            mFreightIndex = 3;
                            break;
                        case 2:
                            mFreightIndex = 2;
                            break;
                        case 3:
                            mFreightIndex = 1;
                            break;
                        case 4:
                            mFreightIndex = 4;
                            break;
                    }
                    mDistributionAdapter.setSelect(item);
                    mDistributionTv.setText(item);
                    break;
                case POP_SORT:
                    // The sort row position is sent as the order code unchanged.
                    mOrderIndex = position;
                    mSortAdapter.setSelect(item);
                    mSortTv.setText(item);
                    break;
            }
            // Any non-empty choice reloads the first page with all three current filters.
            onRefresh(mListView);
        }
    };

    /**
     * Makes the picker's popup on first use, records it as current, and shows it below that
     * picker's button. Width is the stored screen width less dp_200, e.g. 1080 px less 400 px
     * gives 680 px if dp_200 resolves to 400 px.
     */
    private void showChoosePop(int index) {
        mCurrentPopIndex = index;
        View view;
        //屏幕宽度-100dp距离屏幕2边
        int showId = 0, width = new SPreferenceConfig(getActivity()).getWidth()
                - (int) getResources().getDimension(R.dimen.dp_200);
        switch (mCurrentPopIndex) {
            case POP_DISTRIBUTION:
                if (null == mDistributionPop) {
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.restaurants_pop, null);
                    ListView listView = (ListView) view
                            .findViewById(R.id.listView);
                    listView.setOnItemClickListener(mPopItemClickListener);
                    listView.setAdapter(mDistributionAdapter);
                    mDistributionPop = DialogUtils.getPopupWhindow(
                            getActivity(), view, width,
                            LayoutParams.WRAP_CONTENT);
                }
                showId = R.id.shipment_limitation_btn;
                mCurrentPop = mDistributionPop;

                break;
            case POP_SORT:
                if (null == mSortPop) {
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.restaurants_pop, null);
                    ListView listView = (ListView) view
                            .findViewById(R.id.listView);
                    listView.setOnItemClickListener(mPopItemClickListener);
                    listView.setAdapter(mSortAdapter);
                    mSortPop = DialogUtils.getPopupWhindow(getActivity(), view,
                            width,

                            LayoutParams.WRAP_CONTENT);
                }
                showId = R.id.default_sort_btn;
                mCurrentPop = mSortPop;

                break;
            case POP_TASTE:
                if (null == mTastePop) {
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.restaurants_pop, null);
                    ListView listView = (ListView) view
                            .findViewById(R.id.listView);
                    listView.setOnItemClickListener(mPopItemClickListener);
                    listView.setAdapter(mTasteAdapter);
                    mTastePop = DialogUtils.getPopupWhindow(getActivity(), view,
                            width,
                            LayoutParams.WRAP_CONTENT);
                }
                showId = R.id.all_flavors_btn;
                mCurrentPop = mTastePop;
                break;
            default:
                break;
        }
        // Set on each show; on dismiss it clears the highlight of every picker button and layout,
        // undoing what onClick set before calling here.
        mCurrentPop.setOnDismissListener(new OnDismissListener() {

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
        mCurrentPop.showAsDropDown(findViewById(showId));
    }

    @Override
    public void onClick(View v) {
        // Each picker answers to two ids, its text and its surrounding layout, which share one
        // branch; the location branch opens the location search for a result and passes the
        // current location.
        switch (v.getId()) {
            case R.id.location_tv:
            case R.id.lllayout:
                Intent intent = new Intent((MainActivity) getActivity(),
                        LocationSearchActivity.class);
                intent.putExtra("data", userLocation);
                startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
                break;
            case R.id.sort_rllayout:
            case R.id.default_sort_btn:
                mSortTv.setSelected(true);
                mSortView.setSelected(true);
                showChoosePop(POP_SORT);
                break;
            case R.id.costs_rllayout:
            case R.id.shipment_limitation_btn:
                mDistributionTv.setSelected(true);
                mDistributionView.setSelected(true);
                showChoosePop(POP_DISTRIBUTION);
                break;
            case R.id.flavors_rllayout:
            case R.id.all_flavors_btn:
                mTasteTv.setSelected(true);
                mTasteView.setSelected(true);
                showChoosePop(POP_TASTE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates so no fixes reach the fragment after it is destroyed.
        stopBaiduLocate();
    }

    @Override
    public void onLastItemVisible() {
        // Asks for the next page only with known coordinates, a non-empty list and no pending
        // load-more. The last shop's id is the paging cursor, e.g. a list ending with shop id 57
        // sends 57, and the reply is appended.
        if (mLongitude != 0 && mLatitude != 0 && mDataSource.size() != 0
                && mListView.getTag().equals("no")) {
            mListView.setTag("yes");
            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            mShopBiz.getShopList(mLongitude, mLatitude, shop_type, null,
                    mFreightIndex, mOrderIndex,
                    mDataSource.get(mDataSource.size() - 1).getId(), keywords);

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the first page (cursor 0) with the current filters; without coordinates it only
        // closes the pull indicator, since no reply would come to close it.
        if (mLongitude != 0 && mLatitude != 0) {
            refreshView
                    .getLoadingLayoutProxy().setRefreshingLabel(
                    getString(R.string.loading_takeaway));
            mShopBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
            mShopBiz.getShopList(mLongitude, mLatitude, shop_type, null,
                    mFreightIndex, mOrderIndex, 0, keywords);
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Empties the list and shows the empty view. The message is the plain no-shops text when all
     * three filters are 0 and the no-data-for-filter text otherwise, e.g. shop_type 2 gives the
     * filter text.
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        shopAdapter.update(mDataSource);
        if (shop_type == 0 && mFreightIndex == 0 && mOrderIndex == 0) {
            mNotExistsTv.setText(R.string.no_search_shop);
        } else {
            mNotExistsTv.setText(R.string.no_data_for_filter);
        }
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Closes the refresh indicator and hides the empty view first, whatever the reply and
        // request code.
        mListView.onRefreshComplete();
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                // A refresh reply that is not a non-empty ShopResponse array empties the list and
                // shows the empty view; a non-empty one replaces the list.
                if (response instanceof ShopResponse[]) {
                    ShopResponse[] mResponse = (ShopResponse[]) response;
                    if (!Utils.isArrayEmpty(mResponse)) {
                        List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
                        dataSource.addAll(Arrays.asList(mResponse));
                        mDataSource.clear();
                        mDataSource.addAll(dataSource);
                        shopAdapter.update(mDataSource);
                    } else {
                        clearDistanceAdapter();
                    }
                } else {
                    clearDistanceAdapter();
                }
                break;
            case HTTP_REQUEST_CODE_MORE:
                // Reset before looking at the reply, so the next scroll to the end can page again
                // whatever came back.
                mListView.setTag("no");

                // An empty page leaves the list as it is; a reply that is not a shop array shows
                // the no-more toast.
                if (response instanceof ShopResponse[]) {
                    ShopResponse[] mResponse = (ShopResponse[]) response;

                    if (!Utils.isArrayEmpty(mResponse)) {
                        List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
                        dataSource.addAll(Arrays.asList(mResponse));
                        mDataSource.addAll(dataSource);
                        shopAdapter.update(mDataSource);
                    }
                } else {
                    ToastUtil.show(getActivity(), R.string.not_loadMore);
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Shows the server message, then undoes the pending state for that request: a refresh
        // closes its indicator, a load-more clears its tag so paging can be retried. The list on
        // screen is kept.
        ToastUtil.show(getActivity(), msg);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                mListView.onRefreshComplete();
                break;
            case HTTP_REQUEST_CODE_MORE:
                mListView.setTag("no");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
        // The position is stored even for a closed shop or a null row, so a later favourite
        // broadcast still refers to the last tapped row.
        mCurrIndex = position;
        if (null != bean) {
            // A closed shop only shows a prompt; an open one gets the current coordinates copied
            // onto it before it is passed to the profile screen.
            if (!bean.isOpen()) {
                ToastUtil.show(getActivity(), R.string.closing_prompt);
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
