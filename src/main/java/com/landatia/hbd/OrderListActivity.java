/*
 * Shows one shop type's orders in three swipeable pages of pull-to-refresh lists, each with its
 * own adapter, data list and no-data view, all built in findView and joined through a ViewPager.
 * Pulling a list asks OrderBiz for the first page of that tab, and reaching its last row asks for
 * the page after the last loaded order id. A request code is registered just before each call so
 * that onResponse can tell which list a reply belongs to and whether to replace or append. Tapping
 * a row opens a detail screen chosen by shop type. The comment button opens AddCommentActivity,
 * and a successful return marks the matching order as commented in every list that holds it.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.adapter.OrderListAdapter;
import com.landatia.hbd.adapter.PageAdapter;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.OrderListResponse;
import com.landatia.hbd.model.OrderResponse;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener,
		OnHttpListener, OnItemClickListener {

	private PullToRefreshListView mListRecent = null;
	private PullToRefreshListView mListConduct = null;
	private PullToRefreshListView mListComplete = null;

	private View mRecentNoDataView = null;
	private View mConducNoDataView = null;
	private View mCompleteNoDataView = null;

	/**
	 * Tab numbers compared with mCurrIndex when a push broadcast arrives; they match the second
	 * argument passed to getOrderList for each tab.
	 */
	private static final int SLIDE_TO_RECENT = 1;
	private static final int SLIDE_TO_CONDUCT = 2;
	private static final int SLIDE_TO_COMPLETE = 3;

	private TextView mTitleBtn = null;
	private List<View> mPageViews = null;
	private ViewPager mViewPager = null;
	private OrderListAdapter mRecentAdapter = null;
	private OrderListAdapter mConductAdapter = null;
	private OrderListAdapter mCompleteAdapter = null;

	private Button mRecentBtn = null; // 最近
	private Button mConductBtn = null; // 进行中
	private Button mCompleteBtn = null; // 完成

	/**
	 * Backing lists owned by this activity: responses clear or extend them, and each is handed to
	 * its adapter's update. The load-more listeners read their last element to build the paging
	 * cursor.
	 */
	private List<OrderResponse> mRecentDataSource = new ArrayList<OrderResponse>();
	private List<OrderResponse> mConductDataSource = new ArrayList<OrderResponse>();
	private List<OrderResponse> mCompleteDataSource = new ArrayList<OrderResponse>();

	/**
	 * Load-more codes 1 to 3 and refresh codes 11 to 13 are kept apart so that one onResponse
	 * switch can tell appending from replacing for each tab.
	 */
	private static final int HTTP_REQUEST_CODE_MORE_RECENT = 1;
	private static final int HTTP_REQUEST_CODE_MORE_CONDUCT = 2;
	private static final int HTTP_REQUEST_CODE_MORE_COMPLET = 3;

	private static final int HTTP_REQUEST_CODE_REFRESH_RECENT = 11;
	private static final int HTTP_REQUEST_CODE_REFRESH_CONDUCT = 12;
	private static final int HTTP_REQUEST_CODE_REFRESH_COMPLETE = 13;

	private OrderBiz mOrderBiz = null;

	/**
	 * Stays 0 when the intent carries no "shop_type", which leaves the title unset and sends row
	 * taps to OrderDetailActivity.
	 */
	private int shopType; // 1外卖 2 送货到家 6 预定
	private int mCurrIndex; // 当前订单标签
	private int mCurrItem; // 当前选中订单
	private String order_ids; // 当前订单id

	private static final int REQUEST_CODE_DETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_list_act);
	}

	@Override
	protected void findView() {
		// shopType has to be read before the adapters below are built, because each adapter
		// receives it through setShopType.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("shop_type")) {
			shopType = bundle.getInt("shop_type");
		}

		this.mTitleBtn = (TextView) this.findViewById(R.id.tvTitle);
		this.mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
		this.mPageViews = new ArrayList<View>();

		// 最近
		View recentView = LayoutInflater.from(this).inflate(R.layout.order_list, null);
		((TextView) recentView.findViewById(R.id.orderPrompt_tv)).setText(R.string.order_recent_prompt);
		mRecentNoDataView = (View) recentView.findViewById(R.id.noData_rllayout);
		mListRecent = (PullToRefreshListView) recentView.findViewById(R.id.listView);
		mListRecent.setOnItemClickListener(this);
		mListRecent.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// An empty list has no last id to page from, so nothing is requested until a
				// refresh has filled it.
				if (mRecentDataSource.size() != 0) {
					// 正在显示更多
					mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_MORE_RECENT);
					// The id of the last loaded order acts as the paging cursor, so the next page
					// starts after the newest row already shown.
					mOrderBiz.getOrderList(shopType, 1, mRecentDataSource.get(mRecentDataSource.size()-1).getId());
				}
			}
		});
		mListRecent.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 点击刷新
				refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_order));
				mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH_RECENT);
				// A cursor of 0 asks for the first page; the reply replaces the whole recent list
				// in onResponse.
				mOrderBiz.getOrderList(shopType, 1, 0);
			}
		});
		mRecentAdapter = new OrderListAdapter(this);
		mRecentAdapter.setClickListener(positionClickListener1);
		mRecentAdapter.setShopType(shopType);
		mListRecent.setAdapter(mRecentAdapter);

		this.mPageViews.add(recentView);

		// 进行中
		View conductView = LayoutInflater.from(this).inflate(R.layout.order_list, null);
		((TextView) conductView.findViewById(R.id.orderPrompt_tv)).setText(R.string.order_conduc_prompt);

		mConducNoDataView = (View) conductView.findViewById(R.id.noData_rllayout);
		mListConduct = (PullToRefreshListView) conductView.findViewById(R.id.listView);
		mListConduct.setOnItemClickListener(this);
		mListConduct.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mConductDataSource.size() != 0) {
					// 正在显示更多
					mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_MORE_CONDUCT);
					// Same paging as the recent tab, but with tab value 2 and the in-progress
					// list's last id.
					mOrderBiz.getOrderList(shopType, 2, mConductDataSource.get(mConductDataSource.size()-1).getId());
				}
			}
		});
		mListConduct.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_order));
				mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH_CONDUCT);
				mOrderBiz.getOrderList(shopType, 2, 0); // 刷新
			}
		});
		mConductAdapter = new OrderListAdapter(this);
		mConductAdapter.setClickListener(positionClickListener2);
		mConductAdapter.setShopType(shopType);
		mListConduct.setAdapter(mConductAdapter);
		this.mPageViews.add(conductView);

		// 完成
		View completeView = LayoutInflater.from(this).inflate(R.layout.order_list, null);

		mCompleteNoDataView = (View) completeView.findViewById(R.id.noData_rllayout);
		mListComplete = (PullToRefreshListView) completeView.findViewById(R.id.listView);
		mListComplete.setOnItemClickListener(this);
		mListComplete.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mCompleteDataSource.size() != 0) {
					// 正在显示更多
					mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_MORE_COMPLET);
					// Tab value 3 with the completed list's last id. This page skips the prompt
					// text the other two pages set.
					mOrderBiz.getOrderList(shopType, 3, mCompleteDataSource.get(mCompleteDataSource.size()-1).getId());
				}
			}
		});
		mListComplete.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_order));
				mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH_COMPLETE);
				mOrderBiz.getOrderList(shopType, 3, 0); // 刷新
			}
		});
		mCompleteAdapter = new OrderListAdapter(this);
		mCompleteAdapter.setClickListener(positionClickListener3);
		mCompleteAdapter.setShopType(shopType);
		mListComplete.setAdapter(mCompleteAdapter);
		this.mPageViews.add(completeView);

		// Page order in mPageViews is recent, in progress, completed, so ViewPager index 0 is
		// recent.
		this.mViewPager.setAdapter(new PageAdapter(this.mPageViews));
	}

	@Override
	protected void initialize() {
		// Only values 1 to 6 get a title; any other shop type keeps whatever the layout shows.
		switch (shopType) {
		case 1:
			mTitleBtn.setText(R.string.order_take_out);
			break;
		case 2:
			mTitleBtn.setText(R.string.order_delivery);
			break;
		case 3:
			mTitleBtn.setText(R.string.order_go_shop);
			break;
		case 4:
			mTitleBtn.setText(R.string.life_scan);
			break;
		case 5:
			mTitleBtn.setText(R.string.entertainment_order);
			break;
		case 6:
			mTitleBtn.setText(R.string.destine_order);
			break;

		default:
			break;
		}

		// The list listeners set up in findView use mOrderBiz only when they fire, so it must be
		// created here before the user can pull or scroll.
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);
	}
	
	// 点击到店支付评论
	OnPositionClickListener positionClickListener1 = new OnPositionClickListener() {
		
		// Remembers the tapped order in order_ids so reAllAdapter can find it again when
		// AddCommentActivity returns with request code 111.
		@Override
		public void onPosition(int position) {
			OrderResponse orderResponse = mRecentAdapter.getmDataSource().get(
					position);
			order_ids = orderResponse.getOrder_id(); // 当前订单
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", orderResponse.getOrder_id());
			Intent intent = new Intent(OrderListActivity.this, AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);			
		}
	};

	/**
	 * Same comment flow as positionClickListener1, but the position indexes the in-progress
	 * adapter's data.
	 */
	OnPositionClickListener positionClickListener2 = new OnPositionClickListener() {
		
		@Override
		public void onPosition(int position) {
			OrderResponse orderResponse = mConductAdapter.getmDataSource().get(
					position);
			order_ids = orderResponse.getOrder_id(); // 当前订单
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", orderResponse.getOrder_id());
			Intent intent = new Intent(OrderListActivity.this, AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);
		}
	};

	/**
	 * Same comment flow, indexing the completed adapter's data.
	 */
	OnPositionClickListener positionClickListener3 = new OnPositionClickListener() {
		
		@Override
		public void onPosition(int position) {
			OrderResponse orderResponse = mCompleteAdapter.getmDataSource()
					.get(position);
			order_ids = orderResponse.getOrder_id(); // 当前订单
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", orderResponse.getOrder_id());
			Intent intent = new Intent(OrderListActivity.this, AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);
		}
	};
	
	/**
	 * Marks the last order sent for comment as commented (is_comment 1) in each of the three
	 * adapters and redraws only the adapters that changed. Each scan stops at the first matching
	 * id. For example, if order "A" sits in both the recent and completed lists, both rows are
	 * updated. A null order_ids means no comment screen was opened, so nothing is done.
	 */
	void reAllAdapter() {
		if(order_ids == null){
			return;
		}
		// 刷新最近适配器
		if (mRecentAdapter.getmDataSource() != null) {
			for (int i = 0; i < mRecentAdapter.getmDataSource().size(); i++) {
				if (mRecentAdapter.getmDataSource().get(i).getOrder_id()
						.equals(order_ids)) {
					mRecentAdapter.getmDataSource().get(i).setIs_comment(1);
					mRecentAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

		// 刷新进行中的适配器
		if (mConductAdapter.getmDataSource() != null) {
			for (int i = 0; i < mConductAdapter.getmDataSource().size(); i++) {
				if (mConductAdapter.getmDataSource().get(i).getOrder_id()
						.equals(order_ids)) {
					mConductAdapter.getmDataSource().get(i).setIs_comment(1);
					mConductAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

		// 刷新完成的适配器
		if (mCompleteAdapter.getmDataSource() != null) {
			for (int i = 0; i < mCompleteAdapter.getmDataSource().size(); i++) {
				if (mCompleteAdapter.getmDataSource().get(i).getOrder_id()
						.equals(order_ids)) {
					mCompleteAdapter.getmDataSource().get(i).setIs_comment(1);
					mCompleteAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	protected void onReceiveBroadcast(int msgCode) {
		super.onReceiveBroadcast(msgCode);
		switch (msgCode) {
		// A push for an order clears the known state of the last tapped row (mCurrItem) in the tab
		// chosen by mCurrIndex, then pushes the list back into its adapter so the row redraws.
		case 704:// 推送来了订单
			switch (mCurrIndex) {
			case SLIDE_TO_RECENT:
				mRecentDataSource.get(mCurrItem).setKnownstate(0);
				mRecentAdapter.update(mRecentDataSource);
				break;
			case SLIDE_TO_CONDUCT:
				mConductDataSource.get(mCurrItem).setKnownstate(0);
				mConductAdapter.update(mConductDataSource);
				break;
			case SLIDE_TO_COMPLETE:
				mCompleteDataSource.get(mCurrItem).setKnownstate(0);
				mCompleteAdapter.update(mCompleteDataSource);
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition can return null for a row that is not an order, such as a header. In
		// that case no screen is opened, though mCurrItem is still updated.
		OrderResponse order = (OrderResponse) parent.getItemAtPosition(position);
		Class<?> toClazz = OrderDetailActivity.class;

		// Assumes one row comes before the data in the list, so a tap on position 3 records data
		// index 2 for the push handler.
		mCurrItem = position - 1; // 获取订单下角标
		if (order != null) {
			Bundle bundle = new Bundle();
			bundle.putString("data", order.getOrder_id());
			bundle.putString("shop_id",
					String.valueOf(order.getShop_id()));
			bundle.putInt("source", shopType);
			// OrderDetailActivity is the fallback for shop type 2 and any unlisted type. For shop
			// type 4, the order's own shop_type decides: 8 goes to the hourly screen, and
			// everything else stays on OrderDetailActivity.
			switch (shopType) {
			case 1:
				toClazz = TakeoutOrderDetailActivity.class;
				break;
			case 3: // 逛店详情页面沿用第一次消费样式
				toClazz = ToShopFirstAfterDetailActivity.class;
				break;
			case 4:
				switch (order.getShop_type()) {
				case 4:
					toClazz = OrderDetailActivity.class;
					break;
				case 8:
					toClazz = HourlyOrderDetailActivity.class;
					break;
				}
				break;
			case 5:
				toClazz = GolfOrderDetailActivity.class; // 娱乐订单详情页
				break;
			case 6:
				toClazz = DestineOrderDetailActivity.class; // 预订单详情页面
				break;
			default:
				break;
			}

			// A known state of 1 tells the detail screen that this order came with a push notice.
			if (order.getKnownstate() == 1) {
				bundle.putBoolean("isNotice", true);// 推送已读
			}
			
			Intent intent = new Intent(this, toClazz);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}

	@Override
	protected void onDestroy() {
		mCurrItem = 0;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == RESULT_OK) {
			reAllAdapter();
		}
	}

	/**
	 * These interface methods are left empty because each list gets its own anonymous refresh and
	 * last-item listener in findView.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every list stops its spinner on any reply, since the reply is not tied to the list that
		// started it.
		mListRecent.onRefreshComplete();
		mListConduct.onRefreshComplete();
		mListComplete.onRefreshComplete();
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH_RECENT: // 最近刷新
			if (response instanceof OrderListResponse) {
				OrderListResponse listResponse = (OrderListResponse) response;
				// An empty refresh result leaves the existing rows in place. Any reply that is not
				// an OrderListResponse clears the list and shows the no-data view.
				if (!Utils.isCollectionEmpty(listResponse.getList())) {
					mRecentDataSource.clear();
					mRecentDataSource.addAll(listResponse.getList());
					mRecentAdapter.update(mRecentDataSource);
				}
			} else {
				mRecentDataSource.clear();
				mRecentAdapter.update(mRecentDataSource);
				mRecentNoDataView.setVisibility(View.VISIBLE);
			}
			break;
		case HTTP_REQUEST_CODE_MORE_RECENT: // 最近加载更多
			if (response instanceof OrderListResponse) {
				OrderListResponse listResponse = (OrderListResponse) response;
				// An empty page, or any other reply type, adds nothing, so the list simply stops
				// growing.
				if (!Utils.isCollectionEmpty(listResponse.getList())) {
					mRecentDataSource.addAll(listResponse.getList());
					mRecentAdapter.update(mRecentDataSource);
				}
			}
			break;

		case HTTP_REQUEST_CODE_REFRESH_CONDUCT: // 进行中刷新
			if (response instanceof OrderListResponse) {
				OrderListResponse listResponse = (OrderListResponse) response;
				if (!Utils.isCollectionEmpty(listResponse.getList())) {
					mConductDataSource.clear();
					mConductDataSource.addAll(listResponse.getList());
					mConductAdapter.update(mConductDataSource);
				}
			} else {
				mConductDataSource.clear();
				mConductAdapter.update(mConductDataSource);
				mConducNoDataView.setVisibility(View.VISIBLE);
			}
			break;
		case HTTP_REQUEST_CODE_MORE_CONDUCT: // 进行中加载更多
			if (response instanceof OrderListResponse) {
				OrderListResponse listResponse = (OrderListResponse) response;
				if (!Utils.isCollectionEmpty(listResponse.getList())) {
					mConductDataSource.addAll(listResponse.getList());
					mConductAdapter.update(mConductDataSource);
				}
			}
			break;
		case HTTP_REQUEST_CODE_REFRESH_COMPLETE: // 完成刷新
			if (response instanceof OrderListResponse) {
				OrderListResponse listResponse = (OrderListResponse) response;
				if (!Utils.isCollectionEmpty(listResponse.getList())) {
					mCompleteDataSource.clear();
					mCompleteDataSource.addAll(listResponse.getList());
					mCompleteAdapter.update(mCompleteDataSource);
				}
			} else {
				mCompleteDataSource.clear();
				mCompleteAdapter.update(mCompleteDataSource);
				mCompleteNoDataView.setVisibility(View.VISIBLE);
			}
			break;
		case HTTP_REQUEST_CODE_MORE_COMPLET: // 完成加载更多
			if (response instanceof OrderListResponse) {
				OrderListResponse listResponse = (OrderListResponse) response;
				if (!Utils.isCollectionEmpty(listResponse.getList())) {
					mCompleteDataSource.addAll(listResponse.getList());
					mCompleteAdapter.update(mCompleteDataSource);
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// On failure all spinners stop and the message is shown, while the loaded rows and data
		// lists stay as they were.
		mListRecent.onRefreshComplete();
		mListConduct.onRefreshComplete();
		mListComplete.onRefreshComplete();
		ToastUtil.show(this, msg);
	}
}
