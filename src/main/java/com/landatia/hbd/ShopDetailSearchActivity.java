/*
 * Lets a user search the foods of one shop and open a food's images. initialize reads the shop id,
 * shop URL and type from the launching intent and wires a ShopBiz client plus a ShopFoodAdapter to
 * the result list. Each edit of the search box sends a food-list request tagged
 * HTTP_REQUEST_CODE_SEARCH, and onResponse copies the returned foods into mDataAllSource and
 * refreshes the adapter. A tapped row's position comes back through onPosition and indexes that
 * same list to build the image pager's extras. The class also has popup pickers for category,
 * district and sort that record the choice and reload the shop list, and a Baidu location callback
 * that stores a usable fix.
 */
package com.landatia.hbd;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.landatia.hbd.adapter.ShopFoodAdapter;
import com.landatia.hbd.adapter.ShopListAdapter;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.biz.ShopSearchBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.DbUserSearch;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnProductSelectListener;
import com.landatia.hbd.model.Commodity;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.ShopTag;
import com.landatia.hbd.model.ShopTagOne;
import com.landatia.hbd.model.ShopTagTwo;
import com.landatia.hbd.model.UserLocation;
import com.landatia.hbd.modul.base.adapter.ShopTagOneAdapter;
import com.landatia.hbd.modul.base.adapter.ShopTagSortOneAdapter;
import com.landatia.hbd.modul.base.adapter.ShopTagTwoAdapter;
import com.landatia.hbd.widget.image.ImagePagerActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailSearchActivity extends BaseActivity implements
		BDLocationListener, View.OnClickListener, AdapterView.OnItemClickListener,
		OnProductSelectListener, OnPositionClickListener, OnHttpListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	private static final int REQUEST_TYPE_RESTRAURANT = 1;
	private static final int REQUEST_CODE_USER_LOCATION = 1;
	/**
	 * onResponse only matches HTTP_REQUEST_CODE_SEARCH, so a response tagged with either of these
	 * codes passes through the switch with no effect.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	private static final int HTTP_REQUEST_CODE_MORE = 2;

	private UserLocation userLocation;
	private double mLatitude;
	private double mLongitude;
	private DbUserLocation mUserLocationDB;

	private TextView mTasteTv, mDistributionTv, mSortTv;// 类型 分布 排序
	private TextView mLocationBtn;
	private int mCurrentPopIndex = 1;// 当前POP状态索引
	private int mOrderIndex;
	private int mCurrIndex;
	private int mFreightIndex;
	private int mDistance = 3000;// 初始设定为3公里
	private RelativeLayout mTasteView, mDistributionView, mSortView;
	private View mNotExistView;
	private final String MOER_LOADING = "yes";
	private final String MOER_NO_LOADING = "no";
	/**
	 * Registered on mShopBiz before every food search and matched in onResponse, so search results
	 * are told apart from other responses of the same client.
	 */
	private final int HTTP_REQUEST_CODE_SEARCH = 111;

	private TextView mNotExistsTv;
	private RestaurantsChooseAdapter mSortAdapter;
	private boolean isShop = true;

	private static final int POP_TASTE = 1;
	private static final int POP_DISTRIBUTION = 2;
	private static final int POP_SORT = 3;

	private LocationClient mLocationClient;
	private PopupWindow mCurrentPop;
	private PopupWindow mTastePop;
	private PopupWindow mDistributionPop;
	private PopupWindow mSortPop;
	private RestaurantsChooseAdapter mTasteAdapter;
	private RestaurantsChooseAdapter mDistributionAdapter;

	private PullToRefreshListView mListView;
	private ShopFoodAdapter mAdapter;
	private Commodity commodity;
	private ShopListAdapter shopAdapter;
	/**
	 * Backing list for search results; onPosition indexes it by row position, so its order must
	 * stay the order handed to mAdapter.
	 */
	private List<CommodityResponse> mDataAllSource = new ArrayList<CommodityResponse>();// 全部
	/**
	 * Cleared and pushed to shopAdapter by every filter popup just before onRefresh, so a new
	 * filter never shows rows from the old one.
	 */
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
	private OrderBiz orderBiz;
	private int shop_id;
	private int shop_type;
	private EditText mSearchEt;
	private ShopSearchBiz bizSearchBiz;
	private DbUserSearch dbUserSearch;

	private LinearLayout open_serch_ly;
	private ListView searchLv, historyLv;
	private LinearLayout serachLy;

	private TextView keyTextView;
	private TextView key_history_tx;
	private TextView key_delete_tx;
	private KeywordsSearchAdapter adapter;

	private KeywordsSearchHistoryAdapter historyAdapter;

	private Button key_search_btn;
	private ShopTagOne shopTagOne, sortOne;
	private ShopTagTwo shopTagTwo, sortTwo;
	private ShopTag shopTag;
	private ShopBiz shopListBiz;
	private ShopBiz mShopBiz;

	private String category_id;
	private String district_id;
	private String sort_id;
	private String keywords;
	/**
	 * Left-column groups last tapped in the category and district popups; they are copied into
	 * shopTagOne or districtOne only when a right-column item is picked, so browsing groups
	 * without choosing leaves the remembered selection unchanged.
	 */
	private ShopTagOne shopTagSelectOne, districtSelectOne;
	private ShopTagOne districtOne;
	private ShopTagTwo districtTwo;

	/**
	 * Requests on every edit that leaves the box non-empty, with no delay between them: typing
	 * "abc" sends three requests, and onResponse keeps whichever answer arrives last. Clearing the
	 * box sends nothing, so the last results stay on screen.
	 */
	private TextWatcher mSearchWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			// The emptiness test uses the untrimmed text, so a box holding only spaces still sends
			// a request whose keyword is trimmed to "".
			if (!mSearchEt.getText().toString().equals("")) {
				mShopBiz.addRequestCode(HTTP_REQUEST_CODE_SEARCH);
				// The type from the intent goes out as its decimal string, for example 2 becomes
				// "2"; shop_id is 0 if the intent lacked that key.
				mShopBiz.getShopFoodList(shop_id, 0, mSearchEt.getText()
						.toString().trim(), "", String.valueOf(type));
			}

		}
	};

	/**
	 * Read from the intent in initialize, then handed both to the adapter and to every search
	 * request.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState, String packageName) {
		// ADJUST_PAN slides the window up when the keyboard opens instead of resizing it, so the
		// result list keeps its size while the user types.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.shop_detail_search);
	}

	@Override
	protected void findView() {
		// Binds the views that initialize uses, so this has to run first or mSearchEt and searchLv
		// would still be null there.
		shoplist_rl = (LinearLayout) findViewById(R.id.base_findshop_shoplist_ly);

		mSearchEt = (EditText) findViewById(R.id.search_bar_search_et);
		searchLv = (ListView) findViewById(R.id.keyword_search_lv);

		key_search_btn = (Button) findViewById(R.id.key_search_btn);
		key_search_btn.setOnClickListener(this);
		key_history_tx = (TextView) findViewById(R.id.key_history_tx);

		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);

		// 每次进来清空数据
		ProductSelectCommon.getInstance(this).clearMemoryCache();
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// Without a "data" extra the activity closes at once and nothing below is set up.
		if (bundle != null && bundle.containsKey("data")) {
			commodity = (Commodity) bundle.getSerializable("data");
			shop_id = bundle.getInt("shop_id");
			shop_url = bundle.getString("shop_url");
			type = bundle.getInt("type");

			// The client is built before the watcher is attached, so afterTextChanged never meets
			// a null mShopBiz.
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);

			mSearchEt.addTextChangedListener(mSearchWatcher);

			mAdapter = new ShopFoodAdapter(this);
			// The select listener and the position listener both point back at this activity; row
			// taps reach onPosition with the adapter's index.
			mAdapter.setListener(this);
			mAdapter.setPositionListener(this);
			mAdapter.setType(type);
			searchLv.setAdapter(mAdapter);
		} else {
			finish();
		}
	}

	@Override
	public void onResponse(Object result, int requestCode) {
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEARCH:
			if (result instanceof Commodity) {

				Commodity mResponse = (Commodity) result;

				// A search answer replaces the history label with the result list.
				key_history_tx.setVisibility(View.GONE);
				searchLv.setVisibility(View.VISIBLE);

				// Clearing first makes each answer replace the earlier results rather than add to
				// them.
				mDataAllSource.clear();
				if (Utils.isCollectionEmpty(mResponse.getFood_list())) {
					mNotExistView.setVisibility(View.VISIBLE);
					// An empty food list still updates the adapter with the now-empty list, so
					// earlier rows disappear while the not-exist view shows.
					mAdapter.update(mDataAllSource);
				} else {
					mNotExistView.setVisibility(View.GONE);
					mDataAllSource.addAll(mResponse.getFood_list());

					mAdapter.update(mDataAllSource);
				}

			} else {
				// A result that is not a Commodity hides the list and shows both the not-exist
				// view and its text.
				searchLv.setVisibility(View.GONE);
				mNotExistView.setVisibility(View.VISIBLE);
				mNotExistsTv.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	@Override
	public void onFailure(String errorMsg, int statusCode, int requestCode) {
	}

	private String shop_url;
	private LinearLayout shoplist_rl;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The search button closes the screen; searching itself is driven only by the text
		// watcher.
		case R.id.key_search_btn:
			finish();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	private void clearDistanceAdapter() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating: 225dp at
	 * density 1.5 gives 337.5 + 0.5 = 338.
	 */
	public int dip2px(Context context, float dpValue) {

		float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dpValue * scale + 0.5f);

	}

	/**
	 * Each field holds the popup its show method last built, so the dismiss calls inside that
	 * popup's listeners can reach it; it is assigned before the window is shown, so before any
	 * click can arrive.
	 */
	PopupWindow shopPopWin = null;
	PopupWindow districtPopWin = null;
	PopupWindow sortPopWin = null;

	/**
	 * Two-column category picker filled from shopTag.getShop(); shopTag must be set before this is
	 * called.
	 */
	private void showShopPopupWindow(int width, int height) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_findshop_popup_category, null);

		LinearLayout layouthh = (LinearLayout) layout
				.findViewById(R.id.findshop_pop_two_ly);
		// Fixes the child column container at 225dp, which is 450px at density 2.0.
		layouthh.getLayoutParams().height = dip2px(this, 225f);

		LinearLayout findshop_pop_b_ly = (LinearLayout) layout
				.findViewById(R.id.findshop_pop_b_ly);
		// Tapping the strip outside the lists only closes the popup without changing any filter.
		findshop_pop_b_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shopPopWin.dismiss();
			}
		});
		ListView rootList = (ListView) layout.findViewById(R.id.rootcategory);
		final ShopTagOneAdapter oneAdapter = new ShopTagOneAdapter(this);
		rootList.setAdapter(oneAdapter);
		oneAdapter.update(shopTag.getShop());

		final ListView childList = (ListView) layout
				.findViewById(R.id.childcategory);
		final ShopTagTwoAdapter twoAdapter = new ShopTagTwoAdapter(this);
		childList.setAdapter(twoAdapter);

		// With nothing chosen yet the first group is taken as the default; an empty or null group
		// list leaves shopTagOne null and the right column empty.
		if (shopTagOne == null && shopTag.getShop() != null) {
			if (shopTag.getShop().size() > 0) {
				shopTagOne = shopTag.getShop().get(0);
			}
		}

		if (shopTagOne != null) {
			oneAdapter.updatePid(shopTagOne.getPid());
			twoAdapter.update(shopTagOne.getList());
		}

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping a group only highlights it by pid and loads its children; nothing is
				// committed until a child is picked.
				shopTagSelectOne = oneAdapter.getmDataSource().get(position);
				oneAdapter.updatePid(oneAdapter.getmDataSource().get(position)
						.getPid());

				twoAdapter.update(oneAdapter.getmDataSource().get(position)
						.getList());

			}
		});

		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Picking a child commits the group and child, stores its category_id, shows its
				// name, closes the popup and reloads the list from empty.
				shopTagOne = shopTagSelectOne;
				shopTagTwo = twoAdapter.getmDataSource().get(position);
				category_id = twoAdapter.getmDataSource().get(position)
						.getCategory_id();
				mTasteTv.setText(twoAdapter.getmDataSource().get(position)
						.getName());
				shopPopWin.dismiss();
				mDataSource.clear();
				shopAdapter.update(mDataSource);
				onRefresh(mListView);
			}
		});

		// Full-height window of the given width, dropped below mTasteView and shifted 5px right
		// and 1px down.
		shopPopWin = DialogUtils.getPopupWhindow(this, layout, width,
				ViewGroup.LayoutParams.MATCH_PARENT);

		shopPopWin.setAnimationStyle(1);
		shopPopWin.showAsDropDown(mTasteView, 5, 1);

	}

	/**
	 * Same two-column flow as the category picker, but fed by shopTag.getDistrict() and committing
	 * district_id and the mDistributionTv label.
	 */
	private void showDistrictPopupWindow(int width, int height) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_findshop_popup_category, null);
		LinearLayout findshop_pop_b_ly = (LinearLayout) layout
				.findViewById(R.id.findshop_pop_b_ly);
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

		final ListView childList = (ListView) layout
				.findViewById(R.id.childcategory);
		final ShopTagTwoAdapter twoAdapter = new ShopTagTwoAdapter(this);
		childList.setAdapter(twoAdapter);

		if (districtOne == null && shopTag.getDistrict() != null) {
			if (shopTag.getDistrict().size() > 0) {
				districtOne = shopTag.getDistrict().get(0);
			}

		}

		if (districtOne != null) {
			oneAdapter.updatePid(districtOne.getPid());
			twoAdapter.update(districtOne.getList());
		}

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				districtSelectOne = oneAdapter.getmDataSource().get(position);
				oneAdapter.updatePid(oneAdapter.getmDataSource().get(position)
						.getPid());

				twoAdapter.update(oneAdapter.getmDataSource().get(position)
						.getList());

			}
		});

		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				districtOne = districtSelectOne;
				districtTwo = twoAdapter.getmDataSource().get(position);
				district_id = twoAdapter.getmDataSource().get(position)
						.getDistrict_id();
				mDistributionTv.setText(twoAdapter.getmDataSource()
						.get(position).getName());
				districtPopWin.dismiss();
				mDataSource.clear();
				shopAdapter.update(mDataSource);
				onRefresh(mListView);
			}
		});

		districtPopWin = DialogUtils.getPopupWhindow(this, layout, width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		districtPopWin.setAnimationStyle(1);
		districtPopWin.showAsDropDown(mTasteView, 5, 1);

	}

	/**
	 * Single-column sort picker; a tap commits at once, and the highlight is keyed by sort_id
	 * rather than pid.
	 */
	private void showSortPopupWindow(int width, int height) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_findshop_popup_sort_category, null);
		LinearLayout findshop_pop_b_ly = (LinearLayout) layout
				.findViewById(R.id.findshop_pop_b_ly);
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

		// Defaults the highlight to the first sort entry when none has been chosen; sort_id itself
		// stays unset until a tap.
		if (sortOne == null && shopTag.getSort() != null) {
			if (shopTag.getSort().size() > 0) {
				sortOne = shopTag.getSort().get(0);
			}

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
				oneAdapter.updatePid(oneAdapter.getmDataSource().get(position)
						.getSort_id());

				mSortTv.setText(oneAdapter.getmDataSource().get(position)
						.getName());
				sortPopWin.dismiss();
				mDataSource.clear();
				shopAdapter.update(mDataSource);
				onRefresh(mListView);

			}
		});

		sortPopWin = DialogUtils.getPopupWhindow(this, layout, width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		sortPopWin.setAnimationStyle(1);
		sortPopWin.showAsDropDown(mTasteView, 5, 1);

	}

	// 百度定位，停止定位
	private void stopBaiduLocate() {
		// The client is stopped and released only if it was started; a client that never started
		// keeps its reference.
		if (mLocationClient != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
				mLocationClient = null;
			}
		}
	}

	// 百度定位 返回地址
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A fix is kept only when it is non-null, has a non-zero latitude and carries a non-empty
		// address string.
		if (bdLocation != null && (bdLocation.getLatitude() != 0.0)
				&& bdLocation.getLatitude() != 0.0
				&& !(TextUtils.isEmpty(bdLocation.getAddrStr()))) {
			mLongitude = bdLocation.getLongitude();
			mLatitude = bdLocation.getLatitude();

			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(bdLocation.getCity());
			userLocation.setAddrStr(bdLocation.getAddrStr());
			userLocation.setStreet(bdLocation.getStreet());

			// Each accepted fix is written to the location table through mUserLocationDB.
			mUserLocationDB.addUserLocaiton(userLocation);
		}
	}

	@Override
	public void onPosition(int position) {

		CommodityResponse bean;
		Bundle bundle = null;

		// The tapped position indexes mDataAllSource, the same list last given to mAdapter, so it
		// matches the row the user sees.
		bean = mDataAllSource.get(position);

		// The pager receives the food's large images, intro, small image and name, plus the shop
		// URL from the intent, under the keys it reads.
		bundle = new Bundle();
		bundle.putSerializable("image_urls", (ArrayList<String>) bean.getBig_img());
		bundle.putString("shop_url", shop_url);
		bundle.putSerializable("image_message", bean.getIntroduce());
		bundle.putSerializable("small_map", bean.getFood_img());
		bundle.putSerializable("shop_name", bean.getFood_name());
		this.startIntent(ImagePagerActivity.class, bundle);

	}

	@Override
	public void onProductSelected() {

	}

}
