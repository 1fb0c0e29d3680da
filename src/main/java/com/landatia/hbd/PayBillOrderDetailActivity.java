/*
 * Loads one bill-payment order, whose id arrives in the extras under "data", shows its fields and
 * state, and lets the user pay it or comment on it once it is complete. The payment channel
 * follows the order's pay method: codes 2, 5 and 6 each fetch their own payment info. onResponse
 * dispatches on the response type: a detail refreshes the view, a Boolean reloads the detail, a
 * String carries payment info, and a PayReq is handed to the WeChat API. Payment success can
 * arrive through onActivityResult, handlePayResult or broadcast 708, and each route calls
 * handlePaySuccess.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.PayBillOrderDetail;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class PayBillOrderDetailActivity extends BaseActivity implements OnHttpListener, View.OnClickListener, ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * Tags for mOrderBiz requests; they are separate from the activity request codes below, which
	 * share some of the same values.
	 */
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 1;

	private static final int HTTP_TAG_GET_TN = 11;

	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;

	private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;
	private static final int COMMENT_CODE = 111; // 评价
	/**
	 * Activity request code for the login screen; onActivityResult resumes payment when login
	 * returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;

	private OrderBiz mOrderBiz;

	private PayBillOrderDetail mOrder;

	private TextView mTvTitle;

	private TextView mTvTip;

	private TextView mTvOrderId;

	private TextView mTvCustomTime;

	private TextView mTvShopName;

	private TextView mTvPayMethod;

	private TextView mTvMoneyAmount;

	private Button mBtnPay;

	private SPreferenceConfig mDbCofnig;

	private OrderScheduleCommon mScheduleCommon;

	private Button commentBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState, String localClassName) {
		setContentView(R.layout.paybill_order_detail);
	}

	@Override
	protected void findView() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTip = (TextView) findViewById(R.id.tv_paybill_tip);
		mTvOrderId = (TextView) findViewById(R.id.tv_paybill_order_num);
		mTvCustomTime = (TextView) findViewById(R.id.tv_custom_time);
		mTvShopName = (TextView) findViewById(R.id.tv_paybill_shop);
		mTvPayMethod = (TextView) findViewById(R.id.tv_paybill_paymethod);
		mTvMoneyAmount = (TextView) findViewById(R.id.tv_paybill_money);
		findViewById(R.id.back_btn).setOnClickListener(this);
		mBtnPay = (Button) findViewById(R.id.btn_paybill_pay);
		mBtnPay.setOnClickListener(this);
		commentBtn = (Button) findViewById(R.id.shop_add_comment_btn);
		commentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// orderId is read when the button is tapped, not when the listener is set up.
				bundle.putString("order_ids", orderId);
				Intent intent = new Intent(PayBillOrderDetailActivity.this, AddCommentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, COMMENT_CODE);
			}
		});
	}

	String orderId;

	@Override
	protected void initialize() {
		// Extras are required; an empty id closes the screen without sending any request.
		orderId = getIntent().getExtras().getString("data");
		if (TextUtils.isEmpty(orderId)) {
			finish();
		} else {
			mOrderBiz = new OrderBiz(this);
			mOrderBiz.setHttpListener(this);

			mDbCofnig = new SPreferenceConfig(this);
			// The detail comes back as a PayBillOrderDetail in onResponse, which fills mOrder and
			// the views.
			mOrderBiz.getPayBillOrderDetail(orderId);
		}
	}

	private void initOrder() {
		if (mOrder != null) {
			// States 1 to 3 still allow payment, 4 is complete and may offer commenting, 5 is
			// closed, and any other value hides both the tip and the pay button.
			switch (mOrder.getState()) {
			case 1:
			case 2:
			case 3:
				mTvTip.setVisibility(View.VISIBLE);
				mBtnPay.setVisibility(View.VISIBLE);
				break;
			case 4:
				mTvTitle.setText(R.string.order_status_comlete);
				mTvTip.setVisibility(View.GONE);
				mBtnPay.setVisibility(View.GONE);
				if (mOrder.getIs_comment() == 1) { // 已经评价过了...
					commentBtn.setVisibility(View.GONE);
				} else {
					commentBtn.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				mTvTitle.setText(R.string.trade_close);
				mTvTip.setVisibility(View.GONE);
				mBtnPay.setVisibility(View.GONE);
				break;
			default:
				mTvTip.setVisibility(View.GONE);
				mBtnPay.setVisibility(View.GONE);
				break;
			}
			mTvOrderId.setText(mOrder.getOrder_id());
			mTvCustomTime.setText(mOrder.getCreate_time());
			mTvShopName.setText(mOrder.getShop_name());
			// The numeric pay method is turned into a display name by PayBean.getPayName.
			mTvPayMethod.setText(PayBean.getPayName(mOrder.getPay_method()));
			mTvMoneyAmount.setText(String.valueOf(mOrder.getPrice()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enabled whenever the screen becomes visible again, for example after returning from a
		// payment or login screen.
		mBtnPay.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_paybill_pay:
			if (mOrder != null) {
				// Paying requires both a user id and a token; otherwise login opens and
				// onActivityResult calls submit once it succeeds.
				if (TextUtils.isEmpty(mDbCofnig.getUserId()) || TextUtils.isEmpty(mDbCofnig.getToken())) { // 没有登录
					ToastUtil.show(this, R.string.please_login);
					startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
					return;
				}
				// Disabled before submitting so a second tap cannot start another payment;
				// responses, failures and onStart enable it again.
				mBtnPay.setEnabled(false);
				submit();
			}
			break;

		default:
			break;
		}
	}

	/** 调用支付接口 */
	private void submit() {
		// Only pay methods 2, 5 and 6 start a request; any other code does nothing here.
		switch (mOrder.getPay_method()) {
		case 2:
			getTN();
			break;
		case 5:
			getZhifubaoPayInfo();
			break;
		case 6:
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			// Payment goes ahead only when the installed app reports a supported API level of at
			// least 0x22000001; otherwise the button is re-enabled and the user is told to install
			// the app.
			if (api.getWXAppSupportAPI() >= 0x22000001) {
				getWeixinPayInfo();
			} else {
				mBtnPay.setEnabled(true);
				ToastUtil.show(this, R.string.install_weixin_can_pay);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login, payment continues without a second tap.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
			submit();
		}
		// A successful comment hides the comment button so the order cannot be commented on twice
		// from this screen.
		if (requestCode == COMMENT_CODE) {
			if (resultCode == RESULT_OK) {
				commentBtn.setVisibility(View.GONE);
			}
		} else if (data == null) {
			return;
		} else {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				msg = "支付成功！";
				handlePaySuccess();
			} else if ("fail".equalsIgnoreCase(str)) {
				msg = "支付失败！";
			} else if ("cancel".equals(str)) {
				msg = "您取消了支付";
			}
			ToastUtil.show(this, msg);
		}
	}

	private void getTN() { // 获取tn
		if (mOrder != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(mOrder.getOrder_id());
		}
	}

	private void getZhifubaoPayInfo() { // 支付宝支付信息
		if (mOrder != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(mOrder.getOrder_id());
		}
	}

	private void getWeixinPayInfo() {
		if (mOrder != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(mOrder.getOrder_id());
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response ends a pending payment attempt, so the button is enabled again before
		// dispatching.
		mBtnPay.setEnabled(true);
		if (response instanceof PayBillOrderDetail) {
			mOrder = (PayBillOrderDetail) response;
			initOrder();
			// Broadcast 704 is sent after every detail load, including the reload that follows a
			// status change.
			sendBroadcast(704);
		} else if (response instanceof Boolean) {
			// A Boolean reply reloads the detail so the view shows the new state; mOrder is
			// already set because paying needs a loaded order.
			mOrderBiz.getPayBillOrderDetail(String.valueOf(mOrder.getOrder_id()));
		} else if (response instanceof String) {
			String tnInf = (String) response;
			switch (requestCode) {
			case HTTP_TAG_GET_TN:
				if (TextUtils.isEmpty(tnInf)) {
					ToastUtil.show(this, R.string.faild_get_tn);
				} else {
					// The fetched tn string starts the UnionPay flow, whose result returns through
					// onActivityResult as "pay_result".
					UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tnInf, "00");
				}
				break;
			case HTTP_TAG_GET_ZHIFUBAO_INFO:
				if (TextUtils.isEmpty(tnInf)) {
					ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
				} else {
					ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
					zPutil.setZhifubaoPayHandle(this);
					// The result of this payment returns through handlePayResult.
					zPutil.pay(tnInf);
				}
				break;
			}
		} else if (response instanceof PayReq) {
			PayReq payReq = (PayReq) response;
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			// The request is only sent here; no result is read in this method.
			api.sendReq(payReq);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
		mBtnPay.setEnabled(true);
	}

	@Override
	public void handlePayResult(boolean resultState) {
		// A failed payment result is ignored, leaving the order unchanged.
		if (resultState) {
			handlePaySuccess();
		}
	}

	private void handlePaySuccess() { // 支付成功更新支付状态
		// Reports the payment to the server under tag 1; its Boolean reply reloads the order
		// detail, and broadcast 803 is sent right after the request.
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(mOrder.getOrder_id());
		sendBroadcast(803);
	}

	@Override
	protected void onReceiveBroadcast(int code) {
		super.onReceiveBroadcast(code);
		switch (code) {
		// Broadcast 708 is handled like any other payment success; 709 only shows a failure toast.
		case 708:
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
			break;
		case 709:
			ToastUtil.show(this, "支付失败");
			break;
		}
	}
}
