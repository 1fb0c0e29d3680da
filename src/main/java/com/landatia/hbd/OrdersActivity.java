/*
 * Lists the user's orders for one shop type, read from the "shop_type" extra, in a list that
 * supports pull-to-refresh and loading more pages. Refresh and load requests go through OrderBiz,
 * each tagged with a request code, and onResponse switches on that code to either replace or
 * append to mDataSource before passing it to the adapter. Row buttons in OrdersActRecordAdapter
 * call back into the onPosition methods. These open detail, comment or waiter screens, or confirm
 * a cancel or delete through ShopBiz, whose results come back through the same onResponse.
 * Broadcasts and detail-screen results update single rows in place or trigger a fresh refresh.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landatia.hbd.adapter.OrdersActRecordAdapter;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnPositionClickListener2;
import com.landatia.hbd.listener.OnPositionClickListener3;
import com.landatia.hbd.listener.OnPositionClickListener4;
import com.landatia.hbd.listener.OnPositionClickListener5;
import com.landatia.hbd.listener.OnPositionClickListener6;
import com.landatia.hbd.model.OrderListResponse;
import com.landatia.hbd.model.OrderResponse;
import com.landatia.hbd.modul.takeout.activity.TakeoutDetailActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *         描述：我的订单
 *        实现：OnPositionClickListener
 */
