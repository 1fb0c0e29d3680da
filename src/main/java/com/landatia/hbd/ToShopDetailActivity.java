/*
 * Runs the in-store ordering screen for one shop. A ViewPager holds a menu page (food list with a
 * sticky category header, category picker and cart bar) and a description page. Startup asks
 * ShopBiz for shop info; a ShopInfoResp reply, if the shop is open, triggers the food-list load.
 * Every network reply comes back through onResponse, which acts on the reply's runtime type.
 * Selected quantities live in the shared ProductSelectCommon store, keyed by mySelfCommodityBean;
 * getTotal sums them for the bottom bar and cart panel. Checkout picks its target screen from the
 * last food-list reply's pay_order and is_hhg values.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.adapter.DetailChooseAdapter;
import com.landatia.hbd.adapter.PageAdapter;
import com.landatia.hbd.adapter.ShopFoodAdapter;
import com.landatia.hbd.adapter.ToShopDetailPopAdapter;
import com.landatia.hbd.biz.MyCollectBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.GuideCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnProductSelectListener;
import com.landatia.hbd.model.Commodity;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.CommodityTypeResp;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.hbd.model.ShopInfoResp;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.toshop.activity.FirstCallPayActivity;
import com.landatia.hbd.modul.toshop.activity.FirstHhgPayActivity;
import com.landatia.hbd.modul.toshop.activity.FirstPayActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopGenerateOrderActivity;
import com.landatia.hbd.widget.image.ImagePagerActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.NetworkUtils;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 到店消费点餐(Type:2)
 */
