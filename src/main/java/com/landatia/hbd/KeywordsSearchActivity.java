/*
 * Runs a keyword search for shops: typing asks orderBiz for suggestions under request code 112,
 * and picking a suggestion or history entry, tapping the search button or pressing the keyboard's
 * search action stores the keyword in DbUserSearch and calls onRefresh. onRefresh and onLoad ask a
 * fresh ShopBiz for shops near mLongitude/mLatitude, filtered by keywords, category_id,
 * district_id and sort_id. onResponse and onFailure route every reply by request code. The filter
 * tree (ShopTag) comes from ShopSearchBiz under code 111, and the three filter popups open only
 * after it has arrived. Coordinates come from intent extras, then from the first stored
 * UserLocation, and are updated by Baidu location fixes.
 */
package com.landatia.hbd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.KeywordsSearchAdapter;
import com.landatia.hbd.adapter.KeywordsSearchHistoryAdapter;
import com.landatia.hbd.adapter.RestaurantsChooseAdapter;
import com.landatia.hbd.adapter.ShopListAdapter;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.biz.ShopSearchBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.DbUserSearch;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.ShopTag;
import com.landatia.hbd.model.ShopTagOne;
import com.landatia.hbd.model.ShopTagTwo;
import com.landatia.hbd.model.UserLocation;
import com.landatia.hbd.modul.base.adapter.ShopTagOneAdapter;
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

