/*
 * Shows one golf reservation and lets the user call the shop, open a route, view the order
 * schedule or cancel. Shop id and order id come from the launching Intent, or from a new Intent
 * when the activity is reused. Every request goes through DestineBiz, and onResponse picks its
 * branch by response type. A DestineOrderDetail fills the views, a Boolean reports the cancel
 * result and an OrderMetaListResp opens the schedule dialog. The schedule is also fetched on
 * launch when "isNotice" is set and always on a new Intent.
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

public class GolfOrderDetailActivity extends BaseActivity implements
		OnHttpListener, View.OnClickListener {

	/**
	 * Created in initialize or onNewIntent; the click handlers call it without a null check.
	 */
	private DestineBiz mDestineBiz;
	private TextView mShopNameTv, mAddressTv, mOrderTypeTv, mScheduledVenueTv,
			mScheduledTimeTv, mUserNameTv, mDateTv, mOrderTimeTv,
			mOrderNumTv, mPhoneTv;
	/**
	 * Dialled number taken from getMobile, while the phone text view shows getPhone.
	 */
	private String phone;
	private Button mSaveBtn;
	/**
	 * Stays null until the detail arrives, so the address tap does nothing before then.
	 */
	private DestineOrderDetail mResponse;
	private ImageView mShopIv;
	private OrderScheduleCommon mScheduleCommon;
	/**
	 * Kept for the later cancel and schedule requests.
	 */
	private String shop_id, order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState, String namespace) {
		setContentView(R.layout.golf_order_detail);
	}

	@Override
	protected void findView() {
		mShopIv = (ImageView) findViewById(R.id.photo_iv);
		mShopNameTv = (TextView) findViewById(R.id.shopName_tv);
		mDateTv = (TextView) findViewById(R.id.date_tv);
		mOrderTypeTv = (TextView) findViewById(R.id.orderType_tv);
		mAddressTv = (TextView) findViewById(R.id.shopAddress_tv);
		mScheduledVenueTv = (TextView) findViewById(R.id.scheduled_venue_tv);
		mScheduledTimeTv = (TextView) findViewById(R.id.scheduled_time_tv);
		mOrderTimeTv = (TextView) findViewById(R.id.orderTime_tv);
		mOrderNumTv = (TextView) findViewById(R.id.orderNumber_tv);
		mUserNameTv = (TextView) findViewById(R.id.userName_tv);
		mPhoneTv = (TextView) findViewById(R.id.contact_phone_tv);
		mSaveBtn = (Button) findViewById(R.id.btnSave);
		findViewById(R.id.phone_ib).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.shopAddress_tv).setOnClickListener(this);
		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		Bundle mBundle = getIntent().getExtras();
		// Both "shop_id" and "data" extras are required; otherwise the screen closes at once.
		if (mBundle != null
				&& mBundle
						.containsKey("shop_id")
				&& mBundle
						.containsKey("data")) {
			mDestineBiz = new DestineBiz(this);
			mDestineBiz.setHttpListener(this);
			shop_id = mBundle
					.getString("shop_id");
			// The "data" extra carries the order id as a string.
			order_id = mBundle.getString("data");
			mDestineBiz.getOrderDetail(shop_id, order_id);
			boolean isNotice = mBundle.getBoolean(
					"isNotice", false);
			if (isNotice) {
				mDestineBiz.getOrderMeta(order_id);
			}// 需要从通知栏跳转过来，显示日程
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A new Intent can arrive before initialize has built the biz object, so it is created
			// here when missing.
			if (mDestineBiz == null) {
				mDestineBiz = new DestineBiz(this);
				mDestineBiz.setHttpListener(this);
			}
			order_id = bundle.getString("data");
			shop_id = bundle.getString("shop_id");
			// An empty order id closes the screen; a null shop id is still passed on.
			if (TextUtils.isEmpty(order_id)) {
				finish();
			} else {
				mDestineBiz.getOrderDetail(shop_id, order_id);
				mDestineBiz.getOrderMeta(order_id);
			}
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Re-enables the cancel button that the confirm dialog disabled, for whatever response
		// arrives.
		mSaveBtn.setEnabled(true);
		if (response instanceof DestineOrderDetail) {
			mResponse = (DestineOrderDetail) response;
			mOrderNumTv.setText(mResponse.getOrder_id());
			mUserNameTv.setText(mResponse.getBook_name());
			mOrderTimeTv.setText(mResponse.getBook_time());
			mShopNameTv.setText(mResponse.getName());
			mDateTv.setText(mResponse.getCreate_time());
			mScheduledTimeTv.setText(mResponse.getCreate_time());
			mAddressTv.setText(mResponse.getAddress());
			mScheduledVenueTv.setText(mResponse.getOrder_extension());
			phone = mResponse.getMobile();
			mPhoneTv.setText(mResponse.getPhone());
			String typeName = mResponse.getOrderTypeName(this);
			mOrderTypeTv.setText(typeName);
			// The cancel button is hidden first and shown again only for state 1.
			mSaveBtn.setVisibility(View.GONE);
			if (mResponse.getState() == 1 || mResponse.getState() == 1) {
				mSaveBtn.setVisibility(View.VISIBLE);
			}
			// The logo value is appended to a fixed image base URL.
			ImageLoader.getInstance().displayImage("http://www.images.example" + mResponse.getLogo(), mShopIv);
		} else if (response instanceof Boolean) {
			// A false cancel result changes nothing on screen.
			if ((Boolean) response) {
				ToastUtil.show(this, com.landatia.hbd.R.string.
						success_cancel_order);
				mSaveBtn.setVisibility(View.GONE);
				mOrderTypeTv.setText(com.landatia.hbd.R.string.
						order_canceled);
			}
		} else if (response instanceof OrderMetaListResp) {
			OrderMetaListResp resp = (OrderMetaListResp) response;
			if (!Utils.isCollectionEmpty(resp.getList())) {
				// The schedule helper is built once with shop type 8 and reused on later
				// responses.
				if (mScheduleCommon == null) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon
							.setShopType(8);
				}
				mScheduleCommon.showDialog();
				mScheduleCommon.update(resp.getList());
				// Broadcast 704 is sent only when a non-empty schedule was shown.
				sendBroadcast(704);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Re-enabling after a failure lets the user retry the cancel.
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
			// Without a mobile number, for example before the detail loads, a toast is shown
			// instead of the dialer.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(this, R.string.shop_no_phone);
				return;
			}
			SystemIntentUtil.gotoDailUI(this, phone);
			break;
		case R.id.btnSave:
			DialogUtils.showDialog(this,
					R.string.message_cancel_reserve,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Disabled until onResponse or onFailure so repeated taps cannot send
							// duplicate cancel requests.
							mSaveBtn.setEnabled(false);
							mDestineBiz.cancelOrder(shop_id, order_id);
						}
					}, null);
			break;
		case R.id.shopAddress_tv:
			// The route screen needs the loaded coordinates, so the tap is ignored until the
			// detail has arrived.
			if (mResponse != null) {
				DestineShopInfo data = new DestineShopInfo();
				data.setAddress(mResponse.getAddress());
				data.setName(mResponse.getName());
				data.setLongitude(mResponse.getLongitude());
				data.setLatitude(mResponse.getLatitude());
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(
						"data", data);
				startIntent(GolfRouteActivity.class, mBundle);
			}
			break;
		}
	}
}
