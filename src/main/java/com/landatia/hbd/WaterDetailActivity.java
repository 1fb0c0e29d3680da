/*
 * Shows one shop's commodities and its description on a two-page ViewPager, lets the user filter
 * by type or keyword, pick quantities and move on to an order preview. The shop arrives as the
 * "data" extra. initialize relies on the views bound in findView, and it starts the type request
 * through ShopBiz and the first list load through WaterBiz. onResponse sorts each reply by its
 * runtime type into the list, the type popup, the favourite state or the header. Quantities live
 * in the ProductSelectCommon singleton, keyed by mySelfCommodityBean, and onProductSelected
 * re-sums them into the total label whenever selection state may have changed.
 */
package com.landatia.hbd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.adapter.DetailChooseAdapter;
import com.landatia.hbd.adapter.PageAdapter;
import com.landatia.hbd.adapter.ShopCommodityGridAdapter;
import com.landatia.hbd.biz.MyCollectBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.biz.WaterBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnProductSelectListener;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.CommodityTypeResp;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.ShopWithCommodsResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshGridView;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, page changes, HTTP replies, type-list taps, selection
 * changes and pull-to-refresh, so each callback below feeds the same shared fields.
 */
public class WaterDetailActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, OnHttpListener, AdapterView.OnItemClickListener,
		OnProductSelectListener, PullToRefreshBase.OnRefreshListener2<GridView> {
	/**
	 * Page indexes follow the order in which findView adds views to mPageViews: goods page first,
	 * description second.
	 */
	private static final int SLIDE_TO_LIST = 0;
	private static final int SLIDE_TO_DESCRIPTION = 1;
	/**
	 * Tagged onto the refresh request; onResponse rebuilds the list only for this code.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	/**
	 * Used only with startActivityForResult for the preview, so it shares the value 1 with the
	 * HTTP code without clashing.
	 */
	private static final int REQ_CODE_PREVIEW_SIMPLE_ORDER = 1;

	private TextView tvFreightFee, tvStartPrice, tvDistributeTime;
	private TextView tvCommodityType, tvTotalCommodCost;
	private ShopBiz shopBiz;
	private ImageView ivShop, mFavIb;
	private DetailChooseAdapter mCommodTypeAdapter;
	private ViewPager mViewPager;

	private TextView mPhoneTv, mDepictNoticeTv, mDepicetHoursTv, mProfileTv,
			mAddressTv, mShopNameTv;

	private TextView mTitleTv;
	private RelativeLayout mMenuRl, mDescriptionRl;
	private List<View> mPageViews;
	private int mCurrIndex = 0;
	private PopupWindow mChooseTypePop;
	private List<CommodityTypeResp> mCommodTypes = new ArrayList<CommodityTypeResp>();
	private ShopResponse mShopResp;
	private PullToRefreshGridView mRefreshGridView;
	private Button btnClear, btnSearch, btnSave;
	private String phone;
	private WaterBiz mWaterBiz;
	private MyCollectBiz mCollectBiz;
	private String id;
	private ShopCommodityGridAdapter mGridAdapter;
	private EditText etSearch;
	private View mNotExistView;
	private TextView mNotExistsTv;
	/**
	 * Stays null until the first list reply, so favourite clicks and initBusiness do nothing
	 * before then.
	 */
	private ShopWithCommodsResponse mResponse;
	private ImageButton ibClearSearch;
	private int totalNumber = 0;
	private int mSelectTotal;
	/**
	 * Recomputed from scratch by getTotal; mSelectTotal mirrors totalNumber for the save check.
	 */
	private float totalCommodsCost = 0f;
	/**
	 * Refresh clears and refills this list, while pull-up appends to it, so it holds every loaded
	 * page in order.
	 */
	private List<CommodityResponse> mCommoditiesData = new ArrayList<CommodityResponse>();

	/**
	 * Carries the shop id and operate type 5 as the key for ProductSelectCommon lookups, and is
	 * also what gets sent to the preview.
	 */
	private CommodityResponse mySelfCommodityBean;

	/**
	 * Read only in onResponse, where 0 together with an empty keyword picks the no-food message.
	 */
	private int mCurrentType = 0;// 作为查询商品时判断是通过搜索关键字还是按商品类型搜索的数据

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// Keeps the keyboard from opening for the search box when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.shop_detail);
	}

	@Override
	protected void findView() {
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mFavIb = (ImageView) findViewById(R.id.ib_collect);
		mFavIb.setOnClickListener(this);
		// 店铺固定信息
		ivShop = (ImageView) findViewById(R.id.iv_shop);
		tvFreightFee = (TextView) findViewById(R.id.tv_distribute_fee);
		tvStartPrice = (TextView) findViewById(R.id.tv_send_out_up_price);
		tvDistributeTime = (TextView) findViewById(R.id.tv_distributing_time);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		// 商品类型选择
		tvCommodityType = (TextView) findViewById(R.id.tv_commodity_type);
		tvCommodityType.setOnClickListener(this);

		mCommodTypeAdapter = new DetailChooseAdapter(this);
		mPageViews = new ArrayList<View>();
		mMenuRl = (RelativeLayout) findViewById(R.id.menu_rllayout);
		mMenuRl.setOnClickListener(this);
		mDescriptionRl = (RelativeLayout) findViewById(R.id.description_rllayout);
		mDescriptionRl.setOnClickListener(this);
		// 加入相应页面
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);
		// 商品页面布局
		View mGoodsView = LayoutInflater.from(this).inflate(
				R.layout.shop_detail_refresh_grid, null);
		// 商品搜索，编辑框
		etSearch = (EditText) mGoodsView.findViewById(R.id.et_search);
		etSearch.addTextChangedListener(this.mSearchTextChangeListener);
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Enter produces a down and an up event; acting only on ACTION_DOWN runs one
				// search per press, and returning true consumes the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					// Goes through the button's click path, so Enter gets the same trim and empty
					// check as tapping search.
					onClick(findViewById(R.id.btn_search));
					return true;
				}
				return false;
			}
		});
		mGoodsView.findViewById(R.id.ib_clear_searchkey).setOnClickListener(this);
		btnSearch = (Button) mGoodsView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		ibClearSearch = (ImageButton) mGoodsView.findViewById(R.id.ib_clear_searchkey);
		ibClearSearch.setOnClickListener(this);
		tvTotalCommodCost = (TextView) mGoodsView.findViewById(R.id.tv_commods_cost);
		btnClear = (Button) mGoodsView.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(this);
		btnSave = (Button) mGoodsView.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		// 不存在
		mNotExistView = mGoodsView.findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) mGoodsView.findViewById(R.id.mNotExists_tv);

		mRefreshGridView = (PullToRefreshGridView) mGoodsView.findViewById(R.id.gv_commodities);
		mGridAdapter = new ShopCommodityGridAdapter(this, 5);
		mGridAdapter.setOnProductSelectListener(this);
		mRefreshGridView.setAdapter(mGridAdapter);
		mRefreshGridView.setOnRefreshListener(this);

		mPageViews.add(mGoodsView);
		// 描述
		View mDescriptionView = LayoutInflater.from(this).inflate(R.layout.destine_description, null);
		mShopNameTv = (TextView) mDescriptionView.findViewById(R.id.shopName_tv);
		mAddressTv = (TextView) mDescriptionView.findViewById(R.id.address_tv);
		mPhoneTv = (TextView) mDescriptionView.findViewById(R.id.phone_iv);
		mDepictNoticeTv = (TextView) mDescriptionView.findViewById(R.id.notice_tv);
		mProfileTv = (TextView) mDescriptionView.findViewById(R.id.profile_tv);
		mDepicetHoursTv = (TextView) mDescriptionView.findViewById(R.id.hours_tv);
		mPageViews.add(mDescriptionView);

		mViewPager.setAdapter(new PageAdapter(mPageViews));
		// initialize calls onPageSelected explicitly for the first load, so the menu tab is
		// highlighted here by hand to match page 0.
		mViewPager.setCurrentItem(0);
		mMenuRl.setSelected(true);
	}

	@Override
	protected void initialize() {
		ProductSelectCommon.getInstance(this).clearMemoryCache();
		mWaterBiz = new WaterBiz(this);
		mWaterBiz.setHttpListener(this);
		shopBiz = new ShopBiz(this);
		shopBiz.setHttpListener(this);
		Bundle mBundle = getIntent().getExtras();
		// Everything below dereferences mShopResp, so without the "data" extra there is no shop to
		// show and the screen closes.
		if (null == mBundle || !mBundle.containsKey("data")) {
			finish();
			return;
		}
		mCollectBiz = new MyCollectBiz(this);
		mCollectBiz.setHttpListener(this);
		mShopResp = (ShopResponse) mBundle.getSerializable("data");
		id = String.valueOf(mShopResp.getId());
		tvFreightFee.setText(String.format(getString(R.string.format_yuan), String.valueOf(mShopResp.getFreight())));
		tvStartPrice.setText(String.format(getString(R.string.format_yuan), String.valueOf(mShopResp.getStart_price())));
		// For example, start 8 and stop 20 give "8-20"; the description page uses "~" instead.
		tvDistributeTime.setText(new StringBuilder(String.valueOf(mShopResp.getStart_time())).append("-").append(mShopResp.getStop_time()).toString());

		// The reply comes back as CommodityTypeResp[] in onResponse and fills the popup adapter.
		shopBiz.getType(id);

		// newInstance a order
		mySelfCommodityBean = new CommodityResponse();
		mySelfCommodityBean.setShop_id(String.valueOf(mShopResp.getId()));
		mySelfCommodityBean.setOperate_type(5);

		// Sets the initial total label, then onPageSelected(0) triggers the first list load
		// through onPullDownToRefresh.
		onProductSelected();
		onPageSelected(mCurrIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_rllayout:
			case R.id.tv_commodity_type:
				// The same tab does different things: on the list page it opens the type popup, on
				// the description page it swaps back to the list.
				switch (mCurrIndex) {
					case SLIDE_TO_LIST:
						showCommodityType();
						break;
					case SLIDE_TO_DESCRIPTION:
						mViewPager.setCurrentItem(SLIDE_TO_LIST);
						break;
					default:
						break;
				}
				break;
			case R.id.description_rllayout:
				mViewPager.setCurrentItem(SLIDE_TO_DESCRIPTION);
				break;
			case R.id.ib_collect:
				if (mResponse != null) {
					if (mResponse.isIs_fav()) {
						// The outcome arrives as a Boolean in onResponse, which flips is_fav
						// locally.
						mCollectBiz.unfavShop(String.valueOf(mResponse.getShop().getId()), 5);
					} else {
						mCollectBiz.favShop(String.valueOf(mResponse.getShop().getId()), 5);
					}
				}
				break;
			case R.id.rl_phone:
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(this, R.string.shop_no_phone);
				} else {
					SystemIntentUtil.gotoDailUI(this, phone);
				}
				break;
			case R.id.ib_clear_searchkey:
				etSearch.setText("");
				break;
			case R.id.btn_search:
				// A keyword search drops the tag filter, so the request sent by onPageSelected(0)
				// filters by keyword only and the menu tab is re-highlighted.
				mSearchKey = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(mSearchKey)) {
					ToastUtil.show(this, R.string.hint_search_et);
				} else {
					mTagName = "";
					tvCommodityType.setText(R.string.all);
					onPageSelected(0);
				}
				break;
			case R.id.btn_clear:
				clearShop();
				break;
			case R.id.btn_save:
				// Checks the count first, then the cost against the shop's start price; with a
				// start price of 20 and a cost of 18.5 the user gets the not-enough toast.
				if (mSelectTotal == 0 || mySelfCommodityBean == null) {
					ToastUtil.show(this, R.string.hint_not_selected_commod);
				} else if (totalCommodsCost < Float.valueOf(mShopResp.getStart_price())) {
					ToastUtil.show(this, R.string.hint_not_selected_enough);
				} else {
					mySelfCommodityBean.setStart_price(mShopResp.getStart_price());
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", mySelfCommodityBean);
					// Freight goes as its own int extra beside the commodity bean.
					bundle.putInt("freightFee", mShopResp.getFreight());
					Intent intent = new Intent(this, WaterPreviewSimpleOrderActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQ_CODE_PREVIEW_SIMPLE_ORDER);
				}
				break;
		}
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		switch (intent) {
			// Broadcast 705 is handled like a return from the preview: totals are re-summed and
			// the grid redraws its quantities.
			case 705:
				onProductSelected();
				mGridAdapter.notifyDataSetChanged();
				break;
		}
	}

	private void clearShop() {
		// Clears selections under the same shop id and operate type used by getTotal, then redraws
		// the grid and the total so both read the emptied state.
		ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 5, 0);
		mGridAdapter.notifyDataSetChanged();
		onProductSelected();
	}

	private void showCommodityType() {
		// Built once and reused; the adapter is updated in place by type replies, so a reopened
		// popup shows the latest list.
		if (null == mChooseTypePop) {
			View view = LayoutInflater.from(this).inflate(R.layout.shop_detail_choose_pop, null);
			ListView mCommodTypeList = (ListView) view.findViewById(R.id.shop_detail_choose_list);
			mCommodTypeList.setAdapter(mCommodTypeAdapter);
			mCommodTypeList.setOnItemClickListener(this);
			// Width is the stored screen width minus the dp_180 dimension, for example 1080 − 540
			// = 540 px.
			int pWidth = new SPreferenceConfig(this).getWidth() - (int) getResources().getDimension(R.dimen.dp_180);
			mChooseTypePop = DialogUtils.getPopupWhindow(this, view, pWidth, LayoutParams.WRAP_CONTENT);
		}
		mChooseTypePop.showAsDropDown(findViewById(R.id.menu_rllayout));
	}

	private void initFav() {
		if (mFavIb != null && mResponse != null) {
			if (mResponse.isIs_fav()) {
				mFavIb.setImageResource(R.drawable.collect_ic_selected);
			} else {
				mFavIb.setImageResource(R.drawable.collect_ic);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int selIndex) {
		// Clears both tabs before selecting one, so exactly one is highlighted for indexes 0 and
		// 1.
		mCurrIndex = selIndex;
		mMenuRl.setSelected(false);
		mDescriptionRl.setSelected(false);
		switch (mCurrIndex) {
			case SLIDE_TO_LIST:
				mMenuRl.setSelected(true);
				// Each switch to the list page reloads the first page with the current keyword and
				// tag.
				onPullDownToRefresh(mRefreshGridView);
				break;
			case SLIDE_TO_DESCRIPTION:
				mDescriptionRl.setSelected(true);
				break;
			default:
				break;
		}
	}

	private void initBusiness() {
		if (null == mResponse) {
			return;
		}
		ShopResponse info = mResponse.getShop();
		mTitleTv.setText(info.getName());
		phone = info.getPhone();
		ImageLoader.getInstance().displayImage("http://www.storefront.example" + info.getLogo(), ivShop);
		mAddressTv.setText(info.getAddress());
		mPhoneTv.setText(info.getPhone());
		mDepictNoticeTv.setText(info.getNotice());
		mProfileTv.setText(info.getIntroduce());
		// For example, 8 and 20 show as "8~20".
		mDepicetHoursTv.setText(new StringBuilder(String.valueOf(info.getStart_time())).append("~").append(info.getStop_time()).toString());
		mShopNameTv.setText(info.getName());
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Runs for every reply type, including types and favourites, so any pending pull spinner
		// always stops.
		mRefreshGridView.onRefreshComplete();
		if (response instanceof ShopWithCommodsResponse) {
			mNotExistView.setVisibility(View.GONE);

			// Any ShopWithCommodsResponse replaces mResponse and redraws the heart, but only the
			// refresh code rebuilds the list.
			mResponse = (ShopWithCommodsResponse) response;
			initFav();
			switch (requestCode) {
				case HTTP_REQUEST_CODE_REFRESH:
					initBusiness();
					// Cleared before refilling, and the empty branch still passes the empty list
					// to the adapter so old items disappear.
					mCommoditiesData.clear();

					if (Utils.isCollectionEmpty(mResponse.getList())) {
						mNotExistView.setVisibility(View.VISIBLE);
						// With no type filter and no keyword the shop simply has nothing;
						// otherwise the filter matched nothing.
						if (mCurrentType == 0 && TextUtils.isEmpty(mSearchKey)) {
							mNotExistsTv.setText(R.string.no_search_food);
						} else {
							mNotExistsTv.setText(R.string.not_finding_want_taste);
						}
						mGridAdapter.update(mCommoditiesData);
					} else {
						mCommoditiesData.addAll(mResponse.getList());
						mGridAdapter.update(mCommoditiesData);
					}
					break;
			}
		} else if (response instanceof CommodityResponse[]) {
			// Load-more replies are appended after the existing items; an empty page only shows a
			// toast.
			CommodityResponse[] commodities = (CommodityResponse[]) response;
			if (commodities == null || commodities.length == 0) {
				ToastUtil.show(this, R.string.not_loadMore);
				mGridAdapter.update(mCommoditiesData);
			} else {
				mCommoditiesData.addAll(Arrays.asList(commodities));
				mGridAdapter.update(mCommoditiesData);
			}
		} else if (response instanceof Boolean) {
			// On success is_fav is flipped locally instead of being fetched again, broadcast 710
			// is sent and the heart is redrawn; a false result changes nothing.
			if ((Boolean) response) {
				ToastUtil.show(this, R.string.successful_operation);
				if (mResponse.isIs_fav()) {
					mResponse.setIs_fav(false);
				} else {
					mResponse.setIs_fav(true);
				}
				sendBroadcast(710);
				initFav();
			}
		} else if (response instanceof CommodityTypeResp[]) {
			// Cleared first so a repeated type reply replaces the list rather than doubling it.
			mCommodTypes.clear();
			CommodityTypeResp[] s = (CommodityTypeResp[]) response;
			if (Utils.isArrayEmpty(s)) {
				ToastUtil.show(this, R.string.commodity_not_empty);
			} else {
				mCommodTypes.addAll(Arrays.asList(s));
			}
			mCommodTypeAdapter.update(mCommodTypes);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Stops the spinner so a failed pull doesn't leave the grid stuck refreshing.
		mRefreshGridView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		closeTypePop();
		CommodityTypeResp resp = (CommodityTypeResp) parent.getItemAtPosition(position);
		mTagName = resp.getTag_name();
		tvCommodityType.setText(mTagName);
		// Clearing the field makes the watcher set mSearchKey to "", so the reload below filters
		// by the chosen tag only.
		etSearch.setText("");
		onPullDownToRefresh(mRefreshGridView);
	}

	private void closeTypePop() {
		if (null != mChooseTypePop && mChooseTypePop.isShowing()) {
			mChooseTypePop.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed preview re-reads selections, since the preview may have changed
		// quantities.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_PREVIEW_SIMPLE_ORDER:
					onProductSelected();
					mGridAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getTotal() {
		try {
			// Reset first so repeated calls don't add onto old sums; for example, price 2.5 × 4
			// plus 10 × 1 gives 5 items costing 20.0.
			totalNumber = 0;
			totalCommodsCost = 0;
			Map<String, CommodityResponse> selects = ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean);
			if (Utils.isMapEmpty(selects)) {
				totalNumber = 0;
				totalCommodsCost = 0;
				return;
			}
			Iterator<Map.Entry<String, CommodityResponse>> it = selects.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, CommodityResponse> d = it.next();
				totalNumber += d.getValue().getBuyNumber();
				totalCommodsCost += d.getValue().getPrice() * d.getValue().getBuyNumber();
			}
		} catch (Exception e) {
			// keep the totals counted so far
		} finally {
			// Runs on the early return and after an exception too, so mSelectTotal always matches
			// totalNumber.
			mSelectTotal = totalNumber;
		}

	}

	/**
	 * Both filters are read by the refresh and the load-more requests and stay null until first
	 * set.
	 */
	private String mSearchKey;
	private String mTagName;

	TextWatcher mSearchTextChangeListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps mSearchKey equal to the raw, untrimmed text; the search button stores the
			// trimmed form.
			mSearchKey = s.toString();
			if (TextUtils.isEmpty(s.toString())) {
				ibClearSearch.setVisibility(View.GONE);
				// Emptying the field reloads the list without a keyword filter.
				onPullDownToRefresh(mRefreshGridView);
			} else {
				ibClearSearch.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onProductSelected() {
		getTotal();
		// Float concatenation, so a cost of 20 shows as "￥20.0".
		tvTotalCommodCost.setText("￥" + totalCommodsCost);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_commodities));
		// The request code routes the reply into the refresh branch; arguments go as id, keyword,
		// tag.
		mWaterBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mWaterBiz.getWStationAndCommodsList(new StringBuilder(String.valueOf(mShopResp.getId())).toString(), mSearchKey, mTagName);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_commodities));
		List<CommodityResponse> dataSource = mGridAdapter.getDataSource();
		if (dataSource != null && dataSource.size() > 0) {
			// The last loaded item's id is the paging cursor; note the tag comes before the
			// keyword here. With nothing loaded there is no cursor, so the spinner stops at once.
			mWaterBiz.getMoreCommodsList(String.valueOf(mShopResp.getId()), dataSource.get(dataSource.size() - 1).getId(), mTagName, mSearchKey);
		} else {
			refreshView.onRefreshComplete();
		}
	}
}