public class KeywordsSearchActivity extends BaseActivity implements
		BDLocationListener, View.OnClickListener, AdapterView.OnItemClickListener,
		OnHttpListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Request codes passed to the shop-list biz; onResponse and onFailure switch on them to tell a
	 * first page from an appended page.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1; // 刷新
	private static final int HTTP_REQUEST_CODE_MORE = 2; // 获取更多

	/**
	 * Activity-result code for LocationSearchActivity; it shares the value 1 with
	 * HTTP_REQUEST_CODE_REFRESH, but the two are used on separate channels.
	 */
	private static final int REQUEST_CODE_USER_LOCATION = 1; // 获取用户定位信息请求码

	private static final int REQUEST_TYPE_RESTRAURANT = 1;

	private static final int POP_TASTE = 1; // 口味
	private static final int POP_DISTRIBUTION = 2; // 配送
	private static final int POP_SORT = 3; // 排序

	private DbUserLocation mUserLocationDB;
	/** 是否有更多的数据 */
	private final String MOER_LOADING = "yes";
	/**
	 * mListView's tag holds one of these two values: MOER_NO_LOADING means no page request is in
	 * flight, and MOER_LOADING is set by onLoad until the MORE reply or failure resets it.
	 */
	private final String MOER_NO_LOADING = "no";

	private View mNotExistView;
	private AutoListView mListView;
	private EditText mSearchEt;// 搜索输入
	private TextView mLocationBtn, mTasteTv, mDistributionTv, mSortTv,
			mNotExistsTv;
	private RelativeLayout mTasteView, mDistributionView, mSortView;
	private PopupWindow mTastePop, mDistributionPop, mSortPop, mCurrentPop;
	private RestaurantsChooseAdapter mTasteAdapter, mDistributionAdapter,
			mSortAdapter;

	private int mFreightIndex; // 配送费选择索引
	private int mOrderIndex; // 起送限制索引
	private int mCurrentPopIndex = POP_TASTE; // 默认显示的弹出层

	private int mDistance = 3000;

	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
	private ShopListAdapter shopAdapter; // 餐厅列表的adapter
	private boolean isShop = true;
	private int shop_type;
	private ShopBiz shopListBiz; // 商家(超市)列表的biz
	private ShopBiz mShopBiz;
	private UserLocation userLocation;
	private int mCurrIndex; // 当前的索引

	private LocationClient mLocationClient = null;

	private double mLongitude; // 当前的经度
	private double mLatitude; // 当前的纬度

	private TextView keyTextView; // 搜索关键字里面的标题

	private ListView historyLv;
	private KeywordsSearchHistoryAdapter historyAdapter; // 搜索历史记录的adapter

	private DbUserSearch dbUserSearch;

	private String keywords; // 搜索关键字
	private TextView key_history_tx, key_delete_tx; // 搜索历史记录

	private LinearLayout serachLy; // 搜索记录的布局

	private ListView searchLv;
	private KeywordsSearchAdapter adapter;// 搜索关键字

	private Button key_search_btn;

	private LinearLayout open_serch_ly; // 搜索关键字结果的布局

	private ShopSearchBiz bizSearchBiz; // 获取选择条件的biz

	/**
	 * Same value as the literal 111 that onResponse switches on to receive the ShopTag filter
	 * tree.
	 */
	private final int HTTP_REQUEST_CODE_SEARCH = 111;
	private ShopTag shopTag; // 多条件中搜索条件的东西

	/**
	 * Filter ids sent with every shop-list request; each is null until the user picks an entry in
	 * the matching popup.
	 */
	private String category_id; // 筛选面板 - 口味
	private String district_id;
	private String sort_id;
	/**
	 * Remembered popup selections: the *One fields are the committed first-level entries,
	 * shopTagSelectOne and districtSelectOne hold the first-level entry being previewed, and the
	 * *Two fields hold the chosen second-level entries.
	 */
	private ShopTagOne shopTagOne, shopTagSelectOne, districtOne,
			districtSelectOne, sortOne;
	private ShopTagTwo shopTagTwo, districtTwo, sortTwo;

	private LinearLayout shoplist_rl; // 主布局
	private OrderBiz orderBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String title) {
		// ADJUST_PAN keeps the layout from resizing when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.keywords_search);
	}

	@Override
	protected void findView() {
		shoplist_rl = (LinearLayout) findViewById(R.id.base_findshop_shoplist_ly);
		mSearchEt = (EditText) findViewById(R.id.search_bar_search_et);
		// Each text change may send a suggestion request through mSearchWatcher; the handlers
		// below remove it while they set the text themselves.
		mSearchEt.addTextChangedListener(mSearchWatcher);
		historyAdapter = new KeywordsSearchHistoryAdapter(this);
		historyLv = (ListView) findViewById(R.id.keyword_search_history_lv);
		historyLv.setAdapter(historyAdapter);
		historyLv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A history row's item is the keyword string; it is saved again so it
						// stays in the history.
						final String location = (String) parent
								.getItemAtPosition(position);
						dbUserSearch.addUserSearch(location);
						serachLy.setVisibility(View.VISIBLE);
						keyTextView.setText(location);
						keywords = location;
						open_serch_ly.setVisibility(View.VISIBLE);
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mSearchEt.getWindowToken(), 0);
						} catch (Exception e) {
						}
						// The watcher is detached while the text is set so that filling in the
						// chosen keyword does not send another suggestion request.
						mSearchEt.removeTextChangedListener(mSearchWatcher);
						mSearchEt.setText(keywords + "");
						mSearchEt.addTextChangedListener(mSearchWatcher);
						if (keywords != null) {
							// Puts the cursor after the text, e.g. position 5 for "pizza".
							mSearchEt
									.setSelection(mSearchEt.getText()
											.toString().length());
						}
						showLoadingProgressDialog();
						onRefresh();

					}
				});

		adapter = new KeywordsSearchAdapter(this);
		searchLv = (ListView) findViewById(R.id.keyword_search_lv);
		searchLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flow as a history click, but this handler also hides the suggestion list
				// and clears the current results before refreshing.
				final String location = (String) parent
						.getItemAtPosition(position);
				dbUserSearch.addUserSearch(location);
				serachLy.setVisibility(View.VISIBLE);
				keyTextView.setText(location);
				keywords = location;
				open_serch_ly.setVisibility(View.VISIBLE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
				} catch (Exception e) {
				}
				searchLv.setVisibility(View.GONE);
				mSearchEt.removeTextChangedListener(mSearchWatcher);
				mSearchEt.setText(keywords + "");
				mSearchEt.addTextChangedListener(mSearchWatcher);
				if (keywords != null) {
					// Cursor goes to the end of the keyword, since setText above made the field
					// hold exactly keywords.
					mSearchEt.setSelection(keywords.length());
				}
				// Old results are emptied first so they are not shown while the new search loads.
				mDataSource.clear();
				shopAdapter.update(mDataSource);
				showLoadingProgressDialog();
				onRefresh();

			}
		});
		searchLv.setAdapter(adapter);

		key_search_btn = (Button) findViewById(R.id.key_search_btn);
		key_search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only shows a toast.
				if (mSearchEt.getText().toString().trim().equals("")) {
					ToastUtil.show(KeywordsSearchActivity.this, "请输入商户名称或店铺");
				} else {
					dbUserSearch.addUserSearch(mSearchEt.getText().toString()
							.trim());
					serachLy.setVisibility(View.VISIBLE);
					keyTextView.setText(mSearchEt.getText().toString().trim());
					keywords = mSearchEt.getText().toString().trim();
					open_serch_ly.setVisibility(View.VISIBLE);
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mSearchEt.getWindowToken(), 0);
					} catch (Exception e) {
					}
					mDataSource.clear();
					shopAdapter.update(mDataSource);
					showLoadingProgressDialog();
					onRefresh();
				}
			}
		});
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is handled; empty input consumes the event by
				// returning true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (mSearchEt.getText().toString().trim().equals("")) {
						ToastUtil.show(KeywordsSearchActivity.this, "请输入商户名称或店铺");
						return true;
					} else {
						dbUserSearch.addUserSearch(mSearchEt.getText()
								.toString().trim());
						serachLy.setVisibility(View.VISIBLE);
						keyTextView.setText(mSearchEt.getText().toString()
								.trim());
						keywords = mSearchEt.getText().toString().trim();
						open_serch_ly.setVisibility(View.VISIBLE);
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mSearchEt
									.getWindowToken(), 0);
						} catch (Exception e) {
						}
						showLoadingProgressDialog();
						onRefresh();
					}
				}
				// Returning false after a search (or any other action) lets the editor's default
				// action handling go on.
				return false;
			}
		});
		key_delete_tx = (TextView) findViewById(R.id.key_delete_tx);
		key_delete_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing null clears all saved searches; rehistory then swaps the delete label
				// for the empty-history label.
				dbUserSearch.clearUserSelect(null);
				rehistory();
			}
		});
		key_history_tx = (TextView) findViewById(R.id.key_history_tx);
		// 默认空图标的布局
		mNotExistView = findViewById(R.id.notExist_rllayout);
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

		mListView = (AutoListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		// Starts idle, so the first scroll to the bottom may load more.
		mListView.setTag(MOER_NO_LOADING);
		mListView.setOnItemClickListener(this);
		shopAdapter = new ShopListAdapter(this);
		mListView.setAdapter(shopAdapter);

		// 搜索关键字后
		keyTextView = (TextView) findViewById(R.id.key_search_key_tx);
		open_serch_ly = (LinearLayout) findViewById(R.id.key_open_serch_ly);
		open_serch_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the keyword bar returns to editing: history is reloaded, the result
				// views are hidden and the keyboard is shown on the search field.
				rehistory();
				serachLy.setVisibility(View.GONE);
				open_serch_ly.setVisibility(View.GONE);
				mSearchEt.setFocusable(true);
				mSearchEt.setFocusableInTouchMode(true);
				mSearchEt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEt, 0);
			}
		});
	}

	/**
	 * Reloads saved searches into historyAdapter and, when the list is null or empty, shows
	 * key_history_tx in place of the delete button.
	 */
	void rehistory() {
		List<String> list = dbUserSearch.getList(null);
		historyAdapter.update(list);
		if (list == null || list.size() == 0) {
			key_delete_tx.setVisibility(View.GONE);
			key_history_tx.setVisibility(View.VISIBLE);
		} else {
			key_delete_tx.setVisibility(View.VISIBLE);
			key_history_tx.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initialize() {
		// dbUserSearch must exist before rehistory runs; rehistory also relies on findView having
		// assigned the history views and adapter.
		dbUserSearch = new DbUserSearch(this);
		rehistory();
		orderBiz = new OrderBiz(this);
		orderBiz.setHttpListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Coordinates from the extras are overwritten below when a stored UserLocation exists.
			mLongitude = bundle.getDouble("mLongitude");
			mLatitude = bundle.getDouble("mLatitude");
		}
		// 详细筛选
		mTasteAdapter = new RestaurantsChooseAdapter(this);
		mTasteAdapter.setSelect("全部分类");
		// Each choose adapter is given an initial selection label and a string array from
		// resources.
		mTasteAdapter.update(Arrays.asList(getResources().getStringArray(
				R.array.shop_list_distance)));
		mDistributionAdapter = new RestaurantsChooseAdapter(this);
		mDistributionAdapter.setSelect(getString(R.string.service));
		mDistributionAdapter.update(Arrays.asList(getResources().getStringArray(
				R.array.shop_list_service_type)));
		mSortAdapter = new RestaurantsChooseAdapter(this);
		mSortAdapter.setSelect(getString(R.string.default_sort));
		mSortAdapter.update(Arrays.asList(getResources().getStringArray(
				R.array.shop_default_sort_arrays)));

		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);
		mShopBiz.unReceiverBroadcast();
		mUserLocationDB = new DbUserLocation(this);
		serachLy = (LinearLayout) findViewById(R.id.key_search_list_ly);
		serachLy.setVisibility(View.GONE);
		// 启动baidu地图定位
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		DbUserLocation mDbUserLocation = new DbUserLocation(this);
		List<UserLocation> locations = mDbUserLocation.getList(null, null);
		if (locations != null && locations.size() > 0) {
			// The first stored location wins over the intent extras.
			mLongitude = locations.get(0).getLongitude();
			mLatitude = locations.get(0).getLatitude();
		}

		// The filter tree is requested at start; popups stay closed until it arrives in onResponse
		// under code 111.
		bizSearchBiz = ShopSearchBiz.getNewBiz(this, this);
		bizSearchBiz.addRequestCode(HTTP_REQUEST_CODE_SEARCH);
		bizSearchBiz.unReceiverBroadcast();
		bizSearchBiz.getSearchTagList();

		// Shows the keyboard on the search field 200 ms after initialization, on the thread that
		// created this Handler.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 开启输入框
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchEt, 0);
			}
		}, 200);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Code 112 carries keyword suggestions as a String[]; a null or empty array returns early,
		// and any other type hides the suggestion list.
		if (requestCode == 112) {
			searchLv.setVisibility(View.GONE);
			if (response instanceof String[]) {
				String[] strings = (String[]) response;
				if (Utils.isArrayEmpty(strings)) {
					return;
				}
				List<String> list = new ArrayList<String>();
				list.addAll(Arrays.asList(strings));
				if (list.size() > 0) {
					searchLv.setVisibility(View.VISIBLE);
					adapter.update(list);
				} else {
					searchLv.setVisibility(View.GONE);
				}
			} else {
				searchLv.setVisibility(View.GONE);
			}
		}
		// Reached for every code other than an empty suggestion reply, so tag and suggestion
		// replies also end the pull-to-refresh state and hide the empty view.
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			dismissProgressDialog();
			// A first page replaces mDataSource; an empty array or a non-array reply clears the
			// list and shows the empty view.
			if (response instanceof ShopResponse[]) {
				final ShopResponse[] mResponse = (ShopResponse[]) response;
				if (Utils.isArrayEmpty(mResponse)) {
					clearDistanceAdapter();
					break;
				}
				final List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
				dataSource.addAll(Arrays.asList(mResponse));
				mDataSource.clear();
				mDataSource.addAll(dataSource);
				shopAdapter.update(mDataSource);
			} else {
				clearDistanceAdapter();
			}
			// If the filter tree has not arrived yet, every completed refresh asks for it again.
			if (shopTag == null) {
				bizSearchBiz = ShopSearchBiz.getNewBiz(this, this);
				bizSearchBiz.addRequestCode(HTTP_REQUEST_CODE_SEARCH);
				bizSearchBiz.getSearchTagList();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			// Resets the idle tag so the next scroll can load another page; a non-empty array is
			// appended after the current items.
			mListView.setTag(MOER_NO_LOADING);
			mListView.onLoadComplete();
			if (response instanceof ShopResponse[]) {
				final ShopResponse[] mResponse = (ShopResponse[]) response;
				if (Utils.isArrayEmpty(mResponse)) {
					break;
				}
				final List<ShopResponse> dataSource = new ArrayList<ShopResponse>();
				dataSource.addAll(Arrays.asList(mResponse));
				mDataSource.addAll(dataSource);
				shopAdapter.update(mDataSource);
			} else {
				// A reply that is not a ShopResponse[] sets the list's result size to 0.
				mListView.setResultSize(0);
			}
			break;

		case 111:
			if (response instanceof ShopTag) {
				shopTag = (ShopTag) response;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Both the refresh and the load state are ended for any failed request, so the list is
		// never left showing a spinner.
		dismissProgressDialog();
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			ToastUtil.show(this, msg);
			mListView.onRefreshComplete();
			break;
		case HTTP_REQUEST_CODE_MORE:
			ToastUtil.show(this, msg);
			// Marks the list idle again so that a failed page can be retried on the next scroll.
			mListView.setTag(MOER_NO_LOADING);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lllayout:
		case R.id.location_tv:
			// Opens the location picker with the current userLocation, which stays null until a
			// Baidu fix has been accepted.
			Intent intent = new Intent(KeywordsSearchActivity.this,
					LocationSearchActivity.class);
			intent.putExtra("data", userLocation);
			startActivityForResult(intent, REQUEST_CODE_USER_LOCATION);
			break;
		case R.id.flavors_rllayout:
		case R.id.all_flavors_btn:
			// The filter popups need shopTag; until code 111 has answered, these taps do nothing.
			// Each popup is as wide as the main layout.
			if (shopTag != null) {
				showShopPopupWindow(shoplist_rl.getWidth(),
						shoplist_rl.getHeight());
			}
			break;
		case R.id.costs_rllayout:
		case R.id.shipment_limitation_btn:
			if (shopTag != null) {
				showDistrictPopupWindow(shoplist_rl.getWidth(),
						shoplist_rl.getHeight());
			}
			break;
		case R.id.sort_rllayout:
		case R.id.default_sort_btn:
			if (shopTag != null) {
				showSortPopupWindow(shoplist_rl.getWidth(),
						shoplist_rl.getHeight());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		stopBaiduLocate();
		super.onDestroy();
	}

	/*** 清空列表数据 */
	private void clearDistanceAdapter() {
		// Empties the list and shows the empty-state view with the no-data-for-filter text.
		mDataSource.clear();
		shopAdapter.update(mDataSource);
		if (shop_type == 0 && mFreightIndex == 0 && mOrderIndex == 0) {
			mNotExistsTv.setText(R.string.no_data_for_filter);
		} else {
			mNotExistsTv.setText(R.string.no_data_for_filter);
		}
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mCurrIndex records the tapped row; the current coordinates are copied onto the shop
		// before it is passed to ShopProfileActivity.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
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
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 10 × 1.5 + 0.5 = 15.5, cast to
		// 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 菜系列表对应的PopupWindow
	PopupWindow shopPopWin = null;

	/**
	 * Builds a new two-level category popup on every call: the left list shows shopTag.getShop(),
	 * and the right list shows the children of the highlighted entry.
	 */
	private void showShopPopupWindow(int viewWidth, int viewHeight) {
		LinearLayout pop_rl = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_findshop_popup_category, null);
		LinearLayout findshop_pop_b_ly = (LinearLayout) pop_rl
				.findViewById(R.id.findshop_pop_b_ly);
		findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shopPopWin.dismiss();
			}
		});
		ListView one_category_list = (ListView) pop_rl
				.findViewById(R.id.rootcategory);
		final ShopTagOneAdapter oneAdapter = new ShopTagOneAdapter(this);
		one_category_list.setAdapter(oneAdapter);
		oneAdapter.update(shopTag.getShop());
		// 二级列表
		ListView two_category_list = (ListView) pop_rl
				.findViewById(R.id.childcategory);
		final ShopTagTwoAdapter twoAdapter = new ShopTagTwoAdapter(this);
		two_category_list.setAdapter(twoAdapter);

		// With no committed choice yet, the first category is highlighted and its children are
		// shown.
		if (shopTagOne == null && shopTag.getShop() != null
				&& shopTag.getShop().size() > 0) {
			shopTagOne = shopTag.getShop().get(0);
		}
		if (shopTagOne != null) {
			oneAdapter.updatePid(shopTagOne.getPid());
			twoAdapter.update(shopTagOne.getList());
		}

		one_category_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A first-level tap only previews it: it is highlighted and its children
						// are shown, but nothing is committed.
						shopTagSelectOne = oneAdapter.getmDataSource().get(
								position);
						oneAdapter.updatePid(oneAdapter.getmDataSource()
								.get(position).getPid());
						twoAdapter.update(oneAdapter.getmDataSource()
								.get(position).getList());
					}
				});
		// 二级列表点击响应
		two_category_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Picking a child commits the previewed parent and the child, sets
						// category_id and the button label, then reloads from the first page.
						shopTagOne = shopTagSelectOne;
						shopTagTwo = twoAdapter.getmDataSource().get(position);
						category_id = twoAdapter.getmDataSource().get(position)
								.getCategory_id();
						mTasteTv.setText(twoAdapter.getmDataSource()
								.get(position).getName());
						shopPopWin.dismiss();
						mDataSource.clear();
						shopAdapter.update(mDataSource);
						showLoadingProgressDialog();
						onRefresh();
					}
				});

		// Width comes from the caller and height -1; the popup is anchored below mTasteView with a
		// 5/1 pixel offset.
		shopPopWin = DialogUtils.getPopupWhindow(this, pop_rl, viewWidth, -1);
		shopPopWin.setAnimationStyle(1);
		shopPopWin.showAsDropDown(mTasteView, 5, 1);
	}

	// 区域对应的PopupWindow
	PopupWindow districtPopWin = null;

	/**
	 * Same two-level flow as the category popup, built from shopTag.getDistrict(); a pick sets
	 * district_id and relabels mDistributionTv.
	 */
	private void showDistrictPopupWindow(int viewWidth, int viewHeight) {
		LinearLayout pop_rl = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_findshop_popup_category, null);
		LinearLayout findshop_pop_b_ly = (LinearLayout) pop_rl
				.findViewById(R.id.findshop_pop_b_ly);
		findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				districtPopWin.dismiss();
			}
		});
		ListView one_category_list = (ListView) pop_rl
				.findViewById(R.id.rootcategory);
		final ShopTagOneAdapter oneAdapter = new ShopTagOneAdapter(this);
		one_category_list.setAdapter(oneAdapter);
		oneAdapter.update(shopTag.getDistrict());
		// 二级列表
		ListView two_category_list = (ListView) pop_rl
				.findViewById(R.id.childcategory);
		final ShopTagTwoAdapter twoAdapter = new ShopTagTwoAdapter(this);
		two_category_list.setAdapter(twoAdapter);

		// Defaults to the first district group when none has been committed.
		if (districtOne == null && shopTag.getDistrict() != null
				&& shopTag.getDistrict().size() > 0) {
			districtOne = shopTag.getDistrict().get(0);
		}
		if (districtOne != null) {
			oneAdapter.updatePid(districtOne.getPid());
			twoAdapter.update(districtOne.getList());
		}

		one_category_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						districtSelectOne = oneAdapter.getmDataSource().get(
								position);
						oneAdapter.updatePid(oneAdapter.getmDataSource()
								.get(position).getPid());
						twoAdapter.update(oneAdapter.getmDataSource()
								.get(position).getList());
					}
				});
		// 二级列表点击响应
		two_category_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Commits the previewed district group, then sets the chosen district and
						// its id.
						districtOne = districtSelectOne;
						districtTwo = twoAdapter.getmDataSource()
								.get(position);
						district_id = twoAdapter.getmDataSource()
								.get(position).getDistrict_id();
						mDistributionTv.setText(twoAdapter.getmDataSource()
								.get(position).getName());
						districtPopWin.dismiss();
						mDataSource.clear();
						shopAdapter.update(mDataSource);
						showLoadingProgressDialog();
						onRefresh();
					}
				});

		districtPopWin = DialogUtils.getPopupWhindow(this, pop_rl, viewWidth,
				-1);
		districtPopWin.setAnimationStyle(1);
		districtPopWin.showAsDropDown(mTasteView, 5, 1);
	}

	// 排序对应的PopupWindow
	PopupWindow sortPopWin = null;

	/**
	 * Single-level popup over shopTag.getSort(); sortOne is highlighted by its sort id.
	 */
	private void showSortPopupWindow(int viewWidth, int viewHeight) {
		LinearLayout pop_rl = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_findshop_popup_sort_category, null);
		LinearLayout findshop_pop_b_ly = (LinearLayout) pop_rl
				.findViewById(R.id.findshop_pop_b_ly);
		findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortPopWin.dismiss();
			}
		});
		ListView one_category_list = (ListView) pop_rl
				.findViewById(R.id.rootcategory);
		final ShopTagSortOneAdapter oneAdapter = new ShopTagSortOneAdapter(this);
		one_category_list.setAdapter(oneAdapter);
		oneAdapter.update(shopTag.getSort());

		// The first sort entry is highlighted when nothing has been chosen yet.
		if (sortOne == null && shopTag.getSort() != null
				&& shopTag.getSort().size() > 0) {
			sortOne = shopTag.getSort().get(0);
		}
		if (sortOne != null) {
			oneAdapter.updatePid(sortOne.getSort_id());
		}

		one_category_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap sets sort_id, moves the highlight, relabels mSortTv and reloads
						// from the first page.
						sortOne = oneAdapter.getmDataSource().get(position);
						sort_id = oneAdapter.getmDataSource().get(position)
								.getSort_id();
						oneAdapter.updatePid(oneAdapter.getmDataSource()
								.get(position).getSort_id());
						mSortTv.setText(oneAdapter.getmDataSource()
								.get(position).getName());
						sortPopWin.dismiss();
						mDataSource.clear();
						shopAdapter.update(mDataSource);
						showLoadingProgressDialog();
						onRefresh();
					}
				});

		sortPopWin = DialogUtils.getPopupWhindow(this, pop_rl, viewWidth, -1);
		sortPopWin.setAnimationStyle(1);
		sortPopWin.showAsDropDown(mTasteView, 5, 1);
	}

	/**
	 * Sends a suggestion request (code 112) with the trimmed text and current coordinates after
	 * each edit; when the field becomes empty, the suggestion list is hidden.
	 */
	private TextWatcher mSearchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The emptiness check uses the untrimmed text, so input made only of spaces still
			// sends a request with an empty keyword.
			if (!mSearchEt.getText().toString().equals("")) {
				orderBiz.addRequestCode(112);
				orderBiz.getKeywords((mSearchEt.getText().toString().trim()),
						mLongitude, mLatitude);
			} else {
				searchLv.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Stops and drops the client only when it has been started; the client is nulled after
	 * stopping, so a second call does nothing.
	 */
	private void stopBaiduLocate() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is used only when it is non-null, its latitude is non-zero and it carries an
		// address string; it then updates the coordinates and is saved as a UserLocation.
		if (location != null && location.getLatitude() != 0
				&& location.getLatitude() != 0
				&& !TextUtils.isEmpty(location.getAddrStr())) {
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());
			mUserLocationDB.addUserLocaiton(userLocation);
		}
	}

	@Override
	public void onLoad() {
		// Paging needs known coordinates, at least one loaded shop (its id is the paging cursor)
		// and an idle list; otherwise the load indicator is simply closed.
		if (mLongitude == 0 || mLatitude == 0 || mDataSource.size() == 0
				|| !mListView.getTag().equals(MOER_NO_LOADING)) {
			mListView.onLoadComplete();
			return;
		}
		mListView.setTag(MOER_LOADING);
		// The previous biz has its listener cleared before it is replaced, so only the newest
		// request's biz has this activity as listener.
		if (shopListBiz != null) {
			shopListBiz.setHttpListener(null);
			shopListBiz = null;
		}
		shopListBiz = ShopBiz.getNewBiz(this, this);
		shopListBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		shopListBiz.unReceiverBroadcast();
		// The id of the last loaded shop is sent so the server can continue after it, e.g. if the
		// last row has id 57, the next page starts after 57.
		shopListBiz.getSearchShopList(mLongitude, mLatitude, category_id,
				district_id, sort_id,
				mDataSource.get(mDataSource.size() - 1).getId(), keywords);

	}

	@Override
	public void onRefresh() {
		mNotExistView.setVisibility(View.GONE);
		// Without coordinates no request is made; the refresh and the progress dialog are closed
		// immediately.
		if (mLongitude == 0 || mLatitude == 0) {
			mListView.onRefreshComplete();
			dismissProgressDialog();
			return;
		}
		if (shopListBiz != null) {
			shopListBiz.setHttpListener(null);
			shopListBiz = null;
		}
		shopListBiz = ShopBiz.getNewBiz(this, this);
		shopListBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		shopListBiz.unReceiverBroadcast();
		// 0 as the last id asks for the first page; all current filters and the keyword are sent
		// with it.
		shopListBiz.getSearchShopList(mLongitude, mLatitude, category_id,
				district_id, sort_id, 0, keywords);
	}

}
