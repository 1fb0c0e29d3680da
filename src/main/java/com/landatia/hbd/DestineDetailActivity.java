/*
 * Shows the detail screen for one reservable shop, passed in as a ShopResponse under the extra
 * "data", as a two-page ViewPager: a paged commodity list and a shop description page. initialize
 * relies on the views bound in findView, and then selects page 0, which starts the first list load
 * only when the shop's pos_state is true. List requests go through DestineBiz, tagged as a refresh
 * or a load-more, and onResponse uses that tag to either replace or extend mFoodDataSource. The
 * same response also fills the header and the description page, and stores the phone number and
 * the DestineResponse that the navigation buttons depend on. Favourite toggles go through
 * MyCollectBiz and come back as a Boolean.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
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

import com.landatia.hbd.adapter.DestineCarteAdapter;
import com.landatia.hbd.adapter.DestineChooseTypeAdapter;
import com.landatia.hbd.adapter.PageAdapter;
import com.landatia.hbd.biz.DestineBiz;
import com.landatia.hbd.biz.MyCollectBiz;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.DestineResponse;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.hbd.model.DestineTagList;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.CircularImage;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 预定商家详情页
 */
public class DestineDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, ViewPager.OnPageChangeListener, OnHttpListener,
		AdapterView.OnItemClickListener {
	/**
	 * Page indexes of the ViewPager, which match the order the views are added to mPageViews in
	 * findView.
	 */
	private static final int SLIDE_TO_LIST = 0; // 菜单
	private static final int SLIDE_TO_DESCRIPTION = 1; // 描述介绍
	/**
	 * Request tags passed back as requestCode in onResponse to decide whether the list is replaced
	 * (1) or appended to (2).
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1; // 下啦刷新
	private static final int HTTP_REQUEST_CODE_MORE = 2; // 上啦加载更多

	/**
	 * Both biz objects report to this activity through onResponse and onFailure, so their results
	 * share one callback.
	 */
	private DestineBiz mDestineBiz; // 业务类
	private MyCollectBiz mCollectBiz;// 收藏业务类
	/**
	 * 业务属性声明
	 */
	private DestineResponse mResponse;
	/**
	 * Shop from the launching intent; its id, shop_url and pos_state drive every list request and
	 * are copied onto each DestineResponse.
	 */
	private ShopResponse mShopResponse;
	/**
	 * phone stays null until the first DestineResponse arrives, so the dial button shows a toast
	 * before that.
	 */
	private String id, phone;

	/**
	 * 顶部标题、头像、营业时间、公告、商家位置
	 */
	private TextView mTitleTv, mCommodityHoursTv, mNoticeTv, mLocationTv,
			mTypeTv;
	private CircularImage mAvatarIv;
	private ImageView mFavIb;
	/**
	 * viewPager及相应控件
	 */
	private List<View> mPageViews;
	private RelativeLayout mDescriptionView, mMenuView;
	private ViewPager mViewPager;

	/**
	 * 当前页面索引，0为菜单，1为描述介绍
	 */
	private int mCurrIndex = 0;
	/**
	 * 菜单列表控件
	 */
	private PullToRefreshListView mRefreshListView;
	private View mNotExistView;
	private TextView mNotExistsTv;
	private DestineCarteAdapter mAdapter;
	private DestineChooseTypeAdapter mDetailChooseAdapter;
	private PopupWindow mChooseTypePop;
	/**
	 * 描述的头部控件
	 */
	private TextView mShopNameTv, mAddressTv, mPhoneTv, mDepictNoticeTv,
			mProfileTv, mDepicetHoursTv;

	/**
	 * 收藏、取消收藏的弹出窗口
	 */
	private PopupWindow mPopupWindow;
	private TextView mIsFavTv;
	private View mPopView = null;

	/**
	 * 数据源
	 */
	private List<CommodityResponse> mFoodDataSource = new ArrayList<CommodityResponse>();
	/**
	 * 当前页面加载页数、当前标签id
	 */
	private int mCurrentPage = 1, mCurrentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState, String loadingTip) {
		setContentView(R.layout.destine_detail);
	}

	@Override
	protected void findView() {
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mTypeTv = (TextView) findViewById(R.id.tvType);
		mTypeTv.setOnClickListener(this);
		mAvatarIv = (CircularImage) findViewById(R.id.photo_iv);
		mCommodityHoursTv = (TextView) findViewById(R.id.commodity_hours_tv);
		mNoticeTv = (TextView) findViewById(R.id.notice_tv);
		mLocationTv = (TextView) findViewById(R.id.shop_location_tv);
		mPageViews = new ArrayList<View>();
		findViewById(R.id.ib_shop_to_profile).setOnClickListener(this);
		findViewById(R.id.btnDestine).setOnClickListener(this);
		findViewById(R.id.btnSearchWalking).setOnClickListener(this);
		findViewById(R.id.phone_ib).setOnClickListener(this);
		findViewById(R.id.tvType).setOnClickListener(this);
		mDescriptionView = (RelativeLayout) findViewById(R.id.description_rllayout);
		mMenuView = (RelativeLayout) findViewById(R.id.menu_rllayout);
		mDescriptionView.setOnClickListener(this);
		mMenuView.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);
		// The list page is inflated separately and handed to the PageAdapter, so its views are
		// looked up on mGoodsView, not on the activity.
		View mGoodsView = LayoutInflater.from(this).inflate(
				R.layout.destine_detail_refresh_list, null);
		mNotExistView = mGoodsView.findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) mGoodsView.findViewById(R.id.mNotExists_tv);
		mRefreshListView = (PullToRefreshListView) mGoodsView
				.findViewById(R.id.listView);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnLastItemVisibleListener(this);
		mPageViews.add(mGoodsView);
		// This local shadows the mDescriptionView field; the field stays the tab header, and this
		// view becomes page 1 of the pager.
		View mDescriptionView = LayoutInflater.from(this).inflate(
				R.layout.destine_description, null);
		mShopNameTv = (TextView) mDescriptionView
				.findViewById(R.id.shopName_tv);
		mAddressTv = (TextView) mDescriptionView.findViewById(R.id.address_tv);
		mPhoneTv = (TextView) mDescriptionView.findViewById(R.id.phone_iv);
		mDepictNoticeTv = (TextView) mDescriptionView
				.findViewById(R.id.notice_tv);
		mProfileTv = (TextView) mDescriptionView.findViewById(R.id.profile_tv);
		mDepicetHoursTv = (TextView) mDescriptionView
				.findViewById(R.id.hours_tv);
		mPageViews.add(mDescriptionView);

		// Page order here must match SLIDE_TO_LIST and SLIDE_TO_DESCRIPTION.
		mViewPager.setAdapter(new PageAdapter(mPageViews));

		mViewPager.setCurrentItem(0);
		mMenuView.setSelected(true);
	}

	@Override
	protected void initialize() {
		Bundle mBundle = getIntent().getExtras();
		// Without the "data" extra there is no shop to load, so the screen closes at once and no
		// biz objects are created.
		if (mBundle == null || !mBundle.containsKey("data")) {
			finish();
			return;
		}
		mDestineBiz = new DestineBiz(this);
		mDestineBiz.setHttpListener(this);
		mCollectBiz = new MyCollectBiz(this);
		mCollectBiz.setHttpListener(this);
		mShopResponse = (ShopResponse) mBundle.getSerializable("data");
		id = String.valueOf(mShopResponse.getId());
		// The shop_url is given to both the biz and the adapter, so requests and list items use
		// the same shop base.
		mDestineBiz.setShopUrl(mShopResponse.getShop_url());
		mDetailChooseAdapter = new DestineChooseTypeAdapter(this);
		mAdapter = new DestineCarteAdapter(this);
		mAdapter.setShop_url(mShopResponse.getShop_url());
		mRefreshListView.setAdapter(mAdapter);

		// Calling the page callback by hand runs the same path as a swipe to page 0, which is what
		// triggers the first load.
		onPageSelected(mCurrIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_ib:
			// Empty until initBusiness has stored the shop's mobile number.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(this, R.string.shop_no_phone);
				return;
			}
			SystemIntentUtil.gotoDailUI(this, phone);
			break;
		case R.id.ib_shop_to_profile:
			if (mShopResponse != null) {
				Bundle bundlePro = new Bundle();
				bundlePro.putSerializable("data", mShopResponse);
				startIntent(ShopProfileActivity.class, bundlePro);
				// The profile screen replaces this one instead of stacking on top of it.
				finish();
			}
			break;
		case R.id.btnDestine:
			// These two buttons do nothing until a DestineResponse has arrived, because they
			// forward its shop_info.
			if (mResponse != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", mResponse.getShop_info());
				startIntent(DestineShopActivity.class, bundle);
			}
			break;
		case R.id.btnSearchWalking:
			if (mResponse != null && mResponse.getShop_info() != null) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("data", mResponse.getShop_info());
				startIntent(DestineRouteActivity.class, mBundle);
			}
			break;
		case R.id.menu_rllayout:// 菜单
		case R.id.tvType:
			// On the menu page the tab opens the tag filter; on the description page it only
			// switches back to the menu.
			switch (mCurrIndex) {
			case 0:// 菜单
				showFoodType();
				break;
			case 1:// 描述介绍
				mViewPager.setCurrentItem(SLIDE_TO_LIST); // 点击跳到菜单
				break;
			}
			break;
		case R.id.description_rllayout:// 描述介绍
			mViewPager.setCurrentItem(SLIDE_TO_DESCRIPTION);
			break;
		case R.id.fav_layout:
			if (mPopView == null || mResponse == null)
				return;
			closePop();
			mPopView.findViewById(R.id.fav_layout).setEnabled(false); // 防止頻繁點擊
			// The request is chosen from the current state, and the state itself is flipped only
			// after a Boolean true comes back in onResponse.
			if (mResponse.isFav()) {
				mCollectBiz.unfavShop(
						String.valueOf(mResponse.getShop_info().getId()), 3);
			} else {
				mCollectBiz.favShop(
						String.valueOf(mResponse.getShop_info().getId()), 3);
			}
			break;
		}
	}

	// 展示餐饮类型
	private void showFoodType() {
		// The popup is built once and reused; later calls only refresh its tag data and show it
		// again.
		if (mChooseTypePop == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.shop_detail_choose_pop, null);
			ListView listView = (ListView) view
					.findViewById(R.id.shop_detail_choose_list);
			listView.setAdapter(mDetailChooseAdapter);
			listView.setOnItemClickListener(this);
			int height = LayoutParams.WRAP_CONTENT;
			// Width is the stored screen width minus the dp_180 dimension; for example, 1080 minus
			// 540 gives a 540-pixel popup.
			int width = new SPreferenceConfig(this).getWidth()
					- (int) getResources().getDimension(R.dimen.dp_180);
			mChooseTypePop = DialogUtils.getPopupWhindow(this, view, width,
					height);
		}
		// Tags come from the last DestineResponse, so before any response the list shows whatever
		// the adapter already holds.
		if (mResponse != null
				&& !Utils.isCollectionEmpty(mResponse.getTag_list())) {
			mDetailChooseAdapter.update(mResponse.getTag_list());
		}
		mChooseTypePop.showAsDropDown(findViewById(R.id.menu_rllayout));

	}

	private void closePop() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 设置收藏界面状态
	 */
	private void initFav() {
		if (mFavIb == null || mResponse == null)
			return;
		if (mResponse.isFav()) {
			mFavIb.setImageResource(R.drawable.collect_ic_selected);
			mIsFavTv.setText(R.string.cancel_favorite_stores);
		} else {
			mFavIb.setImageResource(R.drawable.collect_ic);
			mIsFavTv.setText(R.string.favorite_stores);
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh always restarts at page 1 and keeps the current tag in mCurrentType.
		mCurrentPage = 1;
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading_food));
		mDestineBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mDestineBiz.getDestineDetail(id, mCurrentType, mCurrentPage);
	}

	// 上拉加载
	@Override
	public void onLastItemVisible() {
		// The page counter moves forward before the request is sent, so mCurrentPage names the
		// page being fetched.
		mDestineBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		mCurrentPage++;
		mDestineBiz.getDestineDetail(id, mCurrentType, mCurrentPage);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int select) {
		mCurrIndex = select;
		mMenuView.setSelected(false);
		mDescriptionView.setSelected(false);
		switch (mCurrIndex) {
		case SLIDE_TO_LIST:// 菜单
			mMenuView.setSelected(true);
			// When pos_state is false, selecting the menu page sends no request and the list stays
			// as it is.
			if (mShopResponse.isPos_state()) {
				onRefresh(mRefreshListView);
			}
			break;
		case SLIDE_TO_DESCRIPTION:// 描述介绍
			mDescriptionView.setSelected(true);
			break;
		}
	}

	// 业务操作执行成功后，更新UI
	private void initBusiness() {
		// Assumes shop_info is non-null whenever a response is present.
		if (mResponse == null)
			return;
		DestineShopInfo info = mResponse.getShop_info();
		mTitleTv.setText(info.getName());
		mCommodityHoursTv.setText(String.format(getString(R.string.hours),
				info.getStart_time() + "~" + info.getStop_time()));
		mNoticeTv.setText(info.getNotice());
		mLocationTv.setText(info.getAddress());
		// Stored for the dial button in onClick.
		phone = info.getMobile();

		ImageLoader.getInstance().displayImage(
				"http://www.app.example" + info.getLogo(), mAvatarIv);
		mAddressTv.setText(info.getAddress());
		mPhoneTv.setText(info.getMobile());
		mDepictNoticeTv.setText(info.getNotice());
		mProfileTv.setText(info.getIntroduce());
		mDepicetHoursTv.setText(info.getStart_time() + "~" + info.getStop_time());
		mShopNameTv.setText(info.getName());
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Ends the pull-to-refresh spinner and re-enables the favourite item for every result,
		// whatever its type.
		mRefreshListView.onRefreshComplete();
		restoreEnbled();
		if (response instanceof DestineResponse) {
			mNotExistView.setVisibility(View.GONE);
			mResponse = (DestineResponse) response;
			// The server response does not carry these two values, so they are copied from the
			// launching shop, keeping mResponse complete for later screens.
			mResponse.setShop_url(mShopResponse.getShop_url());
			mResponse.setPos_state(mShopResponse.isPos_state());
			switch (requestCode) {
			case HTTP_REQUEST_CODE_REFRESH:
				initBusiness();
				mCurrentPage = 1;
				// Removing the list from itself clears it, so a refresh replaces the old items
				// instead of appending to them.
				mFoodDataSource.removeAll(mFoodDataSource);
				if (Utils.isCollectionEmpty(mResponse.getCommodity_list())) {
					mNotExistView.setVisibility(View.VISIBLE);
					// Type 0 is the initial unfiltered state; a non-zero type means a tag filter
					// gave no results, which gets a different message.
					if (mCurrentType == 0) {
						mNotExistsTv.setText(R.string.no_search_food);
					} else {
						mNotExistsTv.setText(R.string.not_finding_want_taste);
					}
					// The adapter is still updated with the now-empty list so stale items
					// disappear.
					mAdapter.update(mFoodDataSource);
					break;
				}
				mFoodDataSource.addAll(mResponse.getCommodity_list());
				mAdapter.update(mFoodDataSource);
				break;
			case HTTP_REQUEST_CODE_MORE:
				initBusiness();
				// An empty page on load-more means the end was reached; the existing items are
				// kept and shown again.
				if (Utils.isCollectionEmpty(mResponse.getCommodity_list())) {
					ToastUtil.show(this, R.string.not_loadMore);
					mAdapter.update(mFoodDataSource);
					break;
				}
				mFoodDataSource.addAll(mResponse.getCommodity_list());
				mAdapter.update(mFoodDataSource);
				break;
			default:
				break;
			}
		} else if (response instanceof Boolean) { // 收藏、取消收藏响应
			// A false result changes nothing and shows no message.
			if ((Boolean) response) {
				ToastUtil.show(this, R.string.successful_operation);
				mResponse.setFav(!mResponse.isFav());
				// Notifies other screens that the favourite state changed, using code 710.
				sendBroadcast(710);
				initFav(); // 修改收藏界面状态
			}
		}
	}

	/**
	 * Undoes the setEnabled(false) from the favourite click, so the item can be tapped again after
	 * a success or a failure.
	 */
	private void restoreEnbled() {
		if (mPopView != null) {
			mPopView.findViewById(R.id.fav_layout).setEnabled(true);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		restoreEnbled();
		// Stops the refresh spinner so a failed request does not leave the list stuck in loading.
		mRefreshListView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items come from the tag adapter; a null item leaves the filter unchanged.
		DestineTagList mBean = (DestineTagList) parent.getItemAtPosition(position);
		if (mBean != null) {
			if (mChooseTypePop != null && mChooseTypePop.isShowing()) {
				mChooseTypePop.dismiss();
			}
			// The new tag becomes the filter for later refreshes and load-mores, and onRefresh
			// restarts at page 1 so pages from the old tag are dropped.
			mCurrentType = mBean.getId();
			mTypeTv.setText(mBean.getTag_name());
			onRefresh(mRefreshListView);
		}
	}
}
