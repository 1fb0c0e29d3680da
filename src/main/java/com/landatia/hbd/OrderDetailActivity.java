/*
 * Shows one order's details and lets the user confirm the order as complete or pay for it.
 * initialize, or onNewIntent when the activity is reused, reads the order id and source from the
 * intent extras and asks OrderBiz for the order detail and sometimes the status timeline. Each
 * request is tagged with a request code so that onResponse can route the answer. The detail
 * response is kept in detailResposne, and initOrder redraws every field and button from it. Later
 * events, such as completing the order or a successful payment, edit that object and call
 * initOrder again instead of fetching the detail again.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.adapter.OrderDetailAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.OrderDetailListResp;
import com.landatia.hbd.model.OrderDetailResponse;
import com.landatia.hbd.model.OrderMetaListResp;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, OnHttpListener,
		ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * REQUEST_CODE_LOGIN identifies the login screen's result in onActivityResult. The HTTP_TAG
	 * values are passed to addRequestCode before each OrderBiz call and come back as requestCode
	 * in onResponse, so they must stay distinct from each other.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;
	private static final int HTTP_TAG_ORDER_DETAIL_INFO = 2;
	private static final int HTTP_TAG_ORDER_STATUS_LIST = 3;

	private static final int HTTP_TAG_COMPLETE_ORDER = 4;
	private static final int HTTP_TAG_GET_TN = 5;
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;

	private TextView mOrderNumberTv;
	private TextView mShopNameTv;
	private TextView mOrderType;
	private TextView mCreateDateTv;

	private TextView mdeliveryAddressTv;
	private TextView mUserPhoneTv;
	private TextView mPaymentTv;
	private TextView mRemarkTv;

	private TextView mCommodityTotalPrice;
	private TextView mTotalNumberTv;

	private TextView mPayStateTv, mPayMethodTv;
	private TextView mInvoicesTv;
	private TextView mDeliverLocationTv;

	private ListViewEx mListView;
	private OrderDetailAdapter mAdapter;
	private Button mSubmitBtn, mPayBtn;

	private String orderId;
	private int mSource;
	/**
	 * Filled from the shop data in initOrder. Until the detail arrives it stays null, and the
	 * phone button does nothing.
	 */
	private String phone;

	private ImageView mShopLogoIv;
	private OrderScheduleCommon mScheduleCommon;
	private TextView mTotalPriceTv;
	private TextView mFreightTv;

	private OrderBiz mOrderBiz;

	/**
	 * Stays null until the first detail response arrives. The complete, UnionPay and Alipay
	 * actions check for null before using it.
	 */
	private OrderDetailResponse detailResposne;
	private SPreferenceConfig mDbConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_detail);
	}

	@Override
	protected void findView() {
		mFreightTv = (TextView) findViewById(R.id.freight_tv);
		mTotalPriceTv = (TextView) findViewById(R.id.total_price_tv);
		mInvoicesTv = (TextView) findViewById(R.id.invoices_tv);
		mPayBtn = (Button) findViewById(R.id.btnPay);
		mPayBtn.setOnClickListener(this);

		// Read when the pay button is clicked, to check for a stored user id and token.
		mDbConfig = new SPreferenceConfig(this);

		mDeliverLocationTv = (TextView) findViewById(R.id.delivery_location_tv1);

		mListView = (ListViewEx) findViewById(R.id.listView);
		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);
		mAdapter = new OrderDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
		findViewById(R.id.phone_ib).setOnClickListener(this);

		mOrderNumberTv = (TextView) findViewById(R.id.orderNumber_tv);
		mShopNameTv = (TextView) findViewById(R.id.shopName_tv);
		mOrderType = (TextView) findViewById(R.id.orderType_tv);
		mCreateDateTv = (TextView) findViewById(R.id.date_tv);

		mdeliveryAddressTv = (TextView) findViewById(R.id.deliveryAddress_tv);
		mUserPhoneTv = (TextView) findViewById(R.id.orderPhone_tv);
		mPaymentTv = (TextView) findViewById(R.id.payment_tv);
		mRemarkTv = (TextView) findViewById(R.id.orderRemark_tv);

		mCommodityTotalPrice = (TextView) findViewById(R.id.totalPrice_tv);
		mTotalNumberTv = (TextView) findViewById(R.id.totalNumber_tv);

		mPayMethodTv = (TextView) findViewById(R.id.pay_method);
		mPayStateTv = (TextView) findViewById(R.id.payState_tv);

		mShopLogoIv = (ImageView) findViewById(R.id.imageView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (null == mOrderBiz) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}
			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");
			if (TextUtils.isEmpty(orderId)) {
				finish();
			} else {
				// Sources 2 and 4 replace the delivery location label with the goods location
				// text.
				if (mSource == 2 || mSource == 4) {
					mDeliverLocationTv.setText(R.string.delivery_goods_location);
				}
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getOrderDetail(orderId);
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
				mOrderBiz.getOrderMeta(orderId);
			}
		}
	}

	@Override
	protected void initialize() {
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");
			// Defaults to false. Only when it is true is the status timeline fetched at start, and
			// a non-empty timeline pops up the schedule dialog.
			boolean isNotice = bundle.getBoolean("isNotice", false);
			if (TextUtils.isEmpty(orderId)) {
				finish();
			} else {
				if (mSource == 2 || mSource == 4) {
					mDeliverLocationTv.setText(R.string.delivery_goods_location);
				}
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getOrderDetail(orderId);
				if (isNotice) {
					mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
					mOrderBiz.getOrderMeta(orderId);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderSchedule_ib:
			// Fetches the timeline. The dialog itself is shown from onResponse once the list
			// arrives.
			mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
			mOrderBiz.getOrderMeta(orderId);
			break;
		case R.id.phone_ib:
			if (!TextUtils.isEmpty(phone)) {
				SystemIntentUtil.gotoDailUI(this, phone);
			}
			break;
		case R.id.btnSave:
			if (detailResposne != null) {
				// Disabled to block repeated submits. Both onResponse and onFailure re-enable it
				// first, whichever request answered.
				mSubmitBtn.setEnabled(false);
				mOrderBiz.addRequestCode(HTTP_TAG_COMPLETE_ORDER);
				mOrderBiz.changeOrderState(String.valueOf(detailResposne.getOrder().getOrder_id()));
			}
			break;

		case R.id.btnPay:
			// 先检查支付账号是否登陆
			if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
				ToastUtil.show(this, R.string.please_login);
				startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
				return;
			}
			
			// Only pay methods 2 and 5 start a payment. Any other method makes the button do
			// nothing.
			switch (detailResposne.getOrder().getPay_method()) {
			case 2:// 银联支付
				getTN();
				break;
			case 5:// 支付宝
				getZhifubaoPayInfo();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the order id taken from the intent, while the Alipay request below sends the order id
	 * from the detail response.
	 */
	private void getTN() {
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(orderId);
		}
	}

	private void getZhifubaoPayInfo() {
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(detailResposne.getOrder().getOrder_id());
		}
	}

	private void initOrder() {
		// Recomputes all totals from the loaded detail, so detailResposne must be non-null.
		// Example: items priced 2.5 × 4 and 10 × 1 give totalPrice 20 and totalNumber 5, and with
		// carriage 6 the total shown is 26. The sums use float arithmetic.
		float totalPrice = 0;
		int totalNumber = 0;
		for (OrderDetailListResp bean : detailResposne.getList()) {
			totalPrice += bean.getPrice() * bean.getItem_number();
			totalNumber += bean.getItem_number();
		}

		mInvoicesTv.setText(detailResposne.getOrder().getInvoice());
		// The invoice row is hidden when the invoice text is empty.
		findViewById(R.id.invoices_ll).setVisibility(TextUtils.isEmpty(detailResposne.getOrder().getInvoice()) ? View.GONE : View.VISIBLE);

		mFreightTv.setText(String.format(getString(R.string.format_yuan), MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getCarriage()))));
		mTotalPriceTv.setText(String.format(getString(R.string.format_yuan),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getCarriage() + totalPrice))));

		// Set only for state 4. The pay-state branch below uses it so that a paid order that is
		// already complete does not show the submit button again.
		boolean isComplete = false;
		// Branches that do not touch a view leave it as the previous call set it, which matters
		// because initOrder runs again after local state changes. The default branch changes only
		// the label.
		switch (detailResposne.getOrder().getState()) {
		case 1:
		case 2:
		case 3:
			mOrderType.setText(R.string.order_type3);
			mSubmitBtn.setVisibility(View.VISIBLE);
			break;
		case 4:// 用户完成的订单
			mSubmitBtn.setVisibility(View.GONE);
			mOrderType.setText(R.string.order_type4);
			isComplete = true;
			break;
		case 5:// 无效的订单
			findViewById(R.id.invalidReasons_llayout).setVisibility(View.VISIBLE);
			mOrderType.setText(R.string.order_type5);
			mSubmitBtn.setVisibility(View.GONE);
			break;
		default:
			mOrderType.setText(R.string.order_type3);
			break;
		}

		
		mPayMethodTv.setText(PayBean.getPayName(detailResposne.getOrder().getPay_method()));
		mPaymentTv.setText(PayBean.getPayName(detailResposne.getOrder().getPay_method()));
		// Methods 0, 1 and 4 hide the pay state. Methods 2 and 5 show it and choose the buttons
		// from pay_state: 0 shows the pay button and hides submit, and 1 hides pay and shows
		// submit unless the order is complete. Any other pay_state leaves the buttons as they
		// were.
		switch (detailResposne.getOrder().getPay_method()) {
		case 0:
		case 1:
			mPayStateTv.setVisibility(View.GONE);
			break;
		case 2:// 银联支付
		case 5:// 支付宝
			mPayStateTv.setVisibility(View.VISIBLE);
			switch (detailResposne.getOrder().getPay_state()) {
			case 0:
				mPayStateTv.setText(R.string.payment_doing);
				mSubmitBtn.setVisibility(View.GONE);
				mPayBtn.setVisibility(View.VISIBLE);
				break;
			case 1:
				mPayStateTv.setText(R.string.payment_complete);
				if (isComplete) {
					mSubmitBtn.setVisibility(View.GONE);
				} else {
					mSubmitBtn.setVisibility(View.VISIBLE);
				}
				mPayBtn.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			break;
		case 4:
			mPayStateTv.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		phone = detailResposne.getShop().getPhone();
		mShopNameTv.setText(detailResposne.getShop().getName());
		mCreateDateTv.setText(detailResposne.getOrder().getCreate_time());
		// The shop logo is a path appended to a fixed host.
		ImageLoader.getInstance().displayImage("http://www.orderhub.example" + detailResposne.getShop().getLogo(), mShopLogoIv);

		mCommodityTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		mTotalNumberTv.setText(String.format(getString(R.string.format_number), String.valueOf(totalNumber)));

		mAdapter.update(detailResposne.getList());
		mOrderNumberTv.setText(detailResposne.getOrder().getOrder_id());
		mdeliveryAddressTv.setText(detailResposne.getOrder().getAddress());
		mUserPhoneTv.setText(detailResposne.getOrder().getPhone());
		mRemarkTv.setText(detailResposne.getOrder().getMessage());
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Re-enabled on every response, matching the disable done in the btnSave click.
		mSubmitBtn.setEnabled(true);
		switch (requestCode) {
		case HTTP_TAG_ORDER_DETAIL_INFO:
			if (response instanceof OrderDetailResponse) {
				detailResposne = (OrderDetailResponse) response;
				initOrder();
			}
			break;
		case HTTP_TAG_ORDER_STATUS_LIST:
			OrderMetaListResp resp = (OrderMetaListResp) response;
			if (!Utils.isCollectionEmpty(resp.getList())) {
				// The dialog is created once and reused. The shop type is taken from mSource only
				// at creation. An empty list shows nothing.
				if (null == mScheduleCommon) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon.setShopType(mSource);
				}
				mScheduleCommon.showDialog();
				mScheduleCommon.update(resp.getList());
				sendBroadcast(704);
			}
			break;

		case HTTP_TAG_COMPLETE_ORDER:
			if (response instanceof Boolean) {
				boolean b = (Boolean) response;
				if (b) {
					ToastUtil.show(this, R.string.success_change_order_status);
					// Reuses the schedule click path to fetch the new timeline. The order is then
					// marked as state 4 locally and redrawn, which hides the submit button without
					// fetching the detail again.
					onClick(findViewById(R.id.orderSchedule_ib));
					detailResposne.getOrder().setState(4);
					initOrder();

				}
			}
			break;
		case HTTP_TAG_GET_TN:
			// 银联支付
			if (response instanceof String) {
				String tn = (String) response;
				// An empty transaction number only shows a toast. A non-empty one launches the
				// UnionPay plugin, whose outcome returns through onActivityResult in the
				// pay_result extra.
				if (TextUtils.isEmpty(tn)) {
					ToastUtil.show(this, R.string.faild_get_tn);
				} else {
					UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "00");
				}
			}
			break;
		case HTTP_TAG_GET_ZHIFUBAO_INFO:
			if (response instanceof String) {
				String zhifubaoOrderInfo = (String) response;
				if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
					ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
				} else {
					// This activity is registered as the handler, so the Alipay outcome arrives in
					// handlePayResult.
					ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
					zPutil.setZhifubaoPayHandle(this);
					zPutil.pay(zhifubaoOrderInfo);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Re-enables submit and shows the server message whichever request failed.
		mSubmitBtn.setEnabled(true);
		ToastUtil.show(OrderDetailActivity.this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login resumes payment with the same method dispatch as the pay button. Any
		// other result that carries data is read as the UnionPay outcome. A pay_result value that
		// matches none of the branches leaves msg empty.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			switch (detailResposne.getOrder().getPay_method()) {
			case 2:// 银联支付
				getTN();
				break;
			case 5:// 支付宝
				getZhifubaoPayInfo();
				break;

			default:
				break;
			}
		} else if (data != null) {
			String msg = "";
			// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			String str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				msg = "支付成功！";
				handlePaySuccessRes();
			} else if ("fail".equalsIgnoreCase(str)) {
				msg = "支付失败！";
			} else if ("cancel".equals(str)) {
				msg = "您取消了支付";
			}
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void handlePayResult(boolean resultState) {
		// A false result is ignored, so only success changes the screen.
		if (resultState) {
			handlePaySuccessRes();
		}
	}

	/**
	 * 支付成功的处理结果
	 */
	private void handlePaySuccessRes() {
		// The order is marked as paid locally before the redraw, so the pay button hides and
		// submit appears at once. The server is then told that the pay status changed.
		detailResposne.getOrder().setPay_state(1);
		initOrder();
		
		mOrderBiz.changePayStatus(orderId);
	}

}