public class ToShopDetailActivity extends BaseActivity implements View.OnClickListener, OnHttpListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, OnProductSelectListener,
        OnPositionClickListener, OnGenerateOrderListener {

    /**
     * Code passed to addRequestCode before a food-list request; onResponse rebuilds the list only
     * for a Commodity reply that carries this code.
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    private static final int HTTP_REQUEST_CODE_MORE = 2;

    /**
     * Page indices follow the order in which findView adds views to mPageViews: the menu page
     * first, the description page second.
     */
    private static final int SLIDE_TO_LIST = 0;
    private static final int SLIDE_TO_DESCRIPTION = 1;

    /**
     * Set by onPageSelected; decides what the menu tab, the category button and search do when
     * tapped.
     */
    private int mCurrIndex = SLIDE_TO_LIST;

    private LinearLayout titleLayout;
    private ShopResponse mShopResp;
    /**
     * Key for every ProductSelectCommon lookup (shop id, operate type 2, table, order id) and the
     * "data" extra sent to checkout; an empty order id sends pay_order 2 or 3 to the first-pay
     * screens.
     */
    private CommodityResponse mySelfCommodityBean;
    /**
     * Last Commodity reply; null until the first food list arrives, in which case checkout only
     * shows an error toast.
     */
    private Commodity mResponse;

    private TextView mIsFavTv;
    private ImageView mFavIb;

    private PopupWindow mPopupWindow;
    private View mPopView = null;

    private RelativeLayout mMenuView;
    private TextView mFoodTypeTv;
    private TextView mTotalNumberTv;
    private RelativeLayout mDescriptionView;

    private TextView mShopNameTv;
    private TextView mAddressTv;
    private TextView mPhoneTv;
    private TextView mProfileTv;
    private TextView mDepictNoticeTv;
    private TextView mDepicetHoursTv;
    private TextView mNotExistsTv;
    private TextView mPriceTv;

    private View mNotExistView;
    private ListView mRefreshListView;
    private View mGoodsView;
    private List<View> mPageViews;

    private ShopFoodAdapter mAdapter;
    private DetailChooseAdapter mDetailChooseAdapter;

    private PopupWindow mChooseTypePop;
    /**
     * Filled from the CommodityTypeResp[] reply to getType; cleared on every such reply, even an
     * empty one.
     */
    private List<CommodityTypeResp> mShopTypeDataSource = new ArrayList<CommodityTypeResp>();

    private List<CommodityResponse> mDataSource = new ArrayList<CommodityResponse>();
    /**
     * List handed to mAdapter; cleared and refilled from each refresh reply, so adapter positions
     * match food_list.
     */
    private List<CommodityResponse> mDataAllSource = new ArrayList<CommodityResponse>();
    private List<String> mDataString = new ArrayList<String>();

    private MyCollectBiz mMyCollectBiz;

    /**
     * Selected items shown in the cart panel; rebuilt from the store each time the panel opens,
     * then edited in place by process().
     */
    private List<CommodityResponse> mDetailPopDataSource;

    private ToShopDetailPopAdapter mDetailPopAdapter;

    private TextView mPopTotalNumberTv;
    private TextView mPopPriceTv;
    private ListView mAlreadyList;
    /**
     * Set to 0 when a food-list request is sent and to 1 when a refresh reply is applied.
     */
    private int mCurrentPage;

    private ShopBiz mShopBiz;

    private ViewPager mViewPager;

    private String activity_info;
    private int totalNumber = 0;
    private float totalPrice = 0f;
    private TextView tvFoodType;
    private TextView tvFoodTypeClose;
    /**
     * Cart panel, looked up on the first tap of the bottom bar; it stays null until then, which
     * closeAlreadyPop and onKeyDown check.
     */
    RelativeLayout selectRl;
    private String shop_url;
    private String confirm_order;
    private List<CommodityResponse> food_list;
    private TextView title;
    /**
     * Distinct tag names of the latest food list, in first-seen order; the category list shows
     * these.
     */
    private List<String> foodTypeList2;
    private ListView listView;
    private boolean isOpen = false;
    PopupWindow sexPopWin = null;
    private RelativeLayout rl_shopprofile_activity_privilege;
    private TextView activity_privilege_tx;

    private ImageButton mSearch;
    private String mSearchKey;
    private SPreferenceConfig dbConfig;
    private List<CommodityTypeResp> foodTypeList;
    private String mTagName;
    /**
     * Item count copied from totalNumber in getTotal's finally block; zero blocks checkout and the
     * cart panel.
     */
    private int mSelectTotal;
    private EditText mSearchEt;
    private View mBottomView;
    private TextView tvTitle;

    /**
     * Passed unchanged to the checkout screen under the same key it was read from.
     */
    private String mIsQcodeCom;

    private View inflate;
    private boolean isScroll = true;

    // 当前列表第一个可见项的位置
    private int section;
    /**
     * Starts at -1 so the first onScroll always sets the header text.
     */
    int lastFirstVisibleItem = -1;

    /**
     * Result of the checkout screens; onActivityResult refreshes totals only for RESULT_OK.
     */
    private static final int REQUEST_CODE_GENERATE_ORDER = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState, String url) {
        // Keeps the soft keyboard closed when the screen opens, even though the layout has a
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.to_shop_detail);
    }

    @Override
    protected void findView() {
        mSearch = (ImageButton) findViewById(R.id.ib_shop_to_search);
        mSearch.setOnClickListener(this);
        // Clears the cache of the shared ProductSelectCommon singleton that getTotal and the cart
        // panel read from.
        ProductSelectCommon.getInstance(this).clearMemoryCache();
        rl_shopprofile_activity_privilege = (RelativeLayout) findViewById(R.id.rl_shopprofile_activity_privilege);
        activity_privilege_tx = (TextView) findViewById(R.id.activity_privilege_tx);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(this);
        mDescriptionView = (RelativeLayout) findViewById(R.id.description_rllayout);
        mMenuView = (RelativeLayout) findViewById(R.id.menu_rllayout);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.delete_ib).setOnClickListener(this);
        mDescriptionView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);

        mPageViews = new ArrayList<View>();

        // The menu page is inflated on its own, so its views (sticky header, empty state, category
        // list, bottom bar) are found on mGoodsView, not on the activity.
        mGoodsView = LayoutInflater.from(this).inflate(R.layout.to_shop_refresh_list, null);
        titleLayout = (LinearLayout) mGoodsView.findViewById(R.id.title_layout);
        title = (TextView) mGoodsView.findViewById(R.id.title);
        mNotExistView = mGoodsView.findViewById(R.id.notExist_rllayout);
        mNotExistsTv = (TextView) mGoodsView.findViewById(R.id.mNotExists_tv);
        tvFoodType = (TextView) mGoodsView.findViewById(R.id.tvFoodType);
        tvFoodType.setOnClickListener(this);
        tvFoodTypeClose = (TextView) mGoodsView.findViewById(R.id.tvFoodTypeClose);
        tvFoodTypeClose.setOnClickListener(this);
        mTotalNumberTv = (TextView) mGoodsView.findViewById(R.id.total_number_tv);
        mBottomView = mGoodsView.findViewById(R.id.bottom_rl);
        mBottomView.setOnClickListener(this);
        mGoodsView.findViewById(R.id.btnSave).setOnClickListener(this);
        mPriceTv = (TextView) mGoodsView.findViewById(R.id.tvPirce);
        // The adapter reports quantity changes through onProductSelected and image taps through
        // onPosition; type 2 matches the operate type set on mySelfCommodityBean.
        mAdapter = new ShopFoodAdapter(this);
        mAdapter.setListener(this);
        mAdapter.setPositionListener(this);
        mAdapter.setType(2);
        mRefreshListView = (ListView) mGoodsView.findViewById(R.id.listView);
        // Added first, so it becomes page 0 (SLIDE_TO_LIST).
        mPageViews.add(mGoodsView);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnScrollListener(scrollListener);
        // This local view is the description page's content and shadows the field of the same
        // name, which is the description tab button.
        View mDescriptionView = LayoutInflater.from(this).inflate(R.layout.destine_description, null);
        mShopNameTv = (TextView) mDescriptionView.findViewById(R.id.shopName_tv);
        mAddressTv = (TextView) mDescriptionView.findViewById(R.id.address_tv);
        mPhoneTv = (TextView) mDescriptionView.findViewById(R.id.phone_iv);
        mDepictNoticeTv = (TextView) mDescriptionView.findViewById(R.id.notice_tv);
        mProfileTv = (TextView) mDescriptionView.findViewById(R.id.profile_tv);
        mDepicetHoursTv = (TextView) mDescriptionView.findViewById(R.id.hours_tv);
        mPageViews.add(mDescriptionView);
        mViewPager.setAdapter(new PageAdapter(mPageViews));
        mViewPager.setCurrentItem(0);
        // Page 0 is shown first, so its tab starts out selected.
        mMenuView.setSelected(true);
        findViewById(R.id.ib_shop_to_profile).setOnClickListener(this);
        // Quantity changes made in the cart panel come back through process().
        mDetailPopAdapter = new ToShopDetailPopAdapter(this);
        mDetailPopAdapter.setListener(this);
    }

    /**
     * Reads the shop from the "data" extra, builds the selection key, picks the shop URL and
     * starts the shop-info request. mAdapter and the views used here come from findView, so
     * findView must already have run.
     */
    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without a ShopResponse there is nothing to show, so the screen closes at once.
        if (bundle == null || !bundle.containsKey("data")) {
            finish();
            return;
        }
        if (bundle.containsKey("is_qcode_toshop")) {
            mIsQcodeCom = bundle.getString("is_qcode_toshop");
        }
        dbConfig = new SPreferenceConfig(this);
        if (dbConfig.getModuleIsFirst(Constants.IS_FOOD_GUIDE_FIRST)) {
            GuideCommon.goToModuleAct(ToShopDetailActivity.this, 4);
        }
        mShopResp = (ShopResponse) bundle.getSerializable("data");
        // The privilege banner appears only when activity_service_type contains "3" and
        // activity_info is non-empty; its click opens FavourableActivityDetail.
        if (mShopResp.getActivity_service_type() != null)
            if (mShopResp.getActivity_service_type().contains("3")) {
                activity_info = bundle.getString("activity_info");
                if (!TextUtils.isEmpty(activity_info)) {
                    rl_shopprofile_activity_privilege.setVisibility(View.VISIBLE);
                    rl_shopprofile_activity_privilege.setOnClickListener(this);
                    activity_privilege_tx.setText(activity_info);
                }
            }

        tvTitle.setText(mShopResp.getName());
        shop_url = mShopResp.getShop_url();
        // operate_type 2 and the shop id scope the stored selections to in-store orders for this
        // shop.
        mySelfCommodityBean = new CommodityResponse();
        mySelfCommodityBean.setShop_id(String.valueOf(mShopResp.getId()));
        mySelfCommodityBean.setOperate_type(2);
        mySelfCommodityBean.setTable_id(mShopResp.getTable_id());
        mySelfCommodityBean.setOrder_id(mShopResp.getOrder_id());
        mySelfCommodityBean.setTable_name(mShopResp.getTable_name());
        mMyCollectBiz = new MyCollectBiz(this);
        mMyCollectBiz.setHttpListener(this);
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        // Must run after mySelfCommodityBean and mShopBiz exist, because it writes the chosen URL
        // into both.
        getShopUrl();
        // The ShopInfoResp reply checks whether the shop is open before the menu is loaded, so the
        // food list is never requested directly from here.
        mShopBiz.getShopInfo(String.valueOf(mShopResp.getId()), 2);
        mDetailChooseAdapter = new DetailChooseAdapter(this);
        // Shows totals for any selections already stored, then sets the tab state for page 0; page
        // 0 triggers no request.
        onProductSelected();
        onPageSelected(mCurrIndex);
    }

    /**
     * Chooses the shop's LAN IP when on Wi-Fi whose SSID equals the shop's wifi_ssid and lan_ip is
     * non-empty; otherwise it uses the public shop_url. The URL is pushed to ShopBiz, the adapter
     * and the key bean only when pos_state is true and it is non-empty. Otherwise ShopBiz gets ""
     * while the adapter and bean keep whatever they had. Runs again in every onStart, so a network
     * change between visits picks the URL again.
     */
    private void getShopUrl() {
        String ssid = VerifyCommon.getWifiSsid(this);
        if (NetworkUtils.getAPNType(this) == NetworkUtils.NetType.wifi && !TextUtils.isEmpty(ssid)
                && ssid.equals(mShopResp.getWifi_ssid()) && !TextUtils.isEmpty(mShopResp.getLan_ip())) {
            shop_url = mShopResp.getLan_ip();
        } else {
            shop_url = mShopResp.getShop_url();
        }
        if (mShopResp.isPos_state() && !TextUtils.isEmpty(shop_url)) {
            mShopBiz.setShopUrl(shop_url);
            mAdapter.setShop_url(shop_url);
            mySelfCommodityBean.setShop_url(shop_url);
            mySelfCommodityBean.setPos_state(mShopResp.isPos_state());
        } else {
            mShopBiz.setShopUrl("");
        }
    }

    /**
     * 705 re-reads totals and redraws the list after selections change on another screen; 707
     * closes this screen.
     */
    @Override
    protected void onReceiveBroadcast(int action) {
        super.onReceiveBroadcast(action);
        switch (action) {
            case 705:
                onProductSelected();
                mAdapter.notifyDataSetChanged();
                break;
            case 707:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Drives the sticky category header. The header shows the tag of the first visible row and,
     * when the next row starts a new tag, slides up by the overlap. Example: header 40 px high,
     * first row's bottom at 25 px, so topMargin becomes 25 - 40 = -15.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Kept for onItemClick, which reads the tag at this position.
            section = firstVisibleItem;
            if (mAdapter != null) {
                if (mAdapter.getmDataSource() != null && mAdapter.getmDataSource().size() != 0) {
                    // Resets the margin and text only when a different row becomes first, and
                    // highlights that tag in the category list.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        title.setText(mAdapter.getmDataSource().get(section).getTag_name());
                        mDetailChooseAdapter.setSelect(mAdapter.getmDataSource().get(section).getTag_name());
                    }
                    // Without this bound the lookup of the next row would overflow on the last
                    // row.
                    if (firstVisibleItem + 1 < mAdapter.getmDataSource().size()) {
                        String key1 = mAdapter.getmDataSource().get(firstVisibleItem).getTag_name();
                        String key2 = mAdapter.getmDataSource().get(firstVisibleItem + 1).getTag_name();
                        if (!key1.equals(key2)) {
                            View firstChildView = view.getChildAt(0);
                            if (null != firstChildView) {
                                int titleHeight = titleLayout.getHeight();
                                int bottom = firstChildView.getBottom();
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                                if (bottom < titleHeight) {
                                    // Negative whenever the first row's bottom is above the
                                    // header's bottom edge, so the header moves up out of the way.
                                    float pushedDistance = bottom - titleHeight;
                                    params.topMargin = (int) pushedDistance;
                                    titleLayout.setLayoutParams(params);
                                } else {
                                    // Sets the layout params only when the margin is not already
                                    // 0, so a layout pass is not requested on every scroll.
                                    if (params.topMargin != 0) {
                                        params.topMargin = 0;
                                        titleLayout.setLayoutParams(params);
                                    }
                                }
                            }
                        }
                        // Updated only inside the bound check, so while the last row is first the
                        // header text is set again on each scroll callback.
                        lastFirstVisibleItem = firstVisibleItem;
                    }
                }
            }
        };
    };

    /**
     * Shows the shop's favourite flag as icon and label, and re-enables the button after a
     * favourite request.
     */
    private void initFav() {
        if (mFavIb != null) {
            mFavIb.setEnabled(true);
            if (mShopResp.isFav()) {
                mFavIb.setImageResource(R.drawable.collect_ic_selected);
                mIsFavTv.setText(R.string.cancel_favorite_stores);
            } else {
                mFavIb.setImageResource(R.drawable.collect_ic);
                mIsFavTv.setText(R.string.favorite_stores);
            }
        }
    }

    /**
     * Dispatches all taps on this screen by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
            case R.id.btnPopSave:
                // Checkout needs at least one selected item.
                if (mSelectTotal == 0 || mySelfCommodityBean == null) {
                    ToastUtil.show(this, R.string.hint_not_selected_food);
                    break;
                }

                // Without a food-list reply, pay_order is unknown, so no checkout screen can be
                // chosen.
                if (mResponse == null) {
                    ToastUtil.show(this, R.string.shop_appear_error);
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("confirm_order", confirm_order);
                bundle.putSerializable("data", mySelfCommodityBean);
                bundle.putString("activity_info", activity_info);
                bundle.putString("is_qcode_toshop", mIsQcodeCom);
                Intent intent = null;

                // pay_order 1 goes to the order page with shop_type "1". Values 2 and 3 go to a
                // first-pay screen when there is no order id yet, else to the order page with
                // shop_type "1" or "0". Example: pay_order 3 with an empty order id opens
                // FirstCallPayActivity.
                switch (mResponse.getPay_order()) {
                    case 1:
                        bundle.putString("shop_type", "1");
                        intent = new Intent(this, ToShopGenerateOrderActivity.class);
                        break;

                    case 2:
                        if (TextUtils.isEmpty(mySelfCommodityBean.getOrder_id())) {
                            intent = new Intent(this, FirstPayActivity.class);
                        } else {
                            bundle.putString("shop_type", "1");
                            intent = new Intent(this, ToShopGenerateOrderActivity.class);
                        }
                        break;

                    case 3:
                        if (TextUtils.isEmpty(mySelfCommodityBean.getOrder_id())) {
                            intent = new Intent(this, FirstCallPayActivity.class);
                        } else {
                            bundle.putString("shop_type", "0");
                            intent = new Intent(this, ToShopGenerateOrderActivity.class);
                        }
                        break;
                }
                // is_hhg "1" overrides the choice above and clears confirm_order.
                if (mResponse.getIs_hhg() != null && mResponse.getIs_hhg().equals("1")) {
                    bundle.putString("confirm_order", "");
                    intent = new Intent(ToShopDetailActivity.this, FirstHhgPayActivity.class);
                }
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under REQUEST_CODE_GENERATE_ORDER.
                startActivityForResult(intent, REQUEST_CODE_GENERATE_ORDER);
                // Hides the cart panel so it is not still open on return.
                closeAlreadyPop();
                break;
            case R.id.ib_shop_to_profile:
                if (mShopResp != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("data", mShopResp);
                    // Opens the shop profile with the same ShopResponse and closes this screen.
                    startIntent(ShopProfileActivity.class, bundle1);
                    finish();
                }
                break;
            case R.id.menu_rllayout:

                // On the menu page this requests the shop's types; the CommodityTypeResp[] reply
                // shows the category list. On the description page it only switches back to the
                // menu.
                switch (mCurrIndex) {
                    case SLIDE_TO_LIST:
                        if (mShopBiz != null && mShopResp != null) {
                            mShopBiz.getType(String.valueOf(mShopResp.getId()));
                        }
                        break;
                    case SLIDE_TO_DESCRIPTION:
                        mViewPager.setCurrentItem(0);
                        break;

                }
                break;
            case R.id.description_rllayout:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.delete_ib:
                mSearchEt.setText("");
                break;
            case R.id.btnSearch:
                mSearchKey = mSearchEt.getText().toString().trim();
                if (TextUtils.isEmpty(mSearchKey)) {
                    ToastUtil.show(this, R.string.hint_search_et);
                    break;
                } else {
                    // Clears the tag filter so the search covers every category.
                    mTagName = "";
                    if (mCurrIndex == 0) {
                        onRefresh(2);
                    } else {
                        mViewPager.setCurrentItem(0);
                    }
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0); // 强制隐藏键盘
                    } catch (Exception e) {
                    }
                    sexPopWin.dismiss();
                    // Cleared after the request is sent; onRefresh has already passed the key, so
                    // later reloads such as onRestart are unfiltered.
                    mSearchKey = "";
                }
                break;
            case R.id.bottom_rl:
                // Opens the cart panel only when something is selected.
                if (mSelectTotal == 0 || mySelfCommodityBean == null) {
                    break;
                } else {
                    // The panel's views and listeners are wired once, on the first opening; later
                    // openings reuse them.
                    if (selectRl == null) {
                        LinearLayout deleLy = (LinearLayout) findViewById(R.id.pop_dele_ly);
                        deleLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes every stored selection for this shop under type 2, then
                                // refreshes totals, list and panel.
                                ProductSelectCommon.getInstance(ToShopDetailActivity.this)
                                        .clearUserSelect(mySelfCommodityBean.getShop_id(), 2,
                                                0);
                                onProductSelected();
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                selectRl.setVisibility(View.GONE);
                            }
                        });
                        selectRl = (RelativeLayout) findViewById(R.id.selcect_rl);
                        selectRl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectRl.setVisibility(View.GONE);
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0); // 强制隐藏键盘
                                } catch (Exception e) {
                                }
                            }
                        });
                        mPopTotalNumberTv = (TextView) findViewById(R.id.pop_total_number_tv);
                        mPopPriceTv = (TextView) findViewById(R.id.pop_tvPirce);
                        findViewById(R.id.btnPopSave).setOnClickListener(this);
                        mAlreadyList = (ListView) findViewById(R.id.listView_s);
                        mAlreadyList.setAdapter(mDetailPopAdapter);
                        mAlreadyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Calls change() on the tapped item, writes it back at the same
                                // position and redraws the panel.
                                CommodityResponse mResponse = (CommodityResponse) parent.getItemAtPosition(position);
                                mResponse.change();
                                mDetailPopDataSource.set(position, mResponse);
                                mDetailPopAdapter.update(mDetailPopDataSource);
                            }
                        });
                    }

                    // Read again on every opening, so the panel reflects quantity changes made in
                    // the main list.
                    mDetailPopDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
                    mDetailPopDataSource.size();
                    // Count and price come from the last getTotal run.
                    mPopTotalNumberTv.setText(String.valueOf(mSelectTotal));// popup总数字
                    mPopPriceTv.setText(String.format(getResources().getString(R.string.format_money),
                            MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
                    mDetailPopAdapter.update(mDetailPopDataSource);

                    selectRl.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.rl_shopprofile_activity_privilege:
                Bundle bundle3 = new Bundle();
                bundle3.putInt("id", mShopResp.getId());
                startIntent(FavourableActivityDetail.class, bundle3);
                break;
            // Passes the last food-list reply, shop id, current URL and type 2 to the search
            // screen.
            case R.id.ib_shop_to_search:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("data", mResponse);
                bundle2.putInt("shop_id", mShopResp.getId());
                bundle2.putString("shop_url", shop_url);
                bundle2.putInt("type", 2);
                startIntent(ShopDetailSearchActivity.class, bundle2);
                break;
            // Swaps the open and close buttons and shows the category list; on the description
            // page it returns to the menu instead.
            case R.id.tvFoodType:
                switch (mCurrIndex) {
                    case SLIDE_TO_LIST:
                        tvFoodType.setVisibility(View.GONE);
                        tvFoodTypeClose.setVisibility(View.VISIBLE);

                        showShopType();
                        break;
                    case SLIDE_TO_DESCRIPTION:
                        mViewPager.setCurrentItem(0);
                        break;
                }
                break;
            // Hides the category list; listView is assigned in showShopType, which runs before
            // this button becomes visible.
            case R.id.tvFoodTypeClose:
                tvFoodType.setVisibility(View.VISIBLE);
                tvFoodTypeClose.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                break;
            case R.id.phone_layout:
                closePop();
                if (mShopResp != null && !TextUtils.isEmpty(mShopResp.getPhone())) {
                    SystemIntentUtil.gotoDailUI(this, mShopResp.getPhone());
                }
                break;
            // Disables the favourite controls until a reply arrives; a true Boolean reply flips
            // the flag, and onFailure re-enables the button.
            case R.id.fav_layout:
                if (mPopView != null) {
                    closePop();
                    mPopView.findViewById(R.id.fav_layout).setEnabled(false);
                    if (mShopResp.isFav()) {
                        mFavIb.setEnabled(false);
                        mMyCollectBiz.unfavShop(String.valueOf(mShopResp.getId()), 2);
                    } else {
                        mFavIb.setEnabled(false);
                        mMyCollectBiz.favShop(String.valueOf(mShopResp.getId()), 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void closeAlreadyPop() {
        if (selectRl != null && selectRl.getVisibility() == View.VISIBLE) {
            selectRl.setVisibility(View.GONE);
        }
    }

    private void closePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Acts on the reply's runtime type: Commodity is the food list, DestineShopInfo the
     * description page, Boolean a favourite toggle, CommodityTypeResp[] the types, and
     * ShopInfoResp the shop status, which starts the menu load.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        // Every reply re-enables the favourite control.
        restoreEnbled();
        if (response instanceof Commodity) {
            mNotExistView.setVisibility(View.GONE);
            mResponse = (Commodity) response;
            // Stored for the "confirm_order" extra sent on checkout.
            confirm_order = mResponse.getConfirm_order();
            switch (requestCode) {
                // Only the refresh code rebuilds the list; any other code just updates mResponse
                // and confirm_order.
                case HTTP_REQUEST_CODE_REFRESH:
                    mCurrentPage = 1;
                    mDataAllSource.clear();
                    // An empty list shows the empty view with one of two messages: no_search_food
                    // with no search key and no tag, else not_finding_want_taste.
                    if (Utils.isCollectionEmpty(mResponse.getFood_list())) {
                        mNotExistView.setVisibility(View.VISIBLE);
                        mAdapter.update(mDataAllSource);
                        if (TextUtils.isEmpty(mSearchKey) && TextUtils.isEmpty(mTagName)) {
                            mNotExistsTv.setText(R.string.no_search_food);
                        } else {
                            mNotExistsTv.setText(R.string.not_finding_want_taste);
                        }
                    } else {
                        // Kept for onItemClick, whose scroll positions equal list positions
                        // because mDataAllSource is filled from this same list.
                        food_list = mResponse.getFood_list();
                        // Collects tags without repeats. Example: tags A, A, B, A give [A, B].
                        foodTypeList2 = new ArrayList<String>();
                        for (int i = 0; i < mResponse.getFood_list().size(); i++) {
                            if (!foodTypeList2.contains(mResponse.getFood_list().get(i).getTag_name())) {
                                foodTypeList2.add(mResponse.getFood_list().get(i).getTag_name());
                            }
                        }
                        mDataAllSource.addAll(mResponse.getFood_list());
                        mAdapter.update(mDataAllSource);
                        // Recomputes the count shown in the bottom bar; the price text is updated
                        // only by onProductSelected.
                        getTotal();
                    }
                    break;

                default:
                    break;
            }

        } else if (response instanceof DestineShopInfo) {
            DestineShopInfo info = (DestineShopInfo) response;
            mAddressTv.setText(info.getAddress());
            mPhoneTv.setText(info.getMobile());
            mDepictNoticeTv.setText(info.getNotice());
            mProfileTv.setText(info.getIntroduce());
            // Opening hours are shown as "start~stop".
            mDepicetHoursTv.setText(new StringBuilder(String.valueOf(info.getStart_time())).append("~")
                    .append(info.getStop_time()).toString());
            mShopNameTv.setText(info.getName());
        } else if (response instanceof Boolean) {
            // A false reply changes nothing; a true one flips the local flag and sends broadcast
            // 710.
            if ((Boolean) response) {
                ToastUtil.show(this, R.string.successful_operation);
                if (mShopResp.isFav()) {
                    mShopResp.setFav(false);
                } else {
                    mShopResp.setFav(true);
                }
                sendBroadcast(710);
            }
        } else if (response instanceof CommodityTypeResp[]) {
            // Cleared before the empty check, so an empty reply leaves no stale types.
            mShopTypeDataSource.clear();
            CommodityTypeResp[] types = (CommodityTypeResp[]) response;
            if (Utils.isArrayEmpty(types)) {
                ToastUtil.show(this, R.string.commodity_not_empty);
            } else {
                mShopTypeDataSource.addAll(Arrays.asList(types));
                // showShopType fills the category list from foodTypeList2, the tags of the loaded
                // menu.
                showShopType();
            }
        } else if (response instanceof ShopInfoResp) {
            ShopInfoResp info = (ShopInfoResp) response;
            // is_fav 1 means favourite; any other value means not.
            mShopResp.setFav(info.getIs_fav() == 1 ? true : false);
            mShopResp.setPhone(String.valueOf(info.getPhone()));
            // is_stop 0 closes the screen before any menu request is sent.
            if (info.getIs_stop() == 0) {
                ToastUtil.show(ToShopDetailActivity.this, R.string.closing_prompt);
                finish();
                return;
            }
            // In the startup flow this is the first food-list load.
            onRefresh(HTTP_REQUEST_CODE_REFRESH);
        }
    }

    /**
     * Re-enables the favourite controls and shows the server's error text.
     */
    @Override
    public void onFailure(String error, int status, int requestCode) {
        if (mFavIb != null) {
            mFavIb.setEnabled(true);
        }
        restoreEnbled();
        ToastUtil.show(this, error);
    }

    /**
     * Binds the category list's adapter and click listener, then loads it with foodTypeList2.
     */
    private void showShopType() {
        if (mChooseTypePop == null) {
            listView = (ListView) mGoodsView.findViewById(R.id.left_listview);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(mDetailChooseAdapter);
            listView.setOnItemClickListener(this);
        }
        mDetailChooseAdapter.update(foodTypeList2);
    }

    private void restoreEnbled() {
        if (mPopView != null) {
            (mPopView.findViewById(R.id.fav_layout)).setEnabled(true);
        }
    }

    private void closeTypePop() {
        if (mChooseTypePop != null && mChooseTypePop.isShowing()) {
            mChooseTypePop.dismiss();
        }
    }

    /**
     * Scrolls the menu to the chosen category. food_list is scanned from the end, calling
     * setSelection on each match, so the last call is the tag's first row. Example: tags [A, A, B,
     * B], choosing B calls setSelection(3) then setSelection(2), so the list lands at 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeTypePop();
        String resp = (String) parent.getItemAtPosition(position);
        mTagName = resp;
        title.setText(mAdapter.getmDataSource().get(section).getTag_name());
        mDataAllSource.clear();
        for (int i = food_list.size() - 1; i >= 0; i--) {
            if (mTagName.equals(food_list.get(i).getTag_name())) {
                mRefreshListView.setSelection(i);
            }
        }
        // Posted to the message queue so this highlight is applied after the scroll, which fires
        // onScroll and sets its own highlight.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDetailChooseAdapter.setSelect(mTagName);
            }
        }, 1);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Marks the matching tab; every visit to the description page asks for the shop's details
     * again, and the DestineShopInfo reply fills that page.
     */
    @Override
    public void onPageSelected(int select) {
        mCurrIndex = select;
        mMenuView.setSelected(false);
        mDescriptionView.setSelected(false);
        switch (mCurrIndex) {
            case 0:
                mMenuView.setSelected(true);
                break;
            case 1:
                mDescriptionView.setSelected(true);
                mShopBiz.getGoShopDetails(mShopResp.getId(), 2);
                break;
        }
    }

    /**
     * Sends one food-list request tagged with code, using the current search key and tag filter;
     * the reply arrives in onResponse.
     */
    public void onRefresh(int code) {
        mCurrentPage = 0;
        mShopBiz.addRequestCode(code);
        mShopBiz.getShopFoodList(mShopResp.getId(), 0, mSearchKey, mTagName, "3");
    }

    /**
     * Recomputes totals; getTotal writes the count, and this writes the price to the bottom bar.
     */
    @Override
    public void onProductSelected() {
        getTotal();
        mPriceTv.setText(String.format(getResources().getString(R.string.format_money),
                MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
    }

    /**
     * Only a successful checkout refreshes totals and the list; other results just reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GENERATE_ORDER:
                    onProductSelected();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reloads the menu every time the user returns to this screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        onRefresh(HTTP_REQUEST_CODE_REFRESH);
    }

    /**
     * Picks the shop URL again and refreshes totals each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getShopUrl();
        onProductSelected();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        
    }

    /**
     * Sums quantity and quantity times price over the stored selections for mySelfCommodityBean.
     * Example: 2 items at 12.5 and 1 at 8 give a count of 3 and a price of 33.0. Any exception is
     * swallowed, and finally still publishes the count reached so far.
     */
    private void getTotal() {
        try {
            totalNumber = 0;
            totalPrice = 0f;
            // An empty selection map leaves both totals at zero.
            if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
                totalNumber = 0;
                totalPrice = 0f;
            } else {
                Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this).getBuyNum(
                        mySelfCommodityBean);
                Iterator<Map.Entry<String, CommodityResponse>> iterator = map.entrySet().iterator();
                for (; iterator.hasNext();) {
                    Map.Entry<String, CommodityResponse> entry = iterator.next();
                    totalNumber += entry.getValue().getBuyNumber();
                    totalPrice += entry.getValue().getBuyNumber() * entry.getValue().getPrice();
                }
            }
        } catch (Exception e) {
        } finally {
            mSelectTotal = totalNumber;
            mTotalNumberTv.setText(String.valueOf(mSelectTotal));
        }
    }
    
    /**
     * 搜索监听器
     */
    TextWatcher mSearchTextChangeListener = new TextWatcher() {

        // Keeps mSearchKey in step with the typed text and shows the clear button only when the
        // text is non-empty.
        @Override
        public void afterTextChanged(Editable str) {

            mSearchKey = str.toString();
           if( TextUtils.isEmpty(str.toString())){
        	  inflate.findViewById(R.id.delete_ib).setVisibility(View.GONE);
           }else{
        	   inflate.findViewById(R.id.delete_ib).setVisibility(View.VISIBLE);
           }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Opens the image pager for the tapped row, passing its large and small images, introduction
     * and name.
     */
    @Override
    public void onPosition(int position) {
        CommodityResponse bean = (CommodityResponse) mAdapter.getmDataSource().get(position);
        Bundle bundle = new Bundle();
        // The cast succeeds only if getBig_img returns an ArrayList at runtime; any other List
        // type throws ClassCastException.
        bundle.putSerializable("image_urls", (ArrayList<String>) bean.getBig_img());
        bundle.putString("shop_url", shop_url);
        bundle.putSerializable("image_message", bean.getIntroduce());
        bundle.putSerializable("small_map", bean.getFood_img());
        bundle.putSerializable("shop_name", bean.getFood_name());
        startIntent(ImagePagerActivity.class, bundle);
    }

    /**
     * A quantity of 0 removes the item from the panel list; any other value replaces it. Then
     * totals, the main list and the panel are refreshed, and an emptied panel is hidden.
     */
    @Override
    public void process(int position, CommodityResponse data) {
        if (data != null && data.getBuyNumber() == 0) {
            mDetailPopDataSource.remove(position);
        } else {
            mDetailPopDataSource.set(position, data);
        }
        onProductSelected();
        mAdapter.notifyDataSetChanged();
        mDetailPopAdapter.update(mDetailPopDataSource);
        if (Utils.isCollectionEmpty(mDetailPopDataSource)) {
            selectRl.setVisibility(View.GONE);
        } else {
            mPopTotalNumberTv.setText(String.valueOf(mSelectTotal));// popup总数字
            mPopPriceTv.setText(String.format(getResources().getString(R.string.format_money),
                    MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
        }
    }

    /**
     * Back first hides an open cart panel without calling super, so the screen stays; the next
     * Back goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (selectRl != null && selectRl.getVisibility() == View.VISIBLE) {
                    selectRl.setVisibility(View.GONE);
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
  
}
