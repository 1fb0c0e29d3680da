/*
 * Shows one order's details and lets the user phone the shop, open a route to it, see the order's
 * progress schedule, and cancel the order while it is in state 1 or 2. Every request goes through
 * one DestineBiz whose listener is this activity. onResponse tells the replies apart by type: a
 * DestineOrderDetail fills the views, a Boolean reports the cancel result, and an
 * OrderMetaListResp feeds the schedule dialog. Both the launch intent and any later intent pass
 * through load, which stores shop_id and order_id for the later cancel and schedule calls.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.biz.DestineBiz;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.model.DestineOrderDetail;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.hbd.model.OrderMetaListResp;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * 时租房订单详情：extras "shop_id"、"data"（订单号），"isNotice" 为 true 时显示订单进度
 */
public class HourlyOrderDetailActivity extends BaseActivity implements
		OnHttpListener, View.OnClickListener {

	private DestineBiz mDestineBiz;
	private TextView mShopNameTv, mAddressTv, mOrderTypeTv, mCarTv,
			mScheduledTimeTv, mUserNameTv, mDateTv, mOrderNumTv, mPhoneTv;
	/**
	 * Comes from getMobile, not from the number shown in mPhoneTv. It stays null until the detail
	 * arrives, and the dial button checks for that.
	 */
	private String phone;
	private Button mSaveBtn;
	/**
	 * Holds the last loaded detail. It is null until the first reply, so tapping the address
	 * before then does nothing.
	 */
	private DestineOrderDetail mResponse;
	private ImageView mShopIv;
	/**
	 * Created on the first non-empty schedule reply and reused for later ones.
	 */
	private OrderScheduleCommon mScheduleCommon;
	private String shop_id, order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.hourly_order_detail);
	}

	@Override
	protected void findView() {
		mShopIv = (ImageView) findViewById(R.id.photo_iv);
		mShopNameTv = (TextView) findViewById(R.id.shopName_tv);
		mDateTv = (TextView) findViewById(R.id.date_tv);
		mOrderTypeTv = (TextView) findViewById(R.id.orderType_tv);
		mAddressTv = (TextView) findViewById(R.id.shopAddress_tv);
		mCarTv = (TextView) findViewById(R.id.scheduled_car_tv);
		mScheduledTimeTv = (TextView) findViewById(R.id.scheduled_time_tv);
		mOrderNumTv = (TextView) findViewById(R.id.orderNumber_tv);
		mUserNameTv = (TextView) findViewById(R.id.userName_tv);
		mPhoneTv = (TextView) findViewById(R.id.contact_phone_tv);
		mSaveBtn = (Button) findViewById(R.id.btnSave);
		mSaveBtn.setOnClickListener(this);
		mAddressTv.setOnClickListener(this);
		findViewById(R.id.phone_ib).setOnClickListener(this);
		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mDestineBiz = new DestineBiz(this);
		mDestineBiz.setHttpListener(this);
		load(getIntent().getExtras(), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent always asks for the schedule as well, whatever its isNotice extra says, and
		// load replaces the stored ids.
		load(intent.getExtras(), true);
	}

	private void load(Bundle bundle, boolean showMeta) {
		// Without an order number there is nothing to fetch, so the page closes. On a new intent
		// this also closes the page that is already showing.
		if (bundle == null || TextUtils.isEmpty(bundle.getString("data"))) {
			finish();
			return;
		}
		shop_id = bundle.getString("shop_id");
		order_id = bundle.getString("data");
		mDestineBiz.getOrderDetail(shop_id, order_id);
		// showMeta is true for every new intent. For the launch intent, the isNotice extra
		// decides.
		if (showMeta || bundle.getBoolean("isNotice", false)) {
			mDestineBiz.getOrderMeta(order_id);// 从通知栏跳转过来，显示日程
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// The button is re-enabled on every reply, because the cancel confirmation disables it.
		mSaveBtn.setEnabled(true);
		if (response instanceof DestineOrderDetail) {
			mResponse = (DestineOrderDetail) response;
			mOrderNumTv.setText(mResponse.getOrder_id());
			mUserNameTv.setText(mResponse.getBook_name());
			mShopNameTv.setText(mResponse.getName());
			mDateTv.setText(mResponse.getCreate_time());
			mScheduledTimeTv.setText(mResponse.getBook_time());
			mAddressTv.setText(mResponse.getAddress());
			mCarTv.setText(mResponse.getOrder_extension());
			mPhoneTv.setText(mResponse.getPhone());
			phone = mResponse.getMobile();
			mOrderTypeTv.setText(mResponse.getOrderTypeName(this));
			// Cancel is offered only for states 1 and 2. Any other state, for example 3, hides the
			// button.
			mSaveBtn.setVisibility(mResponse.getState() == 1 || mResponse.getState() == 2
					? View.VISIBLE : View.GONE);
			// The server gives a relative logo path, which is appended to a fixed host prefix.
			ImageLoader.getInstance().displayImage("http://www.images.example" + mResponse.getLogo(), mShopIv);
		} else if (response instanceof Boolean) {
			// A false result changes nothing. On true, the canceled state is shown locally without
			// reloading, and RESULT_OK is set for whichever screen started this one for a result.
			if ((Boolean) response) {
				ToastUtil.show(this, R.string.success_cancel_order);
				mSaveBtn.setVisibility(View.GONE);
				mOrderTypeTv.setText(R.string.order_canceled);
				setResult(RESULT_OK);
			}
		} else if (response instanceof OrderMetaListResp) {
			OrderMetaListResp resp = (OrderMetaListResp) response;
			// An empty or missing list opens no dialog and sends no broadcast.
			if (!Utils.isCollectionEmpty(resp.getList())) {
				if (mScheduleCommon == null) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon.setShopType(8);
				}
				// The dialog is shown first and then filled with the new entries, and broadcast
				// 704 follows.
				mScheduleCommon.showDialog();
				mScheduleCommon.update(resp.getList());
				sendBroadcast(704);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Any failed request (detail, schedule or cancel) re-enables the cancel button and shows
		// the server message.
		mSaveBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderSchedule_ib:
			mDestineBiz.getOrderMeta(order_id);
			break;
		case R.id.phone_ib:
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(this, R.string.shop_no_phone);
			} else {
				SystemIntentUtil.gotoDailUI(this, phone);
			}
			break;
		case R.id.btnSave:
			DialogUtils.showDialog(this, R.string.message_cancel_reserve,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button stays disabled until a reply or failure arrives, so
							// repeated taps cannot send a second cancel.
							mSaveBtn.setEnabled(false);
							mDestineBiz.cancelOrder(shop_id, order_id);
						}
					}, null);
			break;
		case R.id.shopAddress_tv:
			if (mResponse != null) {
				// Only the loaded detail's address, name and coordinates are copied into the
				// DestineShopInfo passed to the route page as "data".
				DestineShopInfo data = new DestineShopInfo();
				data.setAddress(mResponse.getAddress());
				data.setName(mResponse.getName());
				data.setLongitude(mResponse.getLongitude());
				data.setLatitude(mResponse.getLatitude());
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("data", data);
				startIntent(DestineRouteActivity.class, mBundle);
			}
			break;
		}
	}
}
