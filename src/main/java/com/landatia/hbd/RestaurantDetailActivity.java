/*
 * Runs a shop detail screen with two swipeable pages: a food list with a pinned category header
 * and a cart bar, and a shop description page. initialize reads the serialized ShopResponse from
 * the intent. When the shop is in POS state, it asks ShopBiz for shop info and shop details. The
 * shop-info reply starts the food-list request, and onResponse routes each reply by its runtime
 * type. Selected quantities live in the ProductSelectCommon singleton, keyed by
 * mySelfCommodityBean, and getTotal reads them after every change. Checkout passes that key, the
 * package fee and the shop times to TakeOutGenerateActivity.
 */
package com.landatia.hbd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnProductSelectListener;
import com.landatia.hbd.model.Commodity;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.CommodityTypeResp;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.hbd.model.ShopInfoResp;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.takeout.activity.TakeOutGenerateActivity;
import com.landatia.hbd.widget.image.ImagePagerActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements every listener it registers, so clicks, HTTP replies, category taps, page changes,
 * quantity changes, image taps and cart-line edits all arrive at this one instance and share its
 * fields.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RestaurantDetailActivity extends BaseActivity implements
		OnClickListener, OnHttpListener, OnItemClickListener,
		OnPageChangeListener, OnProductSelectListener, OnPositionClickListener,
		OnGenerateOrderListener {
	private ImageView mShopLogoIv;
	private TextView tvShipping, tvStartPrice, tvDeliveryTime;
	RelativeLayout selectRl;
	private ImageButton mFavIb, mSearch;
	private TextView tvTitle;
	private ViewPager mViewPager;
	/**
	 * Index of the page the ViewPager shows: SLIDE_TO_LIST (0) or SLIDE_TO_DESCRIPTION (1). The
	 * menu tab and the category button act differently depending on it.
	 */
	private int mCurrIndex = 0;
	private static final int REQUEST_CODE_GENERATE_ORDER = 1;
	private RelativeLayout mDescriptionView;
	private RelativeLayout mMenuView;
	private TextView mFoodTypeTv;
	private View mGoodsView, mNotExistView, mBottomView;
	private View inflate;
	private TextView mTotalNumberTv, mPriceTv, mNotExistsTv, mShopNameTv,
			mAddressTv, mPhoneTv, mDepictNoticeTv, mProfileTv,
			mDepicetHoursTv;
	private PopupWindow mChooseTypePop;
	private ShopFoodAdapter mAdapter;
	private DetailChooseAdapter mDetailChooseAdapter;
	private List<View> mPageViews;
	private ToShopDetailPopAdapter mDetailPopAdapter;

	/**
	 * Request codes are registered on ShopBiz before a food-list call. onResponse rebuilds the
	 * list only for HTTP_REQUEST_CODE_REFRESH.
	 */
	private static final int HTTP_REQUEST_CODE_MORE = 2;
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	/**
	 * Page indexes match the order in which findView adds views to mPageViews.
	 */
	private static final int SLIDE_TO_LIST = 0;
	private static final int SLIDE_TO_DESCRIPTION = 1;

	private ShopResponse mShopResp;
	private ShopBiz mShopBiz;
	private MyCollectBiz mMyCollectBiz;
	private TextView mPopTotalNumberTv, mPopPriceTv;
	private List<CommodityTypeResp> mShopTypeDataSource = new ArrayList<CommodityTypeResp>();
	private List<CommodityResponse> mDataSource = new ArrayList<CommodityResponse>();
	/**
	 * Rows shown by the food adapter; cleared and refilled on every refresh reply.
	 */
	private List<CommodityResponse> mDataAllSource = new ArrayList<CommodityResponse>();
	/**
	 * Cart key for this shop, holding the shop id, operate type 1, order id and, in POS state, the
	 * shop url. ProductSelectCommon uses it to read and clear selections, and checkout sends it as
	 * "data".
	 */
	private CommodityResponse mySelfCommodityBean;
	/**
	 * Lines shown in the cart overlay, reloaded from ProductSelectCommon each time the bottom bar
	 * opens and edited in place by process.
	 */
	private List<CommodityResponse> mDetailPopDataSource;
	/**
	 * Last food-list reply; handed to the search screen as "data".
	 */
	private Commodity respCP;
	/**
	 * Set only once a DestineShopInfo reply arrives; until then, checkout sends no "freight"
	 * extra.
	 */
	DestineShopInfo info;

	private ListView listView_s;
	private ListView listView;
	private EditText mSearchEt;
	private int mCurrentPage;
	private String activity_info;
	/**
	 * The three totals are rebuilt from zero by getTotal on each call, never adjusted
	 * incrementally.
	 */
	private int totalNumber = 0;
	private float totalPrice = 0;
	private float totalPackageAmount = 0;
	private boolean isOpen = false;
	private String mTagName;
	private String mSearchKey;
	/**
	 * Copy of totalNumber written in getTotal's finally block; zero blocks both checkout and the
	 * cart overlay.
	 */
	private int mSelectTotal;

	private String shop_url;

	private RelativeLayout rl_shopprofile_activity_privilege;// 店铺活动信息点击切换
	private TextView activity_privilege_tx;// 店铺活动信息点击切换

	/**
	 * Distinct tag names from the last refresh, in first-seen order; they feed the left category
	 * list.
	 */
	private List<String> foodTypeList2;// 筛选的分类
	private TextView title;
	private TextView tvFoodType;
	private TextView tvFoodTypeClose;
	private LinearLayout titleLayout;
	private ListView mRefreshListView;
	/**
	 * Full food list from the last refresh; onItemClick searches it to find where a category
	 * starts.
	 */
	private List<CommodityResponse> food_list;
	/**
	 * First visible row index, updated on every scroll callback and read when a category is
	 * tapped.
	 */
	private int section;
	private String confirm_order;
	private String package_amount;

	PopupWindow sexPopWin = null;

	TextWatcher mSearchTextChangeListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The key follows every edit, so a refresh triggered elsewhere filters by whatever
			// text is currently typed.
			mSearchKey = s.toString();
			if (TextUtils.isEmpty(s.toString())) {
				inflate.findViewById(R.id.delete_ib).setVisibility(View.GONE);
			} else {
				inflate.findViewById(R.id.delete_ib).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState, String contentView) {
		// Keeps the soft keyboard hidden when the window gains focus.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.restaurant_detail);
	}

	@Override
	protected void findView() {
		mSearch = (ImageButton) findViewById(R.id.ib_shop_to_search);
		mSearch.setOnClickListener(this);
		ProductSelectCommon.getInstance(this).clearMemoryCache();

		rl_shopprofile_activity_privilege = (RelativeLayout) findViewById(R.id.rl_shopprofile_activity_privilege);
		activity_privilege_tx = (TextView) findViewById(R.id.activity_privilege_tx);
		findViewById(R.id.phone_rl).setOnClickListener(this);
		mShopLogoIv = (ImageView) findViewById(R.id.imageView);
		tvShipping = (TextView) findViewById(R.id.tvShipping);
		tvStartPrice = (TextView) findViewById(R.id.tvStartPrice);
		tvDeliveryTime = (TextView) findViewById(R.id.tvDeliveryTime);
		mFavIb = (ImageButton) findViewById(R.id.ib_shop_to_profile);
		mFavIb.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);
		mDescriptionView = (RelativeLayout) findViewById(R.id.description_rllayout);
		mMenuView = (RelativeLayout) findViewById(R.id.menu_rllayout);
		mFoodTypeTv = (TextView) findViewById(R.id.tvFoodType);
		mDescriptionView.setOnClickListener(this);
		mMenuView.setOnClickListener(this);

		// Adding the food page first and the description page second is what makes SLIDE_TO_LIST 0
		// and SLIDE_TO_DESCRIPTION 1.
		mPageViews = new ArrayList<View>();
		mGoodsView = LayoutInflater.from(this).inflate(
				R.layout.restaurant_detail_refresh_list, null);

		tvFoodType = (TextView) mGoodsView.findViewById(R.id.tvFoodType);
		tvFoodType.setOnClickListener(this);

		tvFoodTypeClose = (TextView) mGoodsView
				.findViewById(R.id.tvFoodTypeClose);
		tvFoodTypeClose.setOnClickListener(this);
		mTotalNumberTv = (TextView) mGoodsView.findViewById(R.id.total_number_tv);
		mBottomView = mGoodsView.findViewById(R.id.bottom_rl);
		mBottomView.setOnClickListener(this);
		mNotExistView = mGoodsView.findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) mGoodsView.findViewById(R.id.mNotExists_tv);
		mGoodsView.findViewById(R.id.btnSave).setOnClickListener(this);
		mPriceTv = (TextView) mGoodsView.findViewById(R.id.tvPirce);
		mAdapter = new ShopFoodAdapter(this);
		mAdapter.setListener(this);
		mAdapter.setPositionListener(this);
		mAdapter.setType(1);
		mRefreshListView = (ListView) mGoodsView
				.findViewById(R.id.listView);
		titleLayout = (LinearLayout) mGoodsView.findViewById(R.id.title_layout);
		title = (TextView) mGoodsView.findViewById(R.id.title);
		mPageViews.add(mGoodsView);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setOnScrollListener(scrollListener);
		// This local shadows the mDescriptionView field; the field stays the description tab
		// button that onPageSelected toggles.
		View mDescriptionView = LayoutInflater.from(this).inflate(
				R.layout.destine_description, null);
		mShopNameTv = (TextView) mDescriptionView.findViewById(R.id.shopName_tv);
		mAddressTv = (TextView) mDescriptionView.findViewById(R.id.address_tv);
		mPhoneTv = (TextView) mDescriptionView.findViewById(R.id.phone_iv);
		mDepictNoticeTv = (TextView) mDescriptionView.findViewById(R.id.notice_tv);
		mProfileTv = (TextView) mDescriptionView.findViewById(R.id.profile_tv);
		mDepicetHoursTv = (TextView) mDescriptionView.findViewById(R.id.hours_tv);
		mPageViews.add(mDescriptionView);
		mViewPager.setAdapter(new PageAdapter(mPageViews));
		mViewPager.setCurrentItem(0);
		// The menu tab is marked selected by hand to match page 0.
		mMenuView.setSelected(true);
	}

	/**
	 * Without a "data" extra, the screen closes at once. Network loading and totals run only when
	 * the shop is in POS state; otherwise, only the title and adapters are set up.
	 */
	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {
			mShopResp = (ShopResponse) bundle.getSerializable("data");

			// The check is a substring test, so a type string such as "1,3" shows the promotion
			// row. The row also needs a non-empty "activity_info" extra.
			if (mShopResp.getActivity_service_type() != null
					&& mShopResp.getActivity_service_type().contains("1")) {
				activity_info = bundle.getString("activity_info");
				if (!TextUtils.isEmpty(activity_info)) {
					rl_shopprofile_activity_privilege.setVisibility(View.VISIBLE);
					rl_shopprofile_activity_privilege.setOnClickListener(this);
					activity_privilege_tx.setText(activity_info);
				}
			}
			tvTitle.setText(mShopResp.getName());
			shop_url = mShopResp.getShop_url();
			mySelfCommodityBean = new CommodityResponse();
			mySelfCommodityBean.setShop_id(String.valueOf(mShopResp.getId()));
			mySelfCommodityBean.setOperate_type(1);
			mySelfCommodityBean.setOrder_id(mShopResp.getOrder_id());
			mMyCollectBiz = new MyCollectBiz(this);
			mMyCollectBiz.setHttpListener(this);
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);
			// The shop url reaches ShopBiz, the adapter and the cart key only in POS state with a
			// non-empty url; otherwise, ShopBiz gets an empty url.
			if (mShopResp.isPos_state() && !TextUtils.isEmpty(shop_url)) {
				mShopBiz.setShopUrl(shop_url);
				mAdapter.setShop_url(shop_url);
				mySelfCommodityBean.setShop_url(shop_url);
				mySelfCommodityBean.setPos_state(mShopResp.isPos_state());
			} else {
				mShopBiz.setShopUrl("");
			}
			mDetailPopAdapter = new ToShopDetailPopAdapter(this);
			mDetailPopAdapter.setListener(this);
			mDetailChooseAdapter = new DetailChooseAdapter(this);

			if (mShopResp.isPos_state()) {
				// The shop-info reply decides whether the shop is open and then starts the
				// food-list refresh, so rows appear only after it.
				mShopBiz.getShopInfo(String.valueOf(mShopResp.getId()), 1);
				// Safe to call here because mySelfCommodityBean was built above; getTotal keys its
				// lookup on it.
				onProductSelected();
				onPageSelected(mCurrIndex);
				initShop();
				ShopBiz mBiz = new ShopBiz(this);
				mBiz.setHttpListener(this);
				mBiz.unReceiverBroadcast();
				mBiz.getGoShopDetails(mShopResp.getId(), 1);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		super.onReceiveBroadcast(intent);
		switch (intent) {
		// 705 recomputes totals and redraws the rows; 707 closes the screen.
		case 705:
			onProductSelected();
			mAdapter.notifyDataSetChanged();
			break;

		case 707:
			finish();
			break;
		}
	}

	private void initShop() {
		// The header is filled from the intent's shop only when a stop time is present. A later
		// DestineShopInfo reply overwrites the same views.
		if (!TextUtils.isEmpty(mShopResp.getStop_time())) {
			tvShipping.setText(String.format(getString(R.string.format_yuan),
					String.valueOf(mShopResp.getFreight())));
			tvStartPrice.setText(String.format(getString(R.string.format_yuan),
					String.valueOf(mShopResp.getStart_price())));
			tvDeliveryTime.setText(mShopResp.getStart_time() + "~"
					+ mShopResp.getStop_time());
			ImageLoader.getInstance().displayImage(
					"http://www.shopfront.example" + mShopResp.getLogo(), mShopLogoIv);
		}
	}

	/**
	 * Enables the favourite button and picks the filled or outline icon from the shop's isFav
	 * flag.
	 */
	private void initFav() {
		if (mFavIb != null) {
			mFavIb.setEnabled(true);
			if (mShopResp.isFav()) {
				mFavIb.setImageResource(R.drawable.collect_ic_selected);
			} else {
				mFavIb.setImageResource(R.drawable.collect_ic);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
		case R.id.btnPopSave:
			// Checkout needs at least one item and a total at or above the start price. For
			// example, with a start price of 20 and items totalling 18.5, a toast is shown and the
			// screen stays.
			if (mSelectTotal == 0 || null == mySelfCommodityBean) {
				ToastUtil.show(this, R.string.hint_not_selected_food);
				return;
			}

			if (totalPrice < mShopResp.getStart_price()) {
				ToastUtil.show(this, R.string.hint_not_selected_enough);
				return;
			}

			closeAlreadyPop();
			mySelfCommodityBean.setStart_price(mShopResp.getStart_price());

			Bundle bundle = new Bundle();
			// The package fee is sent as the float's string form, for example "3.0".
			bundle.putString("package_amount", String.valueOf(totalPackageAmount));// 包装费
			bundle.putString("confirm_order", confirm_order);
			bundle.putSerializable("data", mySelfCommodityBean);
			bundle.putString("activity_info", activity_info);
			bundle.putString("start_time", mShopResp.getStart_time());
			bundle.putString("stop_time", mShopResp.getStop_time());
			if (info != null) {
				bundle.putString("freight", info.getFreight() + "");
			}
			Log.e("fdfd", mShopResp.getFreight() + "");

			Intent intent = new Intent(RestaurantDetailActivity.this,
					TakeOutGenerateActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_GENERATE_ORDER);
			break;
		// Opening the profile also finishes this screen.
		case R.id.ib_shop_to_profile:
			if (mShopResp != null) {
				Bundle bundlePro = new Bundle();
				bundlePro.putSerializable("data", mShopResp);
				startIntent(ShopProfileActivity.class, bundlePro);
				finish();
			}
			break;
		case R.id.menu_rllayout:
			// On the description page, the menu tab only swipes back. On the list page, it
			// requests the shop's type list, which arrives as a CommodityTypeResp array.
			switch (mCurrIndex) {
			case SLIDE_TO_DESCRIPTION:
				mViewPager.setCurrentItem(SLIDE_TO_LIST);
				break;
			case SLIDE_TO_LIST:
				if (mShopBiz != null && mShopResp != null) {
					mShopBiz.getType(String.valueOf(mShopResp.getId()));
				}
				break;
			}
			break;
		case R.id.description_rllayout:
			mViewPager.setCurrentItem(SLIDE_TO_DESCRIPTION);
			break;

		case R.id.delete_ib:
			mSearchEt.setText("");
			break;
		case R.id.btnSearch:
			mSearchKey = mSearchEt.getText().toString().trim();
			if (TextUtils.isEmpty(mSearchKey)) {
				ToastUtil.show(this, R.string.hint_search_et);
				return;
			}
			// The tag is cleared so the search is not combined with a category. onRefresh reads
			// mSearchKey before it is reset below, so the reset only affects later refreshes.
			mTagName = "";
			onRefresh(HTTP_REQUEST_CODE_MORE);
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
			} catch (Exception e) {

			}

			sexPopWin.dismiss();
			// 默认
			mSearchKey = "";
			break;
		case R.id.bottom_rl:
			// The overlay opens only when something is selected.
			if (mSelectTotal == 0 || null == mySelfCommodityBean) {
				return;
			}

			// The overlay's views are looked up and wired on first open only; a non-null selectRl
			// marks that this has been done.
			if (selectRl == null) {
				LinearLayout deleLy = (LinearLayout) findViewById(R.id.pop_dele_ly);
				deleLy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears this shop's selections, recomputes the totals and redraws the
						// rows before hiding the overlay.
						ProductSelectCommon
								.getInstance(RestaurantDetailActivity.this)
								.clearUserSelect(
										mySelfCommodityBean.getShop_id(), 1, 0);
						onProductSelected();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						selectRl.setVisibility(View.GONE);
					}
				});
				selectRl = (RelativeLayout) findViewById(R.id.selcect_rl);
				selectRl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectRl.setVisibility(View.GONE);
						try {
							InputMethodManager imm = (InputMethodManager) RestaurantDetailActivity.this.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
						} catch (Exception e) {

						}
					}
				});
				mPopTotalNumberTv = (TextView) findViewById(R.id.pop_total_number_tv);
				mPopPriceTv = (TextView) findViewById(R.id.pop_tvPirce);
				findViewById(R.id.btnPopSave).setOnClickListener(this);
				listView_s = (ListView) findViewById(R.id.listView_s);
				listView_s.setAdapter(mDetailPopAdapter);
				listView_s
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								CommodityResponse mResponse = (CommodityResponse) parent
										.getItemAtPosition(position);
								// Tapping a cart line calls change on it and writes it back so the
								// adapter redraws it.
								mResponse.change();
								mDetailPopDataSource.set(position, mResponse);
								mDetailPopAdapter.update(mDetailPopDataSource);
							}
						});
			}

			// Reloaded on every open so the overlay reflects choices made in the list since it was
			// last shown.
			mDetailPopDataSource = ProductSelectCommon
					.getInstance(RestaurantDetailActivity.this)
					.getCommodityList(mySelfCommodityBean);
			mPopTotalNumberTv.setText(String.valueOf(mSelectTotal));
			mPopPriceTv.setText(String.format(getResources().getString(
					R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
			mDetailPopAdapter.update(mDetailPopDataSource);
			selectRl.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_shopprofile_activity_privilege:// 跳转点击优惠活动信息详情
			Bundle bundle3 = new Bundle();
			bundle3.putInt("id", mShopResp.getId());
			startIntent(FavourableActivityDetail.class, bundle3);
			break;
		case R.id.ib_shop_to_search: {
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("data", respCP);
			bundle2.putInt("shop_id", mShopResp.getId());
			bundle2.putString("shop_url", shop_url);
			bundle2.putInt("type", 1);

			startIntent(ShopDetailSearchActivity.class, bundle2);
			break;
		}
		case R.id.phone_rl:
			if (mShopResp == null || TextUtils.isEmpty(mShopResp.getPhone())) {
				return;
			}
			SystemIntentUtil.gotoDailUI(this, mShopResp.getPhone());
			break;
		case R.id.tvFoodType:
			switch (mCurrIndex) {
			case SLIDE_TO_DESCRIPTION:
				mViewPager.setCurrentItem(SLIDE_TO_LIST);
				break;
			case SLIDE_TO_LIST:
				tvFoodType.setVisibility(View.GONE);
				tvFoodTypeClose.setVisibility(View.VISIBLE);
				showShopType();
				break;
			}
			break;
		case R.id.tvFoodTypeClose:
			tvFoodType.setVisibility(View.VISIBLE);
			tvFoodTypeClose.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Hides the cart overlay if it is showing; called before leaving for checkout.
	 */
	private void closeAlreadyPop() {
		if (selectRl != null && selectRl.getVisibility() == View.VISIBLE) {
			selectRl.setVisibility(View.GONE);
		}
	}

	private void closeTypePop() {
		if (mChooseTypePop != null && mChooseTypePop.isShowing()) {
			mChooseTypePop.dismiss();
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Replies are told apart by runtime type: food list, shop details, favourite result, type
		// array or shop info.
		if (response instanceof Commodity) {
			mNotExistView.setVisibility(View.GONE);
			respCP = (Commodity) response;
			List<CommodityResponse> beanList = respCP.getFood_list();
			// respCP and confirm_order are replaced for every food-list reply, whatever its
			// request code.
			confirm_order = respCP.getConfirm_order();
			switch (requestCode) {
			case HTTP_REQUEST_CODE_REFRESH:
				mCurrentPage = 1;
				mDataAllSource.clear();
				if (Utils.isCollectionEmpty(beanList)) {
					mNotExistView.setVisibility(View.VISIBLE);
					mAdapter.update(mDataAllSource);
					// An empty result shows a different message depending on whether a search key
					// or category tag was active.
					if (TextUtils.isEmpty(mSearchKey)
							&& TextUtils.isEmpty(mTagName)) {
						mNotExistsTv.setText(R.string.no_search_food);
					} else {
						mNotExistsTv.setText(R.string.not_finding_want_taste);
					}
					return;
				}

				food_list = respCP.getFood_list();
				// Collects distinct tags in order; for example, tags A, A, B, A yield [A, B].
				foodTypeList2 = new ArrayList<String>();
				for (int i = 0; i < respCP.getFood_list().size(); i++) {
					if (!foodTypeList2.contains(respCP.getFood_list().get(i)
							.getTag_name())) {
						foodTypeList2
								.add(respCP.getFood_list().get(i).getTag_name());
					}
				}
				mDataAllSource.addAll(respCP.getFood_list());
				Log.i("456", "respCP.getFood_list()" + respCP.getFood_list());
				mAdapter.update(mDataAllSource);
				Log.i("456", "mAdapter" + mAdapter.getmDataSource());
				// Totals are recomputed because the rows just changed.
				getTotal();
				break;
			}
		} else if (response instanceof DestineShopInfo) {
			// Fills the description page and refreshes the header's freight, start price, hours
			// and logo from the latest details.
			info = (DestineShopInfo) response;
			mAddressTv.setText(info.getAddress());
			mPhoneTv.setText(info.getMobile());
			mDepictNoticeTv.setText(info.getNotice());
			mProfileTv.setText(info.getIntroduce());
			mDepicetHoursTv.setText(info.getStart_time() + "~"
					+ info.getStop_time());
			mShopNameTv.setText(info.getName());
			tvShipping.setText(String.format(getString(R.string.format_yuan),
					info.getFreight()));
			tvStartPrice.setText(String.format(getString(R.string.format_yuan),
					String.valueOf(info.getStart_price())));
			tvDeliveryTime.setText(info.getStart_time() + "~"
					+ info.getStop_time());
			ImageLoader.getInstance().displayImage(
					"http://www.shopfront.example" + info.getLogo(), mShopLogoIv);

		} else if (response instanceof Boolean) {
			// A true result means the favourite toggle succeeded: the local flag is flipped and
			// broadcast 710 is sent.
			boolean mIsColloect = (Boolean) response;
			if (mIsColloect) {
				ToastUtil.show(this, R.string.successful_operation);
				if (mShopResp.isFav()) {
					// 取消收藏
					mShopResp.setFav(false);
				} else {
					// 收藏
					mShopResp.setFav(true);
				}
				sendBroadcast(710);
			}
		} else if (response instanceof CommodityTypeResp[]) {
			// An empty array only shows a toast; otherwise, the category list is shown.
			mShopTypeDataSource.clear();
			CommodityTypeResp[] s = (CommodityTypeResp[]) response;
			if (Utils.isArrayEmpty(s)) {
				ToastUtil.show(this, R.string.commodity_not_empty);
			} else {
				mShopTypeDataSource.addAll(Arrays.asList(s));
				showShopType();
			}

		} else if (response instanceof ShopInfoResp) {
			ShopInfoResp info = (ShopInfoResp) response;
			// is_fav 1 marks the shop as favourite. is_stop 0 shows the closing prompt and
			// finishes; any other value starts the food-list refresh.
			mShopResp.setFav(info.getIs_fav() == 1 ? true : false);
			mShopResp.setPhone(String.valueOf(info.getPhone()));
			if (info.getIs_stop() == 0) {
				ToastUtil.show(this, R.string.closing_prompt);
				finish();
			} else {
				onRefresh(HTTP_REQUEST_CODE_REFRESH);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Re-enables the favourite button on any failed request and shows the server message.
		mFavIb.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	/**
	 * 左侧店铺分类筛选列表
	 */
	private void showShopType() {
		// The category list is wired whenever mChooseTypePop is null; its contents always come
		// from foodTypeList2.
		if (mChooseTypePop == null) {
			listView=(ListView) mGoodsView.findViewById(R.id.left_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(mDetailChooseAdapter);
			listView.setOnItemClickListener(this);
		}
		mDetailChooseAdapter.update(foodTypeList2);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		// Jumps the food list to the tapped category.
		closeTypePop();
		String resp = (String) parent.getItemAtPosition(position);
		String tag_name = resp;
		mTagName = tag_name;
		// The header is set from the row at the current top position, before the jump.
		title.setText(mAdapter.getmDataSource().get(section).getTag_name());
		mDataAllSource.clear();
		// Scans from the end so the last setSelection call lands on the category's first row. For
		// example, with tags [A, B, B, C], tapping B selects row 2 and then row 1.
		for (int i = food_list.size() - 1; i >= 0; i--) {
			if (mTagName.equals(food_list.get(i).getTag_name())) {
				mRefreshListView.setSelection(i);

			}

		}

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

	@Override
	public void onPageSelected(int select) {
		// Both tabs are cleared and then one is selected, so exactly one tab shows as active. Each
		// visit to the description page requests the shop details again.
		mCurrIndex = select;
		mMenuView.setSelected(false);
		mDescriptionView.setSelected(false);
		switch (mCurrIndex) {
		case SLIDE_TO_LIST:
			mMenuView.setSelected(true);
			break;
		case SLIDE_TO_DESCRIPTION:
			mDescriptionView.setSelected(true);
			mShopBiz.getGoShopDetails(mShopResp.getId(), 1);
			break;
		}
	}

	/**
	 * Always requests from page 0 with the current search key and tag. The request code is
	 * registered first, so the reply can be matched in onResponse.
	 */
	public void onRefresh(int code) {
		mCurrentPage = 0;
		mShopBiz.addRequestCode(code);
		mShopBiz.getShopFoodList(mShopResp.getId(), 0, mSearchKey, mTagName,
				"1");
	}

	@Override
	public void onProductSelected() {
		// Recomputes the totals from the shared selections and shows the price in the money
		// format.
		getTotal();
		mPriceTv.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; after checkout, totals and rows are refreshed because
		// selections may have changed.
		if (resultCode == -1) {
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
		// Totals are recomputed on each return to the screen, since other screens share
		// ProductSelectCommon.
		onProductSelected();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the food list whenever the activity restarts from the stopped state.
		onRefresh(HTTP_REQUEST_CODE_REFRESH);
	}

	/**
	 * Sums quantity, price × quantity and package fee × quantity over this shop's selections. For
	 * example, 2 × 12.5 plus 1 × 8 gives 3 items and 33.0. An empty map gives zeros. An exception
	 * leaves the partial sums, and the finally block always syncs mSelectTotal and the count
	 * label.
	 */
	private void getTotal() {
		try {
			totalNumber = 0;
			totalPrice = 0;
			totalPackageAmount = 0;
			if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this)
					.getBuyNum(mySelfCommodityBean))) {
				totalNumber = 0;
				totalPrice = 0;
				totalPackageAmount = 0;
				return;
			}
			Map<String, CommodityResponse> map = ProductSelectCommon
					.getInstance(this).getBuyNum(mySelfCommodityBean);
			Iterator<Entry<String, CommodityResponse>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, CommodityResponse> entry = iterator.next();
				totalNumber += entry.getValue().getBuyNumber();
				totalPrice += entry.getValue().getPrice()
						* entry.getValue().getBuyNumber();
				totalPackageAmount += entry.getValue().getPackage_amount()
						* entry.getValue().getBuyNumber();
			}
		} catch (Exception e) {

		} finally {
			mSelectTotal = totalNumber;
			mTotalNumberTv.setText(String.valueOf(mSelectTotal));
		}
	}

	// 滚动时更新悬浮的分类标题，下一分类到达时将其向上推出
	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Runs the pinned-header logic only when the adapter has rows.
			section = firstVisibleItem;
			if (mAdapter != null && mAdapter.getmDataSource() != null
					&& mAdapter.getmDataSource().size() != 0) {
				// When the top row changes, the header is reset to margin 0, relabelled, and the
				// matching category is highlighted.
				if (firstVisibleItem != lastFirstVisibleItem) {
					MarginLayoutParams mlp = (MarginLayoutParams) titleLayout
							.getLayoutParams();
					mlp.topMargin = 0;
					titleLayout.setLayoutParams(mlp);
					title.setText(mAdapter.getmDataSource()
							.get(section).getTag_name());
					mDetailChooseAdapter.setSelect(mAdapter.getmDataSource()
							.get(section).getTag_name());
				}
				if (firstVisibleItem + 1 < mAdapter.getmDataSource().size()) {
					String currentTitle = mAdapter.getmDataSource()
							.get(firstVisibleItem).getTag_name();
					String nextTitle = mAdapter.getmDataSource()
							.get(firstVisibleItem + 1).getTag_name();
					// When the next row starts a new category, the header is pushed up by the
					// overlap. For example, with a 60 px header and the top child's bottom at 25,
					// topMargin becomes -35. Once the bottom is at or below 60, the margin returns
					// to 0.
					if (!currentTitle.equals(nextTitle)) {
						View child = view.getChildAt(0);
						if (child != null) {
							int titleHeight = titleLayout.getHeight();
							int bottom = child.getBottom();
							MarginLayoutParams layoutParams = (MarginLayoutParams) titleLayout
									.getLayoutParams();
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								layoutParams.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(layoutParams);
							} else {
								if (layoutParams.topMargin != 0) {
									layoutParams.topMargin = 0;
									titleLayout.setLayoutParams(layoutParams);
								}
							}
						}
					}
					// Updated only when a next row exists, so the last row keeps re-running the
					// relabel branch.
					lastFirstVisibleItem = firstVisibleItem;
				}
			}
		}
	};

	/**
	 * Starts at -1 so the first scroll callback always labels the header.
	 */
	int lastFirstVisibleItem = -1;

	@Override
	public void onPosition(int i) {
		// Opens the image pager for the tapped row, passing its large images, intro, thumbnail and
		// name along with the shop url.
		CommodityResponse bean = (CommodityResponse) mAdapter.getmDataSource()
				.get(i);
		Bundle bundle = new Bundle();
		bundle.putSerializable("image_urls",
				(ArrayList<String>) bean.getBig_img());
		bundle.putString("shop_url", shop_url);
		bundle.putSerializable("image_message", bean.getIntroduce());
		bundle.putSerializable("small_map", bean.getFood_img());
		bundle.putSerializable("shop_name", bean.getFood_name());
		startIntent(ImagePagerActivity.class, bundle);
	}

	@Override
	public void process(int position, CommodityResponse resp) {
		// A line whose count drops to 0 is removed from the overlay; otherwise, it is replaced.
		// Totals, rows and the overlay are then refreshed, and the overlay hides once empty.
		if (resp != null && resp.getBuyNumber() == 0) {
			mDetailPopDataSource.remove(position);
		} else {
			mDetailPopDataSource.set(position, resp);
		}
		onProductSelected();
		mAdapter.notifyDataSetChanged();
		mDetailPopAdapter.update(mDetailPopDataSource);
		if (Utils.isCollectionEmpty(mDetailPopDataSource)) {
			selectRl.setVisibility(View.GONE);
		} else {
			mPopTotalNumberTv.setText(String.valueOf(mSelectTotal));
			mPopPriceTv.setText(String.format(getResources().getString(
					R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back hides an open cart overlay instead of passing the key to the base handler;
			// otherwise, the key goes to the base handler.
			if (selectRl != null && selectRl.getVisibility() == View.VISIBLE) {
				flag = false;
				selectRl.setVisibility(View.GONE);
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
