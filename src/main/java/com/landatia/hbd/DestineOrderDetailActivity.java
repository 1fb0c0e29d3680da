/*
 * Shows one reservation order, loaded by the shop id and order id passed in the intent, and lets
 * the user cancel it, open the shop, call it, get a route to it, check its progress or leave a
 * review. DestineBiz does the network work and reports back through onResponse and onFailure.
 * onResponse handles each result by its type: an order detail, a Boolean cancel result or a
 * progress list. The shared save button changes its action through its tag, which is set only once
 * a detail response has been shown. onNewIntent reloads both the detail and the progress for a
 * newly delivered order.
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
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class DestineOrderDetailActivity extends BaseActivity implements
		OnHttpListener, View.OnClickListener {
	private TextView mDateTv, mOrderTypeTv, mAddressTv, mOrderNumTv,
			mDeliveryTypeTv, mOrderTimeTv, mPeopleTv, mUserNameTv, mPhoneTv,mShopNameTv;
	private ImageView mShopIv;
	private Button mSaveBtn;
	/**
	 * Values stored as the save button's tag; onClick compares them to choose between cancelling
	 * and opening the shop page.
	 */
	private static final String TO_CANCEL = "cancel";
	private static final String TO_TOSHOP_DETAIL = "toshop";
	private static final String TO_TAG = "to_tag";
	/**
	 * shop_id and order_id come from the intent extras. phone is the shop's mobile number from the
	 * loaded detail and stays null until that arrives.
	 */
	private String shop_id, order_id, phone;
	private ShopResponse mShopRes;
	private DestineOrderDetail mResponse;
	private DestineBiz mDestineBiz;
	private OrderScheduleCommon mScheduleCommon;
	/**
	 * Request code for the review screen; onActivityResult acts only on this code.
	 */
	private static final int COMMENT_CODE = 111;
	private Button commentBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.destine_order_detail);
	}

	@Override
	protected void findView() {
		mShopIv=(ImageView)findViewById(R.id.imageView);
		mShopNameTv=(TextView) findViewById(R.id.shopName_tv);
		mDateTv = (TextView) findViewById(R.id.date_tv);
		mOrderTypeTv = (TextView) findViewById(R.id.orderType_tv);
		mAddressTv = (TextView) findViewById(R.id.shopAddress_tv);
		mOrderNumTv = (TextView) findViewById(R.id.orderNumber_tv);
		mDeliveryTypeTv = (TextView) findViewById(R.id.deliveryType_tv);
		mOrderTimeTv = (TextView) findViewById(R.id.orderTime_tv);
		mPeopleTv = (TextView) findViewById(R.id.people_tv);
		mUserNameTv = (TextView) findViewById(R.id.userName_tv);
		mPhoneTv = (TextView) findViewById(R.id.contact_phone_tv);
		mSaveBtn = (Button) findViewById(R.id.btnSave);

		findViewById(R.id.phone_ib).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.address_rl).setOnClickListener(this);
		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
		commentBtn =(Button) findViewById(R.id.shop_add_comment_btn);
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// The order id is passed under the "order_ids" key. A successful result then hides
			// this button in onActivityResult.
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", order_id);
			Intent intent = new Intent(DestineOrderDetailActivity.this,
					AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, COMMENT_CODE);
			}
		});
	}

	@Override
	protected void initialize() {
		Bundle mBundle = getIntent().getExtras();
		// Both "shop_id" and "data" (the order id) are required, or the screen closes. "shop" is
		// optional and may be null, which onClick handles.
		if (mBundle == null || !mBundle.containsKey("shop_id")
				|| !mBundle.containsKey("data")) {
			finish();
		} else {
			mShopRes = (ShopResponse) mBundle.getSerializable("shop");
			mDestineBiz = new DestineBiz(this);
			mDestineBiz.setHttpListener(this);
			shop_id = mBundle.getString("shop_id");
			order_id = mBundle.getString("data");
			mDestineBiz.getOrderDetail(shop_id, order_id);
			
			// Defaults to false. When true, the progress list is also fetched at once, so the
			// progress dialog opens if the list is non-empty.
			boolean isNotice=mBundle.getBoolean("isNotice", false);
			if (isNotice) { 
				mDestineBiz.getOrderMeta(order_id);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle=intent.getExtras();
		if(bundle!=null)
		{
			// The activity may be reused before initialize has run, so the Biz is created here on
			// demand.
			if(mDestineBiz==null)
			{
				mDestineBiz = new DestineBiz(this);
				mDestineBiz.setHttpListener(this);
			}
			order_id = bundle.getString("data");
			shop_id=bundle.getString("shop_id");
			if(TextUtils.isEmpty(order_id))
			{
				finish();
			}
			else
			{
				// Unlike initialize, a new intent always fetches both the detail and the progress.
				mDestineBiz.getOrderDetail(shop_id, order_id);
				mDestineBiz.getOrderMeta(order_id);
			}
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Re-enabled on every response because confirming a cancel disables the button until the
		// reply arrives.
		mSaveBtn.setEnabled(true);
		if (response instanceof DestineOrderDetail) {
			mResponse = (DestineOrderDetail) response;
			
			mOrderNumTv.setText(mResponse.getOrder_id());
			mUserNameTv.setText(mResponse.getBook_name());
			mPeopleTv.setText(String.format(
					getResources().getString(R.string.people),
					mResponse.getBook_people_number()));
			mPhoneTv.setText(mResponse.getPhone());
			mOrderTimeTv.setText(mResponse.getBook_time());
			mShopNameTv.setText(mResponse.getName());
			mDateTv.setText(mResponse.getCreate_time());
			mAddressTv.setText(mResponse.getAddress());
			phone = mResponse.getMobile();

			// 0 maps to hall and 1 to box. Any other value leaves the delivery type text as it
			// was.
			switch (mResponse.getBook_room()) {
			case 0:
				mDeliveryTypeTv.setText(getString(R.string.hall));
				break;
			case 1:
				mDeliveryTypeTv.setText(getString(R.string.box1));
				break;
			}

			String typeName = mResponse.getOrderTypeName(this);
			mOrderTypeTv.setText(typeName);
			
			// Hidden by default. States 1 and 2 make it a cancel button, and state 3 makes it open
			// the shop page. For example, state 2 shows it tagged "cancel" with its layout text
			// unchanged.
			mSaveBtn.setVisibility(View.GONE);
			if (mResponse.getState() == 1
					|| mResponse.getState() == 2) {
				mSaveBtn.setVisibility(View.VISIBLE);
				mSaveBtn.setTag(TO_CANCEL);
			}
			if (mResponse.getState() == 3) {
				mSaveBtn.setVisibility(View.VISIBLE);
				mSaveBtn.setTag(TO_TOSHOP_DETAIL);
				mSaveBtn.setText(R.string.i_to_shop);
			}
			
			ImageLoader.getInstance().displayImage("http://www.orders.example"+mResponse.getLogo(), mShopIv);
			
			// 添加评论
			switch (mResponse.getState()) {
			case 4:
				if(mResponse.getIs_comment()==1)
				{
					commentBtn.setVisibility(View.GONE);
				}
				else
				{
					commentBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else if (response instanceof Boolean) {
			// A false result changes nothing beyond the button re-enabled above.
			boolean res = (Boolean) response;
			if (res) {
				ToastUtil.show(this, R.string.success_cancel_order);
				mSaveBtn.setVisibility(View.GONE);
				mOrderTypeTv.setText(R.string.order_canceled);
			}
		} else if (response instanceof OrderMetaListResp) {
			final OrderMetaListResp m = (OrderMetaListResp) response;
			if (!Utils.isCollectionEmpty(m.getList())) {
				// The progress dialog is built once and reused for later responses. An empty list
				// shows no dialog and sends no broadcast.
				if (mScheduleCommon == null) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon.setShopType(6);
				}
				mScheduleCommon.showDialog();
				mScheduleCommon.update(m.getList());
				sendBroadcast(704);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Re-enabling here lets the user retry a cancel that failed.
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
			if (TO_CANCEL.equals(mSaveBtn.getTag())) {
				DialogUtils.showDialog(this, R.string.message_cancel_reserve,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Stays disabled until onResponse or onFailure runs.
								mSaveBtn.setEnabled(false);
								mDestineBiz.cancelOrder(shop_id, order_id);
							}
						}, null);
			} else if (TO_TOSHOP_DETAIL.equals(mSaveBtn.getTag())) {
				Bundle bundle = new Bundle();
				if (mShopRes == null) {
					mShopRes = new ShopResponse();
				}
				// Reached only after a detail response, because only onResponse sets this tag.
				// shop_id must be numeric, or Integer.valueOf throws NumberFormatException.
				mShopRes.setName(mResponse.getName());
				mShopRes.setShop_url(mResponse.getShop_url());
				mShopRes.setId(Integer.valueOf(shop_id));
				mShopRes.setPos_state(true);
				bundle.putSerializable("data", mShopRes);
				startIntent(ToShopDetailActivity.class, bundle);
			}
			break;
		case R.id.address_rl:
			// Does nothing until the order detail has loaded, since the coordinates come from it.
			if (mResponse != null) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == COMMENT_CODE && resultCode == RESULT_OK) {
			commentBtn.setVisibility(View.GONE);
		}
	}
}
