/*
 * Shows the user's pay-bill orders as a paged list and lets them open, comment on, cancel or
 * delete an order. A refresh resets the page counter and asks PayBillBiz for page one, and a
 * load-more asks for the next page. Both answers return through onResponse, which replaces or
 * appends rows depending on the request code. Cancel and delete requests go through ShopBiz to the
 * same listener, and a success reloads the list from page one. Tap, dialog and activity-result
 * callbacks share the order the user last touched through fields, so each field must be set before
 * the callback that reads it runs.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landatia.hbd.adapter.PaybillRecordAdapter;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnPositionClickListener2;
import com.landatia.hbd.listener.OnPositionClickListener3;
import com.landatia.hbd.listener.OnPositionClickListener4;
import com.landatia.hbd.model.PayBillOrder;
import com.landatia.hbd.model.PayBillOrderList;
import com.landatia.hbd.modul.paybill.PayBillWaitDetailActivity;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PayBillRecordsActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener,
		OnHttpListener, AdapterView.OnItemClickListener,OnPositionClickListener2,OnPositionClickListener3,OnPositionClickListener4
		,AdapterView.OnItemLongClickListener{

	/**
	 * Page number that onRefresh resets mCurrentPage to.
	 */
	private static final int START_PAGE = 1;
	/**
	 * Request code telling onResponse to replace the whole list rather than append to it.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;
	private static final int HTTP_REQUEST_CODE_MORE = 2;

	private PayBillBiz mPaybillBiz;
	private PaybillRecordAdapter mBillRecordAdapter;
	private AutoListView mListView;
	/**
	 * Page last requested. onRefresh sets it to 1 and onLoad increments it before asking, so the
	 * first load-more after a refresh requests page 2.
	 */
	private int mCurrentPage;
	private View mNotExistView;
	private TextView mNotExistsTv;
	/**
	 * Page size sent with every list request.
	 */
	private int mPageCount = Constants.PAGE_SIZE;
	/**
	 * Rows currently shown. The activity owns this list and hands it to the adapter through update
	 * after each change.
	 */
	private List<PayBillOrder> mDataSource = new ArrayList<PayBillOrder>();

	@Override
	protected void onCreate(Bundle bundle, String intentName) {
		setContentView(R.layout.paybill_records);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
		mListView = (AutoListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mBillRecordAdapter = new PaybillRecordAdapter(this);
		// The comment action goes to positionClickListener. The other three row actions come back
		// to this activity's onPosition2, onPosition3 and onPosition4.
		mBillRecordAdapter.setClickListener(positionClickListener);
		mBillRecordAdapter.setClickListener2(this);
		mBillRecordAdapter.setClickListener3(this);
		mBillRecordAdapter.setClickListener4(this);
		mListView.setAdapter(mBillRecordAdapter);
	}

	/**
	 * Sends the cancel and delete requests. It is created only once, and its results come back to
	 * this activity's onResponse.
	 */
	private ShopBiz mShopBiz;
	@Override
	protected void initialize() {
		if(mShopBiz==null){
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);
		}
		mPaybillBiz = new PayBillBiz(this);
		mPaybillBiz.setHttpListener(this);
		mPaybillBiz.unReceiverBroadcast();
		// The dialog is closed again in onResponse or onFailure.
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
		if(mPaybillBiz==null){
			mPaybillBiz = new PayBillBiz(this);
			mPaybillBiz.setHttpListener(this);
		}
		onRefresh();
	}

	/**
	 * Opens AddCommentActivity for the tapped row with request code 111. The order is kept in
	 * payBillOrder so onActivityResult can mark that same object as commented.
	 */
	OnPositionClickListener positionClickListener = new OnPositionClickListener() {
		
		@Override
		public void onPosition(int position) {
			payBillOrder= (PayBillOrder) mBillRecordAdapter.getmDataSource().get(position);
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", payBillOrder.getOrder_id());
			Intent intent;
			intent = new Intent(PayBillRecordsActivity.this, AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);
		}
	};
	/**
	 * The order last touched by the comment, detail or cancel actions. It is shared between those
	 * callbacks and the dialog click handler.
	 */
	PayBillOrder payBillOrder;
	/**
	 * 清除内存数据
	 */
	private void clearDistanceAdapter() {
		// Empties the list and shows the empty view with the no-orders text. Used when a refresh
		// returns an empty list or a result that is not a PayBillOrderList.
		mDataSource.clear();
		mBillRecordAdapter.update(mDataSource);
		mNotExistsTv.setText(R.string.no_paybill_orders);
		mNotExistView.setVisibility(View.VISIBLE);
	}

	/**
	 * HTTP请求响应
	 */
	@Override
	public void onResponse(Object result, int requestCode) {
		// Every response ends the spinner and the pull header and hides the empty view before a
		// branch may show it again.
		dismissProgressDialog();
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (result instanceof PayBillOrderList) {
				PayBillOrderList orderListResponse = (PayBillOrderList) result;
				if (Utils.isCollectionEmpty(orderListResponse.getList())) {
					clearDistanceAdapter();
				} else {
					// A refresh replaces the whole list with page one.
					mDataSource.clear();
					mDataSource.addAll(orderListResponse.getList());
					mBillRecordAdapter.update(mDataSource);// 渲染ui
				}
			} else {
				clearDistanceAdapter();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			if (result instanceof PayBillOrderList) {
				PayBillOrderList orderListResponse = (PayBillOrderList) result;
				if (Utils.isCollectionEmpty(orderListResponse.getList())) {
					ToastUtil.show(this, R.string.not_loadMore);
				} else {
					// A load-more appends the new page after the rows already shown.
					mDataSource.addAll(orderListResponse.getList());
					mBillRecordAdapter.update(mDataSource);
				}
			} else {
				mListView.setResultSize(0);
			}
			break;
		// 334 tags the cancel request from onPosition3. Only a Boolean true shows a toast and
		// reloads; false or any other result is ignored.
		case 334:
			if(result instanceof Boolean){
				boolean boo = (Boolean) result;
				if(boo){
					ToastUtil.show(this, "取消成功");
					onRefresh();
				}
			}
			
			break;
		// 444 tags the delete started from a row button, and 666 tags the one started by a long
		// press. Both reload on success.
		case 444:
			if(result instanceof Boolean){
				boolean boo = (Boolean) result;
				if(boo){
					ToastUtil.show(this, "订单删除成功");
					onRefresh();
				}
			}
			break;
		case 666:
			if(result instanceof Boolean){
				boolean boo = (Boolean) result;
				if(boo){
					ToastUtil.show(this, "订单删除成功");
					onRefresh();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailure(String failStr, int statusCode, int requestCode) {
		// Ends both the refresh and the load-more states, since either request may be the one that
		// failed.
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
		dismissProgressDialog();
		ToastUtil.show(this, failStr);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the position minus one, so tapping list position 3 stores 2. The 704 broadcast
		// later uses it as an index into mDataSource.
		mCurrItem = position-1;
		PayBillOrder bean = (PayBillOrder) parent.getItemAtPosition(position);
		if (bean != null) {
			Bundle bundle = new Bundle();
			bundle.putString("data", bean.getOrder_id());
			// A knownstate of 1 adds the isNotice flag to the detail screen's extras.
			if(bean.getKnownstate()==1){
				bundle.putBoolean("isNotice", true);
			}
			startIntent(PayBillWaitDetailActivity.class, bundle);
		}
		
	}
	
	//记录刚点击过的，因为从通知中心回来可能会发生
	int mCurrItem = -1;
	@Override
	protected void onReceiveBroadcast(int action) {
		super.onReceiveBroadcast(action);
		switch (action) {
		// 803 reloads the list from page one.
		case 803:
			//更新订单列表
			onRefresh();
			
			break;
		case 704:
			// Skips the unset value -1 and any index past the current list. Otherwise it clears
			// the stored row's knownstate and redraws.
			if(mCurrItem!=-1&&mCurrItem < mDataSource.size()){
				mDataSource.get(mCurrItem).setKnownstate(0);
				mBillRecordAdapter.update(mDataSource);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only when the comment screen started with code 111 returns RESULT_OK. It changes
		// the kept order object in place, so notifyDataSetChanged is enough to redraw.
		if(requestCode == 111&&resultCode==RESULT_OK){
			payBillOrder.setIs_comment(1);
			mBillRecordAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onPosition2(int position) {
		// Opens the same detail screen as onItemClick, but indexes the adapter's data directly and
		// leaves mCurrItem unchanged.
		PayBillOrder bean = (PayBillOrder) mBillRecordAdapter.getmDataSource().get(position);
		payBillOrder = bean;
		if (bean != null) {
			Bundle bundle = new Bundle();
			bundle.putString("data", bean.getOrder_id());
			if(bean.getKnownstate()==1){
				bundle.putBoolean("isNotice", true);
			}
			startIntent(PayBillWaitDetailActivity.class, bundle);
		}
		
	}
	
	@Override
	public void onPosition3(int position) {
		payBillOrder = (PayBillOrder) mBillRecordAdapter.getmDataSource().get(position);
		// Confirming sends the cancel request. The shop id is turned into a string by
		// concatenation, for example 42 becomes "42".
		DialogUtils.showDialog(this, R.string.exit_order, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// The order is read from the shared payBillOrder field when the user confirms, not
			// when the dialog opened.
			mShopBiz.addRequestCode(334);
			mShopBiz.getUpdateOrder(payBillOrder.getOrder_id(), payBillOrder.getShop_id()+"");
			}
		}, null);
		
	}

	/**
	 * Its own field, so the comment, detail and cancel actions do not overwrite the order chosen
	 * for deletion.
	 */
	private PayBillOrder payBillOrder4;
	@Override
	public void onPosition4(int position) {
		payBillOrder4 = (PayBillOrder) mBillRecordAdapter.getmDataSource().get(position);
		DialogUtils.showDialog(this, "是否确定删除此订单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mShopBiz.addRequestCode(444);
				mShopBiz.deleteMyOrder(payBillOrder4.getOrder_id());
				
			}
		}, null);
	}

	@Override
	public void onLoad() {
		// Asks for more only when rows are already shown. Otherwise it just ends the load state so
		// the footer stops.
		if (mDataSource.size() != 0) {//加载更多
			mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mCurrentPage++;
			mPaybillBiz.getPayBillRecords(mCurrentPage, mPageCount);
		} else {
			mListView.onLoadComplete();
		}
		
	}

	@Override
	public void onRefresh() {
		mNotExistView.setVisibility(View.GONE);
		mCurrentPage = START_PAGE;// 设置成第一页
		mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		// Page 1 is passed as a literal, matching START_PAGE.
		mPaybillBiz.getPayBillRecords(1,mPageCount);
	}

	private PayBillOrder payBillOrder5;
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		payBillOrder5 = (PayBillOrder) parent.getItemAtPosition(position);
		// Only orders whose state is 5 get the delete dialog on a long press.
		if(payBillOrder5 != null && payBillOrder5.getState()==5){
			DialogUtils.showDialog(this, "是否确定删除此订单", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mShopBiz.addRequestCode(666);
					mShopBiz.deleteMyOrder(payBillOrder5.getOrder_id());
				}
			}, null);	
		}
		// Returns true only when the dialog was offered, which consumes the long press so Android
		// does not also deliver a normal item click.
		return payBillOrder5 != null && payBillOrder5.getState()==5;
	}

}