public class OrdersActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		OnHttpListener, AdapterView.OnItemClickListener, OnPositionClickListener2,	OnPositionClickListener3, OnPositionClickListener4, AdapterView.OnItemLongClickListener,
		OnPositionClickListener5, OnPositionClickListener6 {

	private AutoListView mListView;

	private static final int START_PAGE = 1;

	/**
	 * Page number for the next load-more request; it is incremented just before each load, and
	 * only on the load path.
	 */
	private int mCurrentPage;

	private int mPageCount = Constants.PAGE_SIZE; // 每页加载数

	/**
	 * Backing list for the adapter, in the order received. A refresh replaces it, a load-more
	 * appends to it, and the id of its last element is the cursor for the next page.
	 */
	private List<OrderResponse> mDataSource = new ArrayList<OrderResponse>();

	private OrdersActRecordAdapter mOrdersActRecordAdapter;

	private OrderBiz mOrderBiz;

	private static final int REQUEST_CODE_DETAIL = 111;

	/**
	 * Tags passed to OrderBiz.addRequestCode so onResponse can tell a first-page replace from a
	 * next-page append. The literals 334, 444, 555 and 666 used with ShopBiz share the same
	 * switch, so they must not collide with these values.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1; // 刷新
	private static final int HTTP_REQUEST_CODE_MORE = 2; // 加载更多

	private TextView mTitleBtn;

	/**
	 * Read from the "shop_type" extra; it stays 0 when the extra is absent, which keeps the
	 * default title and sends item taps to OrderDetailActivity.
	 */
	private int shopType;

	private View mNotExistView;

	private TextView mNotExistsTv;
	
	private PayBillBiz mPaybillBiz;

	private ShopBiz mShopBiz;
	
	/**
	 * Rows picked for a long-press, cancel or delete are kept in fields because the confirm-dialog
	 * callbacks run later. A newer tap overwrites the field before an older dialog is confirmed.
	 */
	private OrderResponse order2;
	private OrderResponse orderResponse3;
	private OrderResponse orderResponse4;
	private OrderResponse orderResponse5;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.orders_act);
	}

	@Override
	protected void findView() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
		if (mBundle.containsKey("shop_type")) {
			shopType = mBundle.getInt("shop_type");
		}}
		mTitleBtn = (TextView) findViewById(R.id.tvTitle);
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
		mListView = (AutoListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mOrdersActRecordAdapter = new OrdersActRecordAdapter(this);
		// The comment button uses the anonymous listener defined further down, while the other row
		// buttons call back into this activity's onPosition2 to onPosition6.
		mOrdersActRecordAdapter.setClickListener(positionClickListener);
		mOrdersActRecordAdapter.setClickListener2(this);
		mOrdersActRecordAdapter.setClickListener3(this);
		mOrdersActRecordAdapter.setClickListener4(this);
		mOrdersActRecordAdapter.setClickListener5(this);
		mOrdersActRecordAdapter.setClickListener6(this);
		mListView.setAdapter(mOrdersActRecordAdapter);
	}

	@Override
	protected void initialize() {
		// ShopBiz is created only once and carries the cancel and delete requests; its responses
		// come back to onResponse just like the order-list responses.
		if (mShopBiz == null) {
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);
		}
		// Cases 1, 3 and 6 set both the title and the adapter's shop type; any other value leaves
		// the adapter's shop type unset.
		switch (shopType) {
		case 1:
			mTitleBtn.setText(R.string.order_take_out);
			mOrdersActRecordAdapter.setShopType(shopType);
			break;
		case 3:
			mTitleBtn.setText(R.string.order_go_shop);
			mOrdersActRecordAdapter.setShopType(shopType);
			break;
		case 6:
			mTitleBtn.setText(R.string.destine_order);
			mOrdersActRecordAdapter.setShopType(shopType);
			break;

		default:
			break;
		}
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);
		//注销广播
		mOrderBiz.unReceiverBroadcast();
		// The dialog is dismissed in onResponse or onFailure, whichever the first refresh ends in.
		showLoadingProgressDialog();
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds OrderBiz when it is still null, so the refresh below does not run on a null
		// biz.
		if (mOrderBiz == null) {
			mOrderBiz = new OrderBiz(this);
			mOrderBiz.setHttpListener(this);
		}
		onRefresh();
	}

	/**
	 * ************** OnRefreshListener start *******************
	 */

	@Override
	public void onRefresh() {
		// Hides the empty view first; it reappears only if the response holds no rows or is not an
		// order list. The first page is requested with START_PAGE and a last-id of 0.
		mNotExistView.setVisibility(View.GONE);
		mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mOrderBiz.getOrderList(shopType, START_PAGE, 0);
	}

	/**
	 * ************** OnRefreshListener end *******************
	 */

	/**
	 * ************** OnLoadListener start *******************
	 */
	@Override
	public void onLoad() {
		// With nothing loaded there is no last id to page from, so the load indicator is simply
		// closed. Example: with 20 rows loaded, the request sends the incremented mCurrentPage and
		// the id of row 20.
		if (mDataSource.size() != 0) {
			mOrderBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mCurrentPage++;
			mOrderBiz.getOrderList(shopType, mCurrentPage, 
					mDataSource.get(mDataSource.size() - 1).getId());
		} else {
			mListView.onLoadComplete();
		}
	}

	/**
	 * ************** OnLoadListener end *******************
	 */
	
	private void clearDistanceAdapter() {
		// Empties the list and shows the no-orders message; used when a refresh returns no rows or
		// a response that is not an order list.
		mDataSource.clear();
		mOrdersActRecordAdapter.update(mDataSource);
		mNotExistsTv.setText(R.string.no_orders);
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response first ends the refresh indicator and hides the empty view; the refresh
		// branch may show the empty view again.
		dismissProgressDialog();
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof OrderListResponse) {
				OrderListResponse orderListResponse = (OrderListResponse) response;
				if (!Utils.isCollectionEmpty(orderListResponse.getList())) {
					// A refresh replaces the whole list; without the clear, a pull-to-refresh
					// would append duplicate rows.
					mDataSource.clear();
					mDataSource.addAll(orderListResponse.getList());
					mOrdersActRecordAdapter.update(mDataSource);
				} else {
					clearDistanceAdapter();
				}
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (response instanceof OrderListResponse) {
				OrderListResponse orderListResponse = (OrderListResponse) response;
				if (!Utils.isCollectionEmpty(orderListResponse.getList())) {
					// Load-more appends; an empty page keeps the current rows and only shows a
					// toast.
					mDataSource.addAll(orderListResponse.getList());
					mOrdersActRecordAdapter.update(mDataSource);
				} else {
					ToastUtil.show(this,R.string.not_loadMore);
				}
			} else {
				mListView.setResultSize(0);
			}
			break;
		// The ShopBiz codes act only on a Boolean true; false or any other type leaves the list
		// unchanged and shows no message. A true result reloads the first page so the cancelled or
		// deleted order's new state is fetched.
		case 334://退出订单
			if (response instanceof Boolean) {
			if ((Boolean) response) {
				ToastUtil.show(OrdersActivity.this, "订单取消成功");
				onRefresh();
				}
			}
			break;
		case 444://订单删除
			if (response instanceof Boolean) {
			if ((Boolean) response) {//true代表成功,false代表失败
				ToastUtil.show(OrdersActivity.this, "订单删除成功");
				onRefresh();
				}
			}
			break;
		case 555:
			if (response instanceof Boolean) {
			if ((Boolean) response) {//true代表成功,false代表失败
				ToastUtil.show(OrdersActivity.this, "订单删除成功");
				onRefresh();
			}}
			break;
		case 666://长按订单的删除
			if (response instanceof Boolean) {
			if ((Boolean) response) {//true代表成功,false代表失败
				ToastUtil.show(OrdersActivity.this, "订单删除成功");
				onRefresh();
			}}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Closes both the refresh and the load-more indicators, since the failed request could be
		// either; rows already shown are kept.
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
		dismissProgressDialog();
		ToastUtil.show(this, msg);
	}

	int mCurrItem = -1;
	@Override
	public void onItemClick(AdapterView<?> mListView, View view, int position,
			long id) {
		// The list position is one ahead of the mDataSource index here, so tapping position 3
		// records index 2, which the 704 and 801 broadcast cases later patch.
		mCurrItem = position - 1;
		OrderResponse order = (OrderResponse) mListView
				.getItemAtPosition(position);
		Class<?> toClazz = null;
		if (order != null) {
			Bundle bundle = new Bundle();
			bundle.putString("data", order.getOrder_id());
			bundle.putString("shop_id",String.valueOf(order.getShop_id()));
			bundle.putInt("source", shopType);
			// The detail screen is chosen by shopType rather than by the order itself; the
			// "isNotice" flag is added only when knownstate is 1.
			switch (shopType) {
			case 1:
				toClazz = TakeoutDetailActivity.class;
				break;
			case 3:
				toClazz = ToShopFirstAfterDetailActivity.class;
				break;
			case 6:
				toClazz = DestineOrderDetailActivity.class;
				break;
			default:
				toClazz = OrderDetailActivity.class;
				break;
			}
			if (order.getKnownstate() == 1) {
				bundle.putBoolean("isNotice", true);
			}
			Intent intent = new Intent(this, toClazz);
			intent.putExtras(bundle);
			// Started for a result so a RESULT_OK from the detail screen reaches onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}
	
	@Override
	protected void onReceiveBroadcast(int what) {
		super.onReceiveBroadcast(what);
		switch (what) {
		case 704:
			// Broadcast 704 clears the unread mark on the last tapped row. The bounds check skips
			// this when no row was tapped or the list has since shrunk.
			if (mCurrItem != -1 && mCurrItem < mDataSource.size()) {
				mDataSource.get(mCurrItem).setKnownstate(0);
				mOrdersActRecordAdapter.update(mDataSource);
			}
			break;
		case 801:
			if (mCurrItem != -1 && mCurrItem < mDataSource.size()) {
			// Broadcast 801 sets the last tapped row's state to 5 locally, under the same bounds
			// check.
			mDataSource.get(mCurrItem).setState(5);
			mOrdersActRecordAdapter.update(mDataSource);
			}
		case 802:
			onRefresh();
			break;
		case 804:
			onRefresh();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, marks as commented the order last opened from the comment button, using
		// the orderResponse field set in positionClickListener, then redraws the list.
		if (REQUEST_CODE_DETAIL == requestCode) {
			if (RESULT_OK == resultCode) {
				orderResponse.setIs_comment(1);
				mOrdersActRecordAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPosition2(int position) {
		// Routes like onItemClick but uses the adapter position directly, without the minus-one
		// shift. It leaves mCurrItem unchanged, so broadcasts 704 and 801 do not patch this row.
		OrderResponse orderResponse = (OrderResponse) mOrdersActRecordAdapter.getmDataSource().get(position);
		Class<?> toClazz = null;
		if (orderResponse != null) {
			Bundle bundle = new Bundle();
			bundle.putString("data", orderResponse.getOrder_id());
			bundle.putString("shop_id",String.valueOf(orderResponse.getShop_id()));
			bundle.putInt("source", shopType);
			switch (shopType) {
			case 1:
				toClazz = TakeoutDetailActivity.class;
				break;
			case 3:
				toClazz = ToShopFirstAfterDetailActivity.class;
				break;
			case 6:
				toClazz = DestineOrderDetailActivity.class;
				break;
			default:
				toClazz = OrderDetailActivity.class;
				break;
			}
			if (orderResponse.getKnownstate() == 1) {
				bundle.putBoolean("isNotice", true);
			}
			Intent intent = new Intent(this, toClazz);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}

	@Override
	public void onPosition3(int position) {
		orderResponse3 = ((OrderResponse) mOrdersActRecordAdapter.getmDataSource().get(position));
		// The cancel request is sent only after the user confirms; code 334 sends the result to
		// the cancel branch of onResponse. The shop id is sent as a string.
		DialogUtils.showDialog(this, R.string.exit_order, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mShopBiz.addRequestCode(334);
				mShopBiz.getUpdateOrder(orderResponse3.getOrder_id(),orderResponse3.getShop_id()+"");
			}
		}, null);
	}
//确认删除事件


	@Override
	public void onPosition4(int position) {
		orderResponse4 = ((OrderResponse) mOrdersActRecordAdapter.getmDataSource().get(position));
		DialogUtils.showDialog(this, "是否确定删除此订单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Code 444 sends the result to the delete branch of onResponse; the dialog's
				// second listener is null, so dismissing it sends nothing.
				mShopBiz.addRequestCode(444);//order删除
				mShopBiz.deleteMyOrder(orderResponse4.getOrder_id());
			}
		}, null);
	}



	
	
	/**
	 * Holds the order chosen for commenting so onActivityResult can mark it once
	 * AddCommentActivity returns RESULT_OK.
	 */
	OrderResponse orderResponse;
	OnPositionClickListener positionClickListener = new OnPositionClickListener() {

		@Override
		public void onPosition(int position) {
			orderResponse = (OrderResponse) mOrdersActRecordAdapter.getmDataSource().get(position);
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", orderResponse.getOrder_id());
			Intent intent = new Intent(OrdersActivity.this,
					AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> mListView, View view, int position, long id) {
		//处理长按事件
		order2 = (OrderResponse) mListView.getItemAtPosition(position);
		// Only orders in state 5 can be deleted by long press, and not while refund_state equals
		// the in-progress text. Returning true consumes the press; returning false leaves it
		// unconsumed.
		if(order2.getState()==5){
			if (order2.getRefund_state()!=null && order2.getRefund_state().equals("退款中")) {
			}else {
				DialogUtils.showDialog(OrdersActivity.this, "是否确定删除此订单", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShopBiz.addRequestCode(666);
						mShopBiz.deleteMyOrder(order2.getOrder_id());//order删除
					}
				}, null);
				return true;
			}
		}
		return false;
	}

	//呼叫服务员
	@Override
	public void onPosition6(int position) {
		// Passes shop_id as an int here, unlike the string shop_id sent to the detail screens.
		OrderResponse orderResponse6 = (OrderResponse) mOrdersActRecordAdapter.getmDataSource().get(position);
		Bundle bundle = new Bundle();
		bundle.putInt("shop_id", orderResponse6.getShop_id());
		bundle.putString("order_id", orderResponse6.getOrder_id());
		Intent intent = new Intent(OrdersActivity.this,CallingWaiterActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	//申请结账
	@Override
	public void onPosition5(int position) {
		// Opens the same CallingWaiterActivity with the same extras as onPosition6.
		OrderResponse orderResponse5 = (OrderResponse) mOrdersActRecordAdapter.getmDataSource().get(position);
		Bundle bundle = new Bundle();
		bundle.putInt("shop_id", orderResponse5.getShop_id());
		bundle.putString("order_id", orderResponse5.getOrder_id());
		Intent intent = new Intent(OrdersActivity.this,CallingWaiterActivity.class);//同样界面
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
