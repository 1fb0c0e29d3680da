/*
 * Shows one shop as a two-page ViewPager: page 0 is a searchable, category-filtered commodity grid
 * with a running order total, and page 1 is the shop description. The shop arrives as a serialized
 * ShopResponse under the "data" extra, and without it the activity finishes at once. Every network
 * reply from ShopBiz, SuperMarketBiz and MyCollectBiz comes back through onResponse, which picks
 * the branch by the runtime type of the response. Selection totals are read from
 * ProductSelectCommon using mySelfCommodityBean as the key, and they are recomputed on selection
 * callbacks, on broadcast 705 and on an OK result from the order preview.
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
import android.view.ViewGroup;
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
import com.landatia.hbd.biz.SuperMarketBiz;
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
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshGridView;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, OnHttpListener, AdapterView.OnItemClickListener, OnProductSelectListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	private TextView mTitleTv, mDepicetHoursTv;
	private ImageView mFavIb, ivShop;
	private DetailChooseAdapter mCommodTypeAdapter;
	private PopupWindow mChooseTypePop;
	private TextView tvStartPrice;
	private TextView tvDistributeTime;
	
	private RelativeLayout mMenuRl, mDescriptionRl;

	private ViewPager mViewPager;
	private SuperMarketBiz mSuperMarkitBiz;
	private List<View> mPageViews;
	/**
	 * Index of the visible page (0 = commodity grid, 1 = description); onClick uses it to decide
	 * what the menu tab and category text do.
	 */
	private int mCurrIndex = 0;

	/**
	 * Categories shown in the popup list; cleared and refilled whenever a CommodityTypeResp[]
	 * reply arrives.
	 */
	private List<CommodityTypeResp> mCommodTypes = new ArrayList<CommodityTypeResp>();
	/**
	 * totalNumber and totalCommodsCost are rebuilt from zero by getTotal on each call, never
	 * updated incrementally.
	 */
	private int totalNumber = 0;
	private float totalCommodsCost = 0;
	private TextView tvCommodityType;
	private TextView tvFreightFee;
	private TextView tvTotalCommodCost;
	private Button btnClear, btnSave;
	private MyCollectBiz mCollectBiz;
	private String id;
	private ShopResponse mShopResp;
	/**
	 * Last shop-with-list reply; null until the first refresh succeeds, so the favourite button
	 * does nothing before then.
	 */
	private ShopWithCommodsResponse mResponse;
	private PullToRefreshGridView mRefreshGridView;
	/**
	 * Backing list for the grid: cleared on a pull-down refresh and appended to on a pull-up load.
	 */
	private List<CommodityResponse> mCommoditiesData = new ArrayList<CommodityResponse>();
	private ShopCommodityGridAdapter mGridAdapter;
	/**
	 * Key for ProductSelectCommon lookups and the payload sent to the order preview; carries this
	 * shop's id and operate type 4.
	 */
	private CommodityResponse mySelfCommodityBean;
	/**
	 * Copy of totalNumber, written in getTotal's finally block; the save button refuses to
	 * continue while it is 0.
	 */
	private int mSelectTotal;
	private static final int REQ_CODE_PREVIEW_SIMPLE_ORDER = 1;
	
	private int mCurrentType = 0;
	
	private static final int SLIDE_TO_LIST = 0;
	private static final int SLIDE_TO_DESCRIPTION = 1;
	/**
	 * Tags the shop-and-list request so onResponse can route it; it shares the value 1 with
	 * REQ_CODE_PREVIEW_SIMPLE_ORDER but is used only for HTTP replies.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	
	private ImageButton ibClearSearch;
	private EditText etSearch;
	private Button btnSearch;
	/**
	 * Written both by the search button (trimmed) and by the text watcher (raw text), and sent
	 * with every list request.
	 */
	private String mSearchKey;
	private ShopBiz shopBiz;
	/**
	 * Category filter sent with list requests; null until a category is picked, and reset to "" by
	 * a keyword search.
	 */
	private String mTagName;
	
	private TextView mShopNameTv, mAddressTv, mPhoneTv, mDepictNoticeTv,mProfileTv;
	/**
	 * Filled by initBusiness; until then the phone row only shows a toast.
	 */
	private String phone;

	private View mNotExistView;
	private TextView mNotExistsTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.shop_detail);
	}

	@Override
	protected void findView() {
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		
		mFavIb = (ImageView) findViewById(R.id.ib_collect);
		mFavIb.setOnClickListener(this);

		ivShop = (ImageView) findViewById(R.id.iv_shop);
		tvFreightFee = (TextView) findViewById(R.id.tv_distribute_fee);
		tvStartPrice = (TextView) findViewById(R.id.tv_send_out_up_price);
		tvDistributeTime = (TextView) findViewById(R.id.tv_distributing_time);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		
		tvCommodityType = (TextView) findViewById(R.id.tv_commodity_type);
		tvCommodityType.setOnClickListener(this);
		mCommodTypeAdapter = new DetailChooseAdapter(this);

		mPageViews = new ArrayList<View>();

		mMenuRl = (RelativeLayout) findViewById(R.id.menu_rllayout);
		mMenuRl.setOnClickListener(this);
		mDescriptionRl = (RelativeLayout) findViewById(R.id.description_rllayout);
		mDescriptionRl.setOnClickListener(this); 

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);

		//商品列表
		View mGoodsView = LayoutInflater.from(this).inflate(
				R.layout.shop_detail_refresh_grid, null);
		
		// The search box lives inside the grid page, so it is looked up in mGoodsView rather than
		// in the activity layout.
		etSearch = (EditText) mGoodsView.findViewById(R.id.et_search);
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so a single press triggers one
				// search, not two.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken() , 0);
					// Reuses the search button's branch of onClick, so Enter follows the same
					// empty-keyword check and reset.
					onClick(findViewById(R.id.btn_search));
					return true;
				}
				return false;
			}
		});
		// The watcher shows or hides the clear button and reloads the full list when the box is
		// emptied.
		etSearch.addTextChangedListener(mSearchTextChangeListener);
		mGoodsView.findViewById(R.id.ib_clear_searchkey).setOnClickListener(this);
		btnSearch = (Button) mGoodsView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		ibClearSearch = (ImageButton) mGoodsView.findViewById(R.id.ib_clear_searchkey);
		ibClearSearch.setOnClickListener(this);
		
		tvTotalCommodCost = (TextView) mGoodsView
				.findViewById(R.id.tv_commods_cost);
		
		btnClear = (Button) mGoodsView.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(this);
		btnSave = (Button) mGoodsView.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		mNotExistView = mGoodsView.findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) mGoodsView.findViewById(R.id.mNotExists_tv);
		
		mRefreshGridView = (PullToRefreshGridView) mGoodsView.findViewById(R.id.gv_commodities);
		mGridAdapter = new ShopCommodityGridAdapter(this, 4);
		mGridAdapter.setOnProductSelectListener(this);
		mRefreshGridView.setAdapter(mGridAdapter);
		mRefreshGridView.setOnRefreshListener(this);
		// Pages are added in a fixed order, and onPageSelected and onClick depend on it: index 0
		// is this grid, index 1 is the description.
		mPageViews.add(mGoodsView);
		
		//店铺详情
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
		mMenuRl.setSelected(true);
	}

	@Override
	protected void initialize() {
		// Resets ProductSelectCommon's in-memory state before this screen computes any total.
		ProductSelectCommon.getInstance(this).clearMemoryCache();
		mSuperMarkitBiz = new SuperMarketBiz(this);
		mSuperMarkitBiz.setHttpListener(this);
		
		shopBiz = new ShopBiz(this);
		shopBiz.setHttpListener(this);

		// 获取传递过来的数据
		Bundle mBundle = getIntent().getExtras();
		// All later code reads mShopResp, so the screen closes when the "data" extra is missing.
		if (mBundle != null && mBundle.containsKey("data")) {
			// mCollectBiz exists only on this path, which is the only path that keeps the activity
			// open.
			mCollectBiz = new MyCollectBiz(this);
			mCollectBiz.setHttpListener(this);
			
			mShopResp = (ShopResponse) mBundle.getSerializable("data");
			 //初始化店铺Id为当前页面的全局变量id
			id = String.valueOf(mShopResp.getId());
			tvFreightFee.setText(String.format(getString(R.string.format_yuan),
					String.valueOf(mShopResp.getFreight())));
			tvStartPrice.setText(String.format(getString(R.string.format_yuan),
					String.valueOf(mShopResp.getStart_price())));
			tvDistributeTime.setText(new StringBuilder().append(mShopResp.getStart_time()).append("-").append(mShopResp.getStop_time()).toString());
			// Requests the shop's categories; the reply arrives in onResponse as
			// CommodityTypeResp[].
			shopBiz.getType(id);
			// Builds the selection key before onProductSelected runs, because getTotal looks up
			// selections by it.
			mySelfCommodityBean = new CommodityResponse();
			mySelfCommodityBean.setShop_id(String.valueOf(mShopResp.getId()));
			mySelfCommodityBean.setOperate_type(4);
			onProductSelected();
			// mCurrIndex is still 0 here, so this highlights the menu tab and starts the first
			// list refresh.
			onPageSelected(mCurrIndex);
		} else {
			finish();
		}
	}

	@Override
	protected void onReceiveBroadcast(int action) {
		switch (action) {
		// Recomputes the totals and redraws the grid so the shown counts match the shared
		// selection state.
		case 705:
			onProductSelected();
			mGridAdapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.description_rllayout:
			mViewPager.setCurrentItem(1);
			break;

		// Favourite toggling waits for the first list reply; the local flag flips only when a true
		// Boolean reply arrives.
		case R.id.ib_collect:
			if (mResponse != null) {
				if (mResponse.isIs_fav()) {
					mCollectBiz.unfavShop(String.valueOf(mResponse.getShop().getId()), 4);
				} else {
					mCollectBiz.favShop(String.valueOf(mResponse.getShop().getId()), 4);
				}
			}
			break;
		case R.id.rl_phone:
			if (!TextUtils.isEmpty(phone)) {
				SystemIntentUtil.gotoDailUI(this, phone);
			} else {
				ToastUtil.show(this, R.string.shop_no_phone);
			}
			break;
		// On page 0 the menu tab and the category text open the category popup; on page 1 they
		// switch back to page 0.
		case R.id.menu_rllayout:
		case R.id.tv_commodity_type:
			switch (mCurrIndex) {
			case 0:
				showCommodityType();
				break;
			case 1:
				mViewPager.setCurrentItem(0);
				break;
			}
			break;
		case R.id.ib_clear_searchkey:
			etSearch.setText("");
			break;
		// An empty keyword is rejected with a toast; otherwise the category filter is reset to
		// all, and onPageSelected(0) is called directly to refresh the list with the new key.
		case R.id.btn_search:
			mSearchKey = etSearch.getText().toString().trim();
			if (TextUtils.isEmpty(mSearchKey)) {
				ToastUtil.show(this, R.string.hint_search_et);
				return;
			}
			mTagName = "";
			tvCommodityType.setText(R.string.all);
			onPageSelected(0);
			break;
		case R.id.btn_clear:
			ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 4, 0);
			mGridAdapter.notifyDataSetChanged();
			onProductSelected();
			break;
		case R.id.btn_save:
			// Checking mSelectTotal first means an empty cart never reaches the minimum-price
			// check.
			if (mSelectTotal == 0 || mySelfCommodityBean == null) {
				ToastUtil.show(this, R.string.hint_not_selected_commod);
				return;
			}
			
			// The order must reach the shop's start price: with a start price of 20 and a total of
			// 18.5, the toast is shown and no preview opens.
			if (totalCommodsCost < Float.valueOf(mShopResp.getStart_price())) {
				ToastUtil.show(this, R.string.hint_not_selected_enough);
				return;
			}
			// The preview receives the selection key plus the freight, the isupnote flag and the
			// store id taken from the shop.
			mySelfCommodityBean.setStart_price(mShopResp.getStart_price());
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mySelfCommodityBean);
			bundle.putInt("freightFee", mShopResp.getFreight());
			bundle.putInt("isupnote", mShopResp.getIsupnote());
			bundle.putString("store_id",mShopResp.getStore_id());		
			Intent intent = new Intent(this, ShopPreviewSimpleOrderActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_CODE_PREVIEW_SIMPLE_ORDER);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示商品类别列表
	 */
	private void showCommodityType() {
		// The popup is built once and reused; its width is the stored screen width minus dp_180 in
		// pixels, e.g. 1080 − 540 = 540 at density 3.
		if (mChooseTypePop == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.shop_detail_choose_pop, null);
			ListView mChooseLv = (ListView) view.findViewById(R.id.shop_detail_choose_list);
			mChooseLv.setAdapter(mCommodTypeAdapter);
			mChooseLv.setOnItemClickListener(this);
			int width = (new SPreferenceConfig(this).getWidth() - (int) getResources().getDimension(R.dimen.dp_180));
			mChooseTypePop = DialogUtils.getPopupWhindow(this, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Anchored below the menu tab, whichever view was clicked.
		mChooseTypePop.showAsDropDown(findViewById(R.id.menu_rllayout));
	}

	/**
	 * 初始化收藏图标
	 */
	private void initFav() {
		// Both the view and the reply must exist, since this runs from onResponse and from the
		// favourite result.
		if (mFavIb != null && mResponse != null) {
			if (mResponse.isIs_fav()) {
				mFavIb.setImageResource(R.drawable.collect_ic_selected);
			} else {
				mFavIb.setImageResource(R.drawable.collect_ic);
			}
		}
	}

	/**
	 * Android滑动组件ViewPager监听器
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int select) {
		// Both tabs are cleared before one is set, so only the current page's tab stays
		// highlighted; showing page 0 always triggers a new list request.
		mCurrIndex = select;
		mMenuRl.setSelected(false);
		mDescriptionRl.setSelected(false);
		switch (mCurrIndex) {
		case 0:
			mMenuRl.setSelected(true);
			onPullDownToRefresh(mRefreshGridView);
			break;
		case 1:
			mDescriptionRl.setSelected(true);
			break;
		}
	}

	/**
	 * 显示商户介绍以及安排描述
	 */
	private void initBusiness() {
		// Fills the title, logo, phone and the whole description page from the shop object inside
		// the latest reply; it runs only for refresh replies.
		if (mResponse != null) {
			ShopResponse info = mResponse.getShop();
			mTitleTv.setText(info.getName());
			phone = info.getPhone();
			// 显示商家商标
			ImageLoader.getInstance().displayImage("http://www.image-host.example" + info.getLogo(), ivShop);
			
			//显示商家地址
			mAddressTv.setText(info.getAddress());
			// 显示商家电话
			mPhoneTv.setText(info.getPhone());
			// 显示商家公告
			mDepictNoticeTv.setText(info.getNotice());
			//显示商家简介
			mProfileTv.setText(info.getIntroduce());
			// 显示配送时间
			mDepicetHoursTv.setText(new StringBuilder().append(info.getStart_time()).append("~").append(info.getStop_time()).toString());
			
			mShopNameTv.setText(info.getName());		
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every reply ends the pull-to-refresh animation first, whatever its type.
		mRefreshGridView.onRefreshComplete();
		// Dispatches on type: the shop with its list from a refresh, a commodity array from a
		// load-more, a Boolean from favourite or unfavourite, and a category array from getType.
		if (response instanceof ShopWithCommodsResponse) {
			mNotExistView.setVisibility(View.GONE);
			mResponse = (ShopWithCommodsResponse) response;
			initFav();
			switch (requestCode) {
			case HTTP_REQUEST_CODE_REFRESH: // 预定超市商品列表
				initBusiness();
				mCommoditiesData.clear();
				// For an empty list, the message depends on filters: with mCurrentType 0 and no
				// keyword it shows no_search_food, otherwise not_finding_want_taste.
				if (Utils.isCollectionEmpty(mResponse.getList())) {
					mNotExistView.setVisibility(View.VISIBLE);
					if (mCurrentType == 0 && TextUtils.isEmpty(mSearchKey)) {
						mNotExistsTv.setText(R.string.no_search_food);
					} else {
						mNotExistsTv.setText(R.string.not_finding_want_taste);
					}
					// The adapter still gets the cleared list so that earlier items disappear.
					mGridAdapter.update(mCommoditiesData);
				} else {
					mCommoditiesData.addAll(mResponse.getList());
					mGridAdapter.update(mCommoditiesData);
				}
				break;
			default:
				break;
			}
		} else if (response instanceof CommodityResponse[]) {
			CommodityResponse[] commoditys = (CommodityResponse[]) response;
			// An empty page means there is nothing more to load; the toast is shown and the grid
			// keeps its current items.
			if (commoditys == null || commoditys.length == 0) {
				ToastUtil.show(this, R.string.not_loadMore);
				mGridAdapter.update(mCommoditiesData);
			} else {
				mCommoditiesData.addAll(Arrays.asList(commoditys));
				mGridAdapter.update(mCommoditiesData); 
			}
		} else if (response instanceof Boolean) {
			// A false result changes nothing; a true one flips the local flag without refetching,
			// broadcasts 710 and redraws the icon.
			if ((Boolean) response) {
				ToastUtil.show(this, R.string.successful_operation);
				if (mResponse.isIs_fav()) {
					mResponse.setIs_fav(false);
				} else {
					mResponse.setIs_fav(true);
				}
				this.sendBroadcast(710);
				initFav();
			}
		} else if (response instanceof CommodityTypeResp[]){
			// Replaced rather than merged, and the adapter is updated even when the array is
			// empty, so stale categories disappear.
			mCommodTypes.clear();
			CommodityTypeResp[] resp = (CommodityTypeResp[]) response;
			if (Utils.isArrayEmpty(resp)) {
				ToastUtil.show(this, R.string.commodity_not_empty);
			} else {
				mCommodTypes.addAll(Arrays.asList(resp));
			}
			mCommodTypeAdapter.update(mCommodTypes);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Ends the refresh animation so the grid does not stay stuck in the loading state.
		mRefreshGridView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Setting the text to "" also runs the watcher, which sets mSearchKey to "", so the
		// category request is not narrowed by an old keyword.
		closeTypePop();
		CommodityTypeResp item = (CommodityTypeResp) parent.getItemAtPosition(position);
		this.mTagName = item.getTag_name();
		tvCommodityType.setText(mTagName);
		etSearch.setText("");
		onPullDownToRefresh(mRefreshGridView); 
	}
	
	private void closeTypePop() {
		if (mChooseTypePop != null && mChooseTypePop.isShowing()) {
			mChooseTypePop.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the preview recomputes the totals; a cancelled preview leaves the
		// display as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_PREVIEW_SIMPLE_ORDER:
				onProductSelected();
				mGridAdapter.notifyDataSetChanged();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sums the buy counts and price × count over the selected items: 2 × 3.5 plus 1 × 4 gives
	 * totalNumber 3 and cost 11.0.
	 */
	private void getTotal() {
		try {
			totalNumber = 0;
			totalCommodsCost = 0;
			Map<String, CommodityResponse> mUserSelectedList = ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean);
			// No selection for this shop leaves both totals at zero.
			if (Utils.isMapEmpty(mUserSelectedList)) {
				totalNumber = 0;
				totalCommodsCost = 0;
				return;
			}
			for (Map.Entry<String, CommodityResponse> entry : mUserSelectedList.entrySet()) {
				totalNumber +=  entry.getValue().getBuyNumber();
				totalCommodsCost += entry.getValue().getPrice() * entry.getValue().getBuyNumber();
			}
		} catch (Exception e) {
		} finally {
			// Runs on every exit, including the early return and any exception, so mSelectTotal
			// always matches the totalNumber just computed.
			mSelectTotal = totalNumber;
		}
	}
	
	@Override
	public void onProductSelected() {
		// Totals must be recomputed before formatting; the cost goes through
		// MoneyUtil.convertDecimal before the yuan format is applied.
		getTotal();
		tvTotalCommodCost.setText(String.format(getString(R.string.format_yuan), MoneyUtil.convertDecimal(String.valueOf(totalCommodsCost))));
	}
	
	TextWatcher mSearchTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Takes the raw text, unlike the trimmed value the search button stores; typing alone
			// sends no request.
			mSearchKey = s.toString();
			if (TextUtils.isEmpty(s.toString())) {
				ibClearSearch.setVisibility(View.GONE);
				// Emptying the box reloads the list, with the category filter still applied.
				onPullDownToRefresh(mRefreshGridView);
			} else {
				ibClearSearch.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_commodities));
		// The request code is set before the call so the reply lands in the refresh branch of
		// onResponse.
		mSuperMarkitBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mSuperMarkitBiz.getShopAndCommodsList(String.valueOf(mShopResp.getId()), mSearchKey, mTagName);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_commodities));
		// Load-more passes the id of the last item shown; with an empty grid no request is sent
		// and the refresh ends at once.
		List<CommodityResponse> datas = this.mGridAdapter.getDataSource();
		if (datas != null && datas.size() > 0) {
			CommodityResponse bean = datas.get(datas.size() - 1);
			// No request code is set here, and the reply is routed by its array type instead.
			mSuperMarkitBiz.getMoreCommodsList(String.valueOf(mShopResp.getId()),
					bean.getId(), mTagName, mSearchKey);
		} else {
			refreshView.onRefreshComplete();
		}
	}
}
