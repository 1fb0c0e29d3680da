/*
 * Shows one takeout order fetched by id and lets the user mark it complete, pay online, view its
 * progress, call the shop, leave a comment and open the praise screen. initialize (or onNewIntent)
 * reads the id from the extras and calls OrderBiz, first tagging each request with addRequestCode
 * so onResponse can switch on the tag that comes back. The detail reply is kept in detailResposne
 * and drawn by initOrder. Payment outcomes come back three ways: the pay_result extra in
 * onActivityResult, the handlePayResult callback, or broadcast 708. Each success ends in
 * handlePaySuccessRes. Buttons are disabled while a request runs and re-enabled on any response or
 * failure.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.adapter.TakeoutOrderDetailAdapter;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * 外卖订单详情
 * 
 * @ClassName: TakeoutOrderDetailActivity
 */
public class TakeoutOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnHttpListener,
		ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * Request code for the login screen opened when paying without a stored user id or token; on
	 * RESULT_OK, onActivityResult picks the payment channel again.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;

	/*
	 * 运费
	 */
	private TextView mFreightTv;
	/*
	 * 商品总价
	 */
	private TextView mCommodityTotalPrice;
	/*
	 * 总金额 = 商品总价 + 运费
	 */
	private TextView mTotalPriceTv;
	/*
	 * 支付方式
	 */
	private TextView mPaymentTv;
	/*
	 * 支付状态
	 */
	private TextView mPayStateTv;
	/*
	 * 发票,可能没有
	 */
	private TextView mInvoicesTv;
	/*
	 * 支付订单
	 */
	private Button mPayBtn;
	/**
	 * Holds the saved login state; the pay button checks its user id and token before any payment
	 * request.
	 */
	private SPreferenceConfig mDbConfig;

	private TextView mDeliverLocationTv;
	private ImageView mShopLogoIv;
	private TextView mShopNameTv;
	/*
	 * 订单类型
	 */
	private TextView mOrderType;
	private TextView mCreateDateTv;
	/*
	 * 客户所在
	 */
	private TextView mdeliveryAddressTv;
	/*
	 * 订单号
	 */
	private TextView mOrderNumberTv;
	/*
	 * 联系号码
	 */
	private TextView mUserPhoneTv;
	/*
	 * 备注
	 */
	private TextView mRemarkTv;
	/*
	 * 付款方式
	 */
	private TextView mPayMethodTv;
	/*
	 * 总数量
	 */
	private TextView mTotalNumberTv;

	private ListViewEx mListView;
	private Button mSubmitBtn;

	private Button commentBtn;

	/**
	 * Latest order detail, null until the first HTTP_TAG_ORDER_DETAIL_INFO reply; btnSave and the
	 * three payment request helpers do nothing while it is null.
	 */
	private OrderDetailResponse detailResposne;
	private TakeoutOrderDetailAdapter mAdapter;
	private OrderBiz mOrderBiz;

	private OrderScheduleCommon mScheduleCommon;

	/**
	 * Taken from the "data" extra and sent with the detail, status-list, pay-status and UnionPay
	 * number requests.
	 */
	private String orderId;
	/**
	 * Shop phone set by initOrder; the dial button does nothing while it is empty.
	 */
	private String phone;

	/**
	 * HTTP_TAG_CHANGE_PAY_STATUS has no case in onResponse, so its reply only re-enables the two
	 * buttons.
	 */
	private static final int HTTP_TAG_CHANGE_PAY_STATUS = 1;
	private static final int HTTP_TAG_ORDER_DETAIL_INFO = 2;
	private static final int HTTP_TAG_ORDER_STATUS_LIST = 3;
	private static final int HTTP_TAG_COMPLETE_ORDER = 4;
	private static final int HTTP_TAG_GET_TN = 5;
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;
	/**
	 * Request code for AddCommentActivity; a RESULT_OK reply hides the comment button.
	 */
	private static final int COMMENT_CODE = 111;
	/**
	 * Value of the "source" extra; 2 or 4 changes the delivery location label, and it is passed to
	 * the schedule dialog as the shop type.
	 */
	private int mSource;

	private RelativeLayout takeout_praise_llayout_one, takeout_praise_llayout_two;

	@Override
	protected void onCreate(Bundle savedInstanceState, String savedInstanceExt) {
		// Only sets the layout; findView must run before initialize, because initialize may write
		// to mDeliverLocationTv.
		setContentView(R.layout.takeout_order_detail);
	}

	@Override
	protected void findView() {
		mFreightTv = (TextView) findViewById(R.id.freight_tv);
		mTotalPriceTv = (TextView) findViewById(R.id.total_price_tv);
		mInvoicesTv = (TextView) findViewById(R.id.invoices_tv);

		takeout_praise_llayout_one = (RelativeLayout) findViewById(R.id.takeout_praise_llayout_one);
		takeout_praise_llayout_two = (RelativeLayout) findViewById(R.id.takeout_praise_llayout_two);
		// Only the second praise layout takes clicks; it opens PraiseActivity for this order.
		takeout_praise_llayout_two.setOnClickListener(this);

		// 支付
		mPayBtn = (Button) findViewById(R.id.btnPay);
		mPayBtn.setOnClickListener(this);

		mDbConfig = new SPreferenceConfig(this);
		// 配送地址,有两种情况要对其进行修改
		mDeliverLocationTv = (TextView) findViewById(R.id.delivery_location_tv1);
		mListView = (ListViewEx) findViewById(R.id.listView);
		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);
		// The adapter starts empty; initOrder fills it with the order lines.
		mAdapter = new TakeoutOrderDetailAdapter(this);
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

		commentBtn = (Button) findViewById(R.id.comment_btn);

		// Opens AddCommentActivity for a result, passing the order id under "order_ids".
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("order_ids", orderId);
				Intent intent = new Intent(TakeoutOrderDetailActivity.this, AddCommentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, COMMENT_CODE);
			}
		});

	}

	/**
	 * Reloads for a new intent with extras: replaces orderId and mSource and creates OrderBiz if
	 * needed. Unlike initialize, it always asks for the status list as well as the detail. An
	 * empty id finishes the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (mOrderBiz == null) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}
			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");
			if (TextUtils.isEmpty(orderId))
				finish();
			else {
				// Sources 2 and 4 relabel the delivery location field.
				if (mSource == 2 || mSource == 4) {
					mDeliverLocationTv.setText(R.string.delivery_goods_location);
				}
				// Each OrderBiz call comes after addRequestCode with its tag; onResponse gets that
				// tag back as requestCode.
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getTakeoutOrder(orderId);

				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
				mOrderBiz.getOrderMeta(orderId);
			}
		}
	}

	@Override
	protected void initialize() {
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);

		// With no extras, or an empty "data" id, the activity finishes without loading anything.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {

			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");
			boolean isNotice = bundle.getBoolean("isNotice", false);

			if (TextUtils.isEmpty(orderId))
				finish();
			else {
				if (mSource == 2 || mSource == 4) {
					mDeliverLocationTv.setText(R.string.delivery_goods_location);
				}
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getTakeoutOrder(orderId);
				// When opened from a notice, the status list is also fetched, so the progress
				// dialog appears with the detail.
				if (isNotice) {
					mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
					mOrderBiz.getOrderMeta(orderId);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables payment when the screen becomes visible again, for example after an external
		// pay screen closes.
		mPayBtn.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderSchedule_ib:// 订单进度
			// The reply to this request opens the progress dialog.
			mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
			mOrderBiz.getOrderMeta(orderId);
			break;

		case R.id.phone_ib:// 联系商家
			if (!TextUtils.isEmpty(phone)) {
				SystemIntentUtil.gotoDailUI(this, phone);
			}
			break;
		case R.id.btnSave:
			if (detailResposne != null) {
				// Disabled until onResponse or onFailure. The shop URL is set for this one call
				// and then reset to empty, so later requests don't carry it.
				mSubmitBtn.setEnabled(false);
				mOrderBiz.addRequestCode(HTTP_TAG_COMPLETE_ORDER);
				mOrderBiz.setShopUrl(detailResposne.getShop().getShop_url());
				mOrderBiz.changeOrderState(String.valueOf(detailResposne.getOrder().getOrder_id()));
				mOrderBiz.setShopUrl("");
			}
			break;
		case R.id.btnPay:
			// Without a stored user id or token, the user is sent to log in, and payment resumes
			// in onActivityResult.
			if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
				ToastUtil.show(this, R.string.please_login);
				startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
			} else {
				// Stays disabled until a response, a failure, onStart or an activity result
				// re-enables it.
				mPayBtn.setEnabled(false);

				// pay_method picks the channel: 2 asks for a UnionPay transaction number, 5 for
				// Zhifubao order info, and 6 for a PayReq after the app check below.
				switch (detailResposne.getOrder().getPay_method()) {
				case 2:// 银联
					getTN();
					break;

				case 5:
					getZhifubaoPayInfo();
					break;

				case 6:
					// 首先判断是不是有微信
					IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
					// The installed app's supported API level is compared with a minimum; below
					// it, payment is re-enabled and an install hint is shown.
					if (api.getWXAppSupportAPI() >= 570425345) {// 安装了支持支付的微信app
						getWeixinPayInfo();
					} else {
						mPayBtn.setEnabled(true);
						ToastUtil.show(this, R.string.install_weixin_can_pay);
					}
					break;
				}
			}
			break;
		case R.id.takeout_praise_llayout_two:
			Bundle bundle = new Bundle();
			bundle.putString("order_ids", orderId);
			startIntent(PraiseActivity.class, bundle);
			break;
		}
	}

	// 获取银联支付流水号
	private void getTN() {
		// The reply comes back under HTTP_TAG_GET_TN and starts the UnionPay plugin.
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(orderId);
		}
	}

	private void getZhifubaoPayInfo() {
		// The reply under HTTP_TAG_GET_ZHIFUBAO_INFO is an order string handed to
		// ZhifubaoPayCommon.
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(detailResposne.getOrder().getOrder_id());
		}
	}

	private void getWeixinPayInfo() {
		// The reply under HTTP_TAG_GET_WEIXIN_INFO is a ready PayReq.
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(detailResposne.getOrder().getOrder_id());
		}
	}

	/**
	 * Draws detailResposne into the views. It is called again after local edits to state or
	 * pay_state, so it rebuilds the display from the response object.
	 */
	private void initOrder() {

		// Goods total is the sum of price × item_number per line. For example, lines (12.5, 2) and
		// (3, 1) give 28.0 and a count of 3.
		float totalPrice = 0.0f;
		int totalNumber = 0;
		for (OrderDetailListResp bean : detailResposne.getList()) {
			totalPrice += bean.getPrice() * bean.getItem_number();
			totalNumber += bean.getItem_number();
		}

		mInvoicesTv.setText(detailResposne.getOrder().getInvoice());
		// The invoice row is hidden when the invoice text is empty.
		findViewById(R.id.invoices_ll).setVisibility(
				TextUtils.isEmpty(detailResposne.getOrder().getInvoice()) ? View.GONE : View.VISIBLE);

		mFreightTv.setText(String.format(getString(R.string.format_yuan),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getCarriage()))));
		// Grand total is carriage plus goods total: carriage 5 with goods 28.0 shows 33.0,
		// formatted by MoneyUtil.convertDecimal into format_yuan.
		mTotalPriceTv.setText(String
				.format(getString(R.string.format_yuan),
						MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getCarriage() + totalPrice))));

		// Set for states 4 and 5, so the paid branch below keeps the save button hidden.
		boolean isComplete = false;

		// States 1–3 show the in-progress label and the save button. State 4 shows completed and
		// the praise layout. State 5 shows cancelled and the reason block. Any other state only
		// sets the label.
		switch (detailResposne.getOrder().getState()) {
		case 1:
		case 2:
		case 3:
			mOrderType.setText(R.string.order_type3);
			mSubmitBtn.setVisibility(View.VISIBLE);
			break;
		case 4:// 已完成
			mSubmitBtn.setVisibility(View.GONE);
			mOrderType.setText(R.string.order_type4);
			this.takeout_praise_llayout_one.setVisibility(View.GONE);
			this.takeout_praise_llayout_two.setVisibility(View.VISIBLE);
			isComplete = true;
			// An is_comment of 1 hides the comment button.
			if (detailResposne.getOrder().getIs_comment() == 1) {
				commentBtn.setVisibility(View.GONE);
			} else {
				commentBtn.setVisibility(View.VISIBLE);
			}
			break;
		case 5:// 已取消
			findViewById(R.id.invalidReasons_llayout).setVisibility(View.VISIBLE);
			mOrderType.setText(R.string.order_type5);
			mSubmitBtn.setVisibility(View.GONE);
			isComplete = true;
			break;
		default:
			mOrderType.setText(R.string.order_type3);
			break;
		}

		mPayMethodTv.setText(PayBean.getPayName(detailResposne.getOrder().getPay_method()));

		// 切换支付状态（2银联卡支付，5 支付宝，6微信支付）
		mPaymentTv.setText(PayBean.getPayName(detailResposne.getOrder().getPay_method()));
		// Methods 0, 1 and 4 hide the pay state. For 2, 5 and 6, pay_state 0 shows paying and
		// hides the save button, while pay_state 1 shows paid, hides the pay button and shows save
		// only if the order is not complete or cancelled.
		switch (detailResposne.getOrder().getPay_method()) {
		case 0:
		case 1:
			mPayStateTv.setVisibility(View.GONE);
			break;
		case 2:
		case 5:
		case 6:
			mPayStateTv.setVisibility(View.VISIBLE);
			mPayBtn.setVisibility(View.VISIBLE);
			switch (detailResposne.getOrder().getPay_state()) {
			case 0:
				mPayStateTv.setText(R.string.payment_doing);
				mSubmitBtn.setVisibility(View.GONE);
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
			}
			break;
		case 4:
			mPayStateTv.setVisibility(View.GONE);
			break;
		}

		// 商铺信息
		phone = detailResposne.getShop().getPhone();
		mShopNameTv.setText(detailResposne.getShop().getName());

		mCreateDateTv.setText(detailResposne.getOrder().getCreate_time());
		// The logo field is a path appended to the fixed host.
		ImageLoader.getInstance().displayImage("http://www.shopsite.example" + detailResposne.getShop().getLogo(),
				mShopLogoIv);

		mCommodityTotalPrice.setText(String.format(getResources().getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		mTotalNumberTv.setText(String.format(getString(R.string.format_number), String.valueOf(totalNumber)));

		mAdapter.update(detailResposne.getList());

		mOrderNumberTv.setText(detailResposne.getOrder().getOrder_id());
		// 商品配送给哪个客户
		mdeliveryAddressTv.setText(detailResposne.getOrder().getAddress());
		mUserPhoneTv.setText(detailResposne.getOrder().getPhone());

		mRemarkTv.setText(detailResposne.getOrder().getMessage());
	}

	@Override
	public void onResponse(Object data, int requestCode) {
		// Any reply re-enables both buttons before dispatch, whatever its tag.
		mSubmitBtn.setEnabled(true);
		mPayBtn.setEnabled(true);
		switch (requestCode) {
		case HTTP_TAG_ORDER_DETAIL_INFO:
			// Data that is not an OrderDetailResponse is ignored and leaves the previous detail in
			// place.
			if (data instanceof OrderDetailResponse) {
				detailResposne = (OrderDetailResponse) data;
				initOrder();
			}
			break;
		case HTTP_TAG_ORDER_STATUS_LIST:
			OrderMetaListResp resp = (OrderMetaListResp) data;
			if (!Utils.isCollectionEmpty(resp.getList())) {
				// The dialog is built once with the shop type from mSource and refreshed on later
				// replies; broadcast 704 follows each display.
				if (mScheduleCommon == null) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon.setShopType(mSource);
				}
				mScheduleCommon.showDialog();
				mScheduleCommon.update(resp.getList());
				sendBroadcast(704);
			}
			break;

		case HTTP_TAG_COMPLETE_ORDER:
			// On success, progress is reloaded through the schedule button's click path. State is
			// then set to 4 locally and redrawn, without fetching the detail again.
			if (data instanceof Boolean && (Boolean) data) {
				ToastUtil.show(this, R.string.success_change_order_status);
				onClick(findViewById(R.id.orderSchedule_ib));

				detailResposne.getOrder().setState(4);
				initOrder();
			}
			break;
		case HTTP_TAG_GET_TN:
			if (data instanceof String) {
				String mTN = (String) data;
				if (TextUtils.isEmpty(mTN)) {
					ToastUtil.show(this, R.string.faild_get_tn);
				} else {
					// Starts the UnionPay plugin with the number and the fixed mode string; its
					// outcome arrives in onActivityResult as the "pay_result" extra.
					UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, mTN, "00");
				}
			}
			break;
		case HTTP_TAG_GET_ZHIFUBAO_INFO:
			if (data instanceof String) {
				String orderInfo = (String) data;
				if (TextUtils.isEmpty(orderInfo)) {
					ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
				} else {
					// A new ZhifubaoPayCommon is made for each payment, and its outcome comes back
					// through handlePayResult.
					ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
					zPutil.setZhifubaoPayHandle(this);
					zPutil.pay(orderInfo);
				}
			}
			break;
		case HTTP_TAG_GET_WEIXIN_INFO:
			if (data instanceof PayReq) {
				PayReq req = (PayReq) data;
				IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
				// The sendReq return value is only logged; onReceiveBroadcast handles types 708
				// and 709.
				boolean payRes = api.sendReq(req);
				Log.i("hbd.test", "payRes: " + payRes);
			}
			break;
		}
	}

	@Override
	public void onFailure(String error, int statusCode, int requestCode) {
		// A failure re-enables both buttons and shows the server's error text.
		mSubmitBtn.setEnabled(true);
		mPayBtn.setEnabled(true);
		ToastUtil.show(this, error);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mPayBtn.setEnabled(true);
		// After a successful login, the same channel choice as the pay button runs, then the
		// method returns.
		if (requestCode == REQUEST_CODE_LOGIN) {// 先登录
			if (resultCode == Activity.RESULT_OK) {
				mSubmitBtn.setEnabled(false);
				switch (detailResposne.getOrder().getPay_method()) {
				case 2:// 银联
					getTN();
					break;

				case 5:
					getZhifubaoPayInfo();
					break;

				case 6:
					// 首先判断是不是有微信
					IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
					if (api.getWXAppSupportAPI() >= 570425345) {// 安装了支持支付的微信app
						getWeixinPayInfo();
					} else {
						mSubmitBtn.setEnabled(true);
						ToastUtil.show(this, R.string.install_weixin_can_pay);
					}
					break;
				}
				return;
			}
		} else if (requestCode == COMMENT_CODE) {
			// Only RESULT_OK hides the comment button; other results leave it shown.
			if (resultCode == Activity.RESULT_OK) {
				commentBtn.setVisibility(View.GONE);
			}

			return;
		}
		// Other request codes, including the UnionPay plugin's result, read "pay_result".
		// "success" and "fail" ignore case, "cancel" must match exactly, and any other value shows
		// an empty toast.
		if (data != null) {
			String msg = "";
			/*************
			 * 支付结果通知
			 ***************/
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
	public void handlePayResult(boolean isSuccess) {
		if (isSuccess) {
			handlePaySuccessRes();
		}
	}

	private void handlePaySuccessRes() {
		// Marks the order paid locally and redraws at once, then reports the payment to the server
		// under HTTP_TAG_CHANGE_PAY_STATUS.
		detailResposne.getOrder().setPay_state(1);
		initOrder();

		mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAY_STATUS);
		mOrderBiz.changePayStatus(orderId);
	}

	@Override
	protected void onReceiveBroadcast(int type) {
		super.onReceiveBroadcast(type);
		switch (type) {
		case 708:
			handlePaySuccessRes();
			ToastUtil.show(this, "支付成功");
			break;

		case 709:
			ToastUtil.show(this, "支付失败");
			break;
		}
	}

}
