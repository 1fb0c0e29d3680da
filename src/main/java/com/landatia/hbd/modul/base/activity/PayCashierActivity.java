/*
 * Runs the payment step for an existing order: it loads the order's amounts, lists the shop's
 * payment methods, recomputes the payable amount when the method or coupon changes, and then hands
 * the order to a payment SDK. initialize asks for order details by shop_type, and that reply
 * starts the payment-list and activity requests. The payment-list reply picks a default method and
 * asks for the price (code 333). The pay button first saves the chosen method; only a true reply
 * reaches submit, which fetches SDK data for the chosen type. Every success path goes through
 * handlePaySuccess, which broadcasts and finishes.
 */
package com.landatia.hbd.modul.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.landatia.hbd.R;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.OrderDetailResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.ToShopOrderResponse;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//支付
public class PayCashierActivity extends BaseActivity implements OnHttpListener, ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * Request codes: each is set on a biz with addRequestCode just before its call, and onResponse
	 * switches on it to route the reply. Code 333 is used as a bare literal for every price
	 * recalculation and has no constant.
	 */
	private static final int HTTP_TAG_ORDER_TAKEOUT_DETAIL_INFO = 1;
	private static final int HTTP_TAG_ORDER_DETAIL_INFO = 2;
	private static final int HTTP_TAG_GET_PAYMENT_LIST = 6;
	private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 7;
	private static final int HTTP_TAG_GET_TN = 11;// 获取检验串
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;//获取支付宝支付信息
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;//获取微信支付信息
	//获取活动信息和优惠价格
	private static final int HTTP_TAG_GET_ACTIVITY = 14;
	//获取百度钱包支付信息
	private static final int HTTP_TAG_GET_BDWALLET_INFO = 15;

	private ImageButton orderScheduleIb;
	private TextView tvTitle;
	// 支付方式选择
	private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
	private ListViewEx payListView;
	private ChoosePayMethodAdapter payAdapter;
	/**
	 * The selected payment method. Its type_id picks the branch in submit and is sent with every
	 * price request; 0 counts as "nothing chosen" for the pay button and the coupon result.
	 */
	private PayBean mPayBean = new PayBean();
	// 底部付款信息
	private TextView amountpayableTx, boxcostTx, carriageTx, coupon1Tx, activity1Tx;
	private TextView couponTx,couponTxJian,activityTx;
	private Button backBtn;
	private TextView itemamountTx;
	private Button base_pay_pay_btn;
	private ScrollView scrollView;
	private TextView shopnameTx;
	private ImageButton phoneIb;
	private LinearLayout activityLy;
	private RelativeLayout activityRl;
	private RelativeLayout rrr;
	private LinearLayout boxcostLy;
	private LinearLayout carriageLy;
	private LinearLayout couponRl;
	private LinearLayout couponLy;

	private NoShopUrlBiz mNoShopUrlBiz;
	private OrderBiz orderBiz;

	/**
	 * Created only inside the order-detail replies. Its price requests all use code 333.
	 */
	private ShopBiz mShopBiz11;

	private OrderBiz mOrderBiz;

	private String shop_id;
	private String shop_type;

	private String order_id;

	/**
	 * Can be cleared to null by the detail reply or by a 333 reply that rejects the coupon, so
	 * later requests send no coupon.
	 */
	private String coupon_id;
	private String item_amount;
	private String amount_payable;
	private String shop_name;
	/**
	 * Price passed to the coupon picker. It starts as amount_payable and is set to the
	 * recalculated payable amount when the server rejects the current coupon.
	 */
	private String toCouponPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.base_pay);
	}

	@Override
	protected void findView() {
		activityLy = (LinearLayout) findViewById(R.id.base_pay_activity_ly);
		// Visibility 8 is View.GONE. The activity, box-cost and carriage rows stay hidden until a
		// reply or the takeout branch of initialize shows them.
		activityLy.setVisibility(8);
		boxcostLy = (LinearLayout) findViewById(R.id.base_pay_boxcost_ly);
		carriageLy = (LinearLayout) findViewById(R.id.base_pay_carriage_ly);
		boxcostLy.setVisibility(8);
		carriageLy.setVisibility(8);
		boxcostTx = (TextView) findViewById(R.id.base_pay_boxcost_tx);
		carriageTx = (TextView) findViewById(R.id.base_pay_carriage_tx);
		coupon1Tx = (TextView) findViewById(R.id.base_pay_coupon_tx);
		activity1Tx = (TextView) findViewById(R.id.base_pay_activity_tx);
		carriageTx = (TextView) findViewById(R.id.base_pay_carriage_tx);

		orderScheduleIb = (ImageButton) findViewById(R.id.orderSchedule_ib);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		amountpayableTx = (TextView) findViewById(R.id.pay_amountpayable_tx);
		backBtn = (Button) findViewById(R.id.back_btn);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		shopnameTx = (TextView) findViewById(R.id.pay_shopname_tx);
		phoneIb = (ImageButton) findViewById(R.id.phone_ib);
		rrr = (RelativeLayout) findViewById(R.id.rrr);
		itemamountTx = (TextView) findViewById(R.id.pay_itemamount_tx);

		payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a row re-highlights it and recalculates the price with the new method
				// and the current coupon. It uses mShopBiz11, which only exists after an
				// order-detail reply.
				mPayBean = (PayBean) parent.getItemAtPosition(position);
				payAdapter.updateSeType(mPayBean.getType_id());//更新UI
				mShopBiz11.addRequestCode(333);
				mShopBiz11.getActivityPrice(
						MoneyUtil.convertTwoDecimal(String.valueOf(item_amount)),
						coupon_id,
						shop_id, shop_type, mPayBean.getType_id() + "", order_id);
			}
		});

		payAdapter = new ChoosePayMethodAdapter(this);
		payListView.setAdapter(payAdapter);

		base_pay_pay_btn = (Button) findViewById(R.id.base_pay_pay_btn);
		base_pay_pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paying is a two-step chain: the chosen method and coupon are saved to the order
				// under code 7, and only a true reply calls submit. The button stays disabled
				// until a failure, a cancel or onResume enables it again, so it can't be tapped
				// twice.
				if (mPayBean == null || mPayBean.getType_id() == 0) {
					ToastUtil.show(PayCashierActivity.this, "请选择支付方式");
				} else {
					setIsDialogProgress(true);
					base_pay_pay_btn.setEnabled(false);
					orderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
					orderBiz.setOrderPaymentMethod(order_id, String.valueOf(mPayBean.getType_id()), coupon_id);
				}
			}
		});
		//优惠券
		couponRl = (LinearLayout) findViewById(R.id.toshop_first_coupon_rl);
		couponTx = (TextView) findViewById(R.id.toshop_first_coupon_tx);
		couponTxJian = (TextView) findViewById(R.id.toshop_first_coupon_tx_jian);
		couponRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayCashierActivity.this, OrderCouponActivity.class);
				Bundle bundle = new Bundle();
				// The picker gets the amount formatted to two decimals together with the shop type
				// and id. Its result returns through onActivityResult with request code 0x6f.
				bundle.putString("price", MoneyUtil.convertTwoDecimal(toCouponPrice));
				bundle.putString("type", shop_type + "");
				bundle.putString("shop_id", shop_id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0x6f);
			}
		});
		//活动
		activityRl = (RelativeLayout) findViewById(R.id.toshop_first_activity_rl);
		activityRl.setVisibility(8);
		activityTx = (TextView) findViewById(R.id.toshop_first_activity_tx);
	}

	@Override
	protected void initialize() {
		// With no extras the activity finishes at once. Otherwise every order field comes from the
		// extras. Only shop_type "3" or "1" starts a detail request, so any other type leaves the
		// amounts blank and loads no payment list.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			shop_id = bundle.getString("shop_id");
			shop_type = bundle.getString("shop_type");
			order_id = bundle.getString("order_id");
			coupon_id = bundle.getString("coupon_id");
			item_amount = bundle.getString("item_amount");
			shop_name = bundle.getString("shop_name");
			amount_payable = bundle.getString("amount_payable");
			// The coupon picker starts with the unadjusted payable amount.
			toCouponPrice = amount_payable;
			shopnameTx.setText(shop_name + "");
			if (mNoShopUrlBiz == null) {
				mNoShopUrlBiz = new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
			}
			if (orderBiz == null) {
				orderBiz = new OrderBiz(this);
				orderBiz.setHttpListener(this);
			}
			if (mOrderBiz == null) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}
			if ("3".equals(shop_type)) {//到店
				// A throwaway biz is enough here because its reply comes back to this listener
				// tagged with code 2, and it is not used again.
				OrderBiz biz = new OrderBiz(this);
				biz.setHttpListener(this);
				biz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				biz.getGoShopDetail(order_id);
			} else if ("1".equals(shop_type)) {//外卖
				OrderBiz biz = new OrderBiz(this);
				biz.setHttpListener(this);
				biz.addRequestCode(HTTP_TAG_ORDER_TAKEOUT_DETAIL_INFO);
				//指定订单查询详细信息
				biz.getTakeoutOrder(order_id);
				// Only takeout orders have box and carriage costs, so only this branch shows those
				// rows.
				boxcostLy.setVisibility(View.VISIBLE);
				carriageLy.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again when returning from an external payment app, so the user can retry after
		// leaving it without a result.
		base_pay_pay_btn.setEnabled(true);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every reply hides the progress dialog first, even replies that then start another
		// request.
		this.setIsDialogProgress(false);
		switch (requestCode) {
		case HTTP_TAG_ORDER_TAKEOUT_DETAIL_INFO:
			if (response instanceof OrderDetailResponse) {
				OrderDetailResponse detailResposne = (OrderDetailResponse) response;
				// The server's amounts overwrite the values from the extras. Both are normalized
				// to two decimals before display and before being sent in later price requests.
				item_amount = MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getOrder().getItem_amount()));
				amount_payable = MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getOrder().getAmount_payable()));
				itemamountTx.setText(String.format(getString(R.string.format_money_yuan), item_amount + ""));
				amountpayableTx.setText(String.format(getString(R.string.format_money_yuan), amount_payable + ""));
				carriageTx.setText("+" + String.format(getString(R.string.format_money_yuan),
						MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getOrder().getCarriage())) + ""));
				boxcostTx.setText("+" + String.format(getString(R.string.format_money_yuan),
						MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getOrder().getPackage_amount())) + ""));
				if (!TextUtils.isEmpty(detailResposne.getOrder().getCoupon_id())) {
					// An empty coupon id becomes null, so the detail reply decides the starting
					// coupon, not the intent extra.
					coupon_id = detailResposne.getOrder().getCoupon_id();	} else {
					coupon_id = null;
				}if (!TextUtils.isEmpty(detailResposne.getOrder().getCoupon_price())) {
					coupon1Tx.setText("-" + String.format(getString(R.string.format_money_yuan), detailResposne.getOrder().getCoupon_price()));
				}else{
					coupon1Tx.setText("-0.0元");
				}if (!TextUtils.isEmpty(detailResposne.getOrder().getDiscount_price())) {
					activity1Tx.setText("-" + String.format(getString(R.string.format_money_yuan), detailResposne.getOrder().getDiscount_price()));
				}else{
					activity1Tx.setText("-0.0元");
				}
				// The price biz and a fresh orderBiz are made here. This replaces the orderBiz
				// from initialize, and the pay button later uses the new one.
				mShopBiz11 = new ShopBiz(PayCashierActivity.this);
				mShopBiz11.setHttpListener(PayCashierActivity.this);
				//支付方式列表
				mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);
				// These two requests run in parallel. The payment list (code 6) leads to the first
				// price request, and the activity request (code 14) fills the promotion row.
				mNoShopUrlBiz.getPayList(shop_id, 0);
				orderBiz = new OrderBiz(PayCashierActivity.this);
				orderBiz.setHttpListener(PayCashierActivity.this);
				orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
				orderBiz.getActivityPoorPrice(item_amount,
						shop_id, shop_type);
			}
			break;
		case HTTP_TAG_GET_WEIXIN_INFO:
			if (response instanceof PayReq) {
				PayReq payReq = (PayReq) response;
				IWXAPI api = WXAPIFactory.createWXAPI(PayCashierActivity.this, "YOUR_WECHAT_APP_ID");
				api.sendReq(payReq);
			}
			break;
		case HTTP_TAG_GET_PAYMENT_LIST:
			// The reply is cast straight to an array. An empty or null array leaves the list and
			// the selection unchanged and skips the price request.
			PayBean[] payBeans = (PayBean[]) response;
			if (!Utils.isArrayEmpty(payBeans)) {
				mPayDataSource.clear();
				mPayDataSource.addAll(Arrays.asList(payBeans));
				// Going backward removes every type 4 entry while the indices of the entries not
				// yet checked stay valid. Example: types [2,4,5,6] become [2,5,6].
				for (int i = mPayDataSource.size() - 1; i >= 0; i--) {
					PayBean payBeanT = mPayDataSource.get(i);
					if (payBeanT.getType_id() == 4)
						mPayDataSource.remove(payBeanT);
				}
				payAdapter.update(mPayDataSource);
				// Going backward through the whole list means the lowest index with type 6 is
				// selected last and wins. If no type 6 exists, mPayBean keeps its earlier value.
				for (int i = mPayDataSource.size() - 1; i >= 0; i--) {//微信支付为默认
					if (mPayDataSource.get(i).getType_id() == 6) {
						mPayBean = mPayDataSource.get(i);
						payAdapter.updateSeType(mPayBean.getType_id());
					}
				}

				// The first price request of the session, sent with the default method and the
				// coupon id from the detail reply.
				mShopBiz11.addRequestCode(333);
				mShopBiz11.getActivityPrice(
						MoneyUtil.convertTwoDecimal(String
								.valueOf(item_amount)),
						coupon_id,
						shop_id,
						shop_type, mPayBean.getType_id() + "", order_id);
			}
			break;
		case HTTP_TAG_ORDER_DETAIL_INFO:
			// The to-shop version of the detail handling above. It reads the amounts from the
			// response itself, has no box or carriage cost, and then starts the same payment-list
			// and activity requests.
			if (response instanceof ToShopOrderResponse) {
				ToShopOrderResponse detailResposne = (ToShopOrderResponse) response;
				item_amount = MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getItem_amount()));
				amount_payable = MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getAmount_payable()));
				itemamountTx.setText(String.format(getString(R.string.format_money_yuan), item_amount + ""));
				amountpayableTx.setText(String.format(getString(R.string.format_money_yuan), amount_payable + ""));
				if (!TextUtils.isEmpty(detailResposne.getCoupon_id())) {
					coupon_id = detailResposne.getCoupon_id();} else {
					coupon_id = null;
				}if (!TextUtils.isEmpty(detailResposne.getCoupon_price())) {
					coupon1Tx.setText("-" + String.format(getString(R.string.format_money_yuan), detailResposne.getCoupon_price()));
				}else{
					coupon1Tx.setText("-0.0元");
				}if (!TextUtils.isEmpty(detailResposne.getDiscount_price())) {
					activity1Tx.setText("-" + String.format(getString(R.string.format_money_yuan), detailResposne.getDiscount_price()));
				}else{
					activity1Tx.setText("-0.0元");
				}
				mShopBiz11 = new ShopBiz(PayCashierActivity.this);
				mShopBiz11.setHttpListener(PayCashierActivity.this);
				//支付方式列表
				mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);
				mNoShopUrlBiz.getPayList(shop_id, 0);
				orderBiz = new OrderBiz(PayCashierActivity.this);
				orderBiz.setHttpListener(PayCashierActivity.this);
				orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
				orderBiz.getActivityPoorPrice(item_amount, shop_id, shop_type);
			}
			break;
		case HTTP_TAG_GET_ACTIVITY:
			// 活动
			if (response instanceof String[]) {
				// Index 0 is the activity text. An optional index 1 is shown as a deduction next
				// to the coupon. Example: a two-element array also sets couponTxJian to "-" plus
				// the second value.
				String activity[] = (String[]) response;
				if (activity != null && activity.length > 0) {
					activityRl.setVisibility(View.VISIBLE);	activityLy.setVisibility(View.VISIBLE);
					activityTx.setText(activity[0] + "");
					if (activity.length > 1) {
						couponTxJian.setText("-" + activity[1]);
					}
				}
			}
			break;
		case HTTP_TAG_CHANGE_PAYMENT_METHOD:
			// The unboxing assumes this reply is a Boolean. False does nothing, and the button
			// stays disabled until onResume or a failure.
			Boolean b = (Boolean) response;
			if (b) {
				submit();
			}
			break;
		case HTTP_TAG_GET_TN://银联
			String tnInf = (String) response;
			if (TextUtils.isEmpty(tnInf)) {
				ToastUtil.show(PayCashierActivity.this, R.string.faild_get_tn);
			} else {
				// Starts the UnionPay plugin with the server-issued tn. Its result comes back
				// through onActivityResult as the "pay_result" extra.
				UPPayAssistEx.startPayByJAR(PayCashierActivity.this, PayActivity.class, null, null, tnInf, "00");
			}
			break;
		case HTTP_TAG_GET_ZHIFUBAO_INFO:
			String tnInf1 = (String) response;
			if (TextUtils.isEmpty(tnInf1)) {
				ToastUtil.show(PayCashierActivity.this, R.string.faild_get_zhifubao_orderInfo);
			} else {
				// The Alipay helper reports back through handlePayResult, which this activity
				// implements.
				ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(PayCashierActivity.this);
				zPutil.setZhifubaoPayHandle(PayCashierActivity.this);
				zPutil.pay(tnInf1);
			}
			break;
		case HTTP_TAG_GET_BDWALLET_INFO:
			String tnInf2 = (String) response;
			if (TextUtils.isEmpty(tnInf2)) {
				ToastUtil.show(PayCashierActivity.this, R.string.faild_get_zhifubao_orderInfo);
			} else {
				// The SDK is given an empty extra-parameter map. Its outcome goes to
				// handlepayResult.
				Map<String, String> map = new HashMap<String, String>();
				BaiduPay.getInstance().doPay(PayCashierActivity.this, tnInf2, new PayCallBack() {
					@Override
					public boolean isHideLoadingDialog() {
						return true;// 设置成true,表示sdk内部不显示加载框
					}

					@Override
					public void onPayResult(int stateCode, String payDesc) {
						handlepayResult(stateCode, payDesc);
					}
				}, map);
			}
			break;
		case 333:
			if (response instanceof ActivityPrice) {
				ActivityPrice price = (ActivityPrice) response;
				if (price != null) {
					// Both branches show the recalculated payable amount. A state other than "1"
					// also drops the coupon from the screen and from later requests, and the
					// rejected price becomes the new basis for the coupon picker.
					if (price.getCoupon_state().equals("1")) {//优惠券可用
						amountpayableTx.setText(String.format(getString(R.string.format_money_yuan), price.getAmount_payable()));
					} else {//不可用
						amountpayableTx.setText(String.format(getString(R.string.format_money_yuan), price.getAmount_payable()));
						coupon_id = null;
						couponTx.setText("");
						coupon1Tx.setText("-0.00元");

						toCouponPrice = price.getAmount_payable();
					}if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
						couponTxJian.setText("-" + price.getActivity_poor_price());
						activity1Tx.setText("-" + String.format(getString(R.string.format_money_yuan), price.getActivity_poor_price()));
					}else{
						couponTxJian.setText("");
						activity1Tx.setText("-0.00元");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Any failed request, including the payment-method or pay-info calls, hides the progress
		// dialog and lets the user tap pay again.
		this.setIsDialogProgress(false);
		base_pay_pay_btn.setEnabled(true);
	}

	private void submit() {
		setIsDialogProgress(true);
		// Types 2, 5 and 7 request provider data from the server. Type 6 first checks the
		// installed WeChat app. Any other type does nothing, and the progress dialog and disabled
		// button stay until a reply or onResume.
		switch (mPayBean.getType_id()) {
		case 2:
			getTN();//银联
			break;
		case 5:
			getZhifubaoPayInfo();//支付宝
			break;
		case 6:
			// The progress dialog is turned off before the version check and back on only when the
			// request is actually sent. On an unsupported version the button is enabled again and
			// a message explains why.
			setIsDialogProgress(false);
			IWXAPI api = WXAPIFactory.createWXAPI(PayCashierActivity.this, "YOUR_WECHAT_APP_ID");
			if (api.getWXAppSupportAPI() >= 570425345) {//判断是否支持微信支付
				setIsDialogProgress(true);
				getWeixinPayInfo();
			} else {
				base_pay_pay_btn.setEnabled(true);
				ToastUtil.show(PayCashierActivity.this, R.string.install_weixin_can_pay);
			}
			break;
		case 7:
			mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
			mOrderBiz.getBdwalletPayOrderInfo(order_id);
			break;
		default:
			break;
		}
	}
	//银联 获取tn
	private void getTN() {
		mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
		mOrderBiz.getYinlianPayTN(order_id);
	}
	//支付宝
	private void getZhifubaoPayInfo(){
		mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
		mOrderBiz.getZhifubaoPayOrderInfo(order_id);
	}

	//微信
	private void getWeixinPayInfo(){
		mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
		mOrderBiz.getWeixinPayOrderInfo(order_id);
	}

	//支付宝
	@Override
	public void handlePayResult(boolean resultState) {
		// A false result only enables the button again. Success takes the shared finish path.
		if (resultState) {
			handlePaySuccess();
		} else {
			base_pay_pay_btn.setEnabled(true);
		}
	}

	/***
	 * 当银联返回订单支付结果时，函数被调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coupon results are handled first. Execution then falls through to the UnionPay
		// "pay_result" check, which only needs data to be non-null.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x6f://优惠券
				coupon_id = data.getStringExtra("coupon_id");
				couponTx.setText("已抵用" + data.getStringExtra("price") + "元");
				coupon1Tx.setText("-" + String.format(getString(R.string.format_money_yuan), data.getStringExtra("price")));
				// Without a chosen payment method the price is not recalculated. The coupon text
				// is updated, but the payable amount isn't until a method is picked.
				if (mPayBean == null || mPayBean.getType_id() == 0) {
				} else {
					mShopBiz11.addRequestCode(333);
					mShopBiz11.getActivityPrice(
							MoneyUtil.convertTwoDecimal(String
									.valueOf(item_amount)),
							coupon_id,
							shop_id,
							shop_type, mPayBean.getType_id() + "", order_id);//333为支付方式选择网络请求，本页面共用该标识
				}
				break;
			default:
				break;
			}
		}
		if (data == null) {
			return;
		}
		String msg = "";
		String str = data.getExtras().getString("pay_result");
		// "success" and "fail" match in any case, but "cancel" must match exactly. Any other value
		// shows an empty toast.
		if ("success".equalsIgnoreCase(str)) {
			msg = "支付成功！";
			handlePaySuccess();
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
			base_pay_pay_btn.setEnabled(true);
		} else if ("cancel".equals(str)) {
			msg = "您取消了支付";
			base_pay_pay_btn.setEnabled(true);
		}
		ToastUtil.show(this, msg);
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		super.onReceiveBroadcast(intent);
		// Broadcast code 708 takes the success path and 709 allows a retry; other codes are
		// ignored here.
		switch (intent) {
		case 708:
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
			break;
		case 709:
			ToastUtil.show(this, "支付失败");
			base_pay_pay_btn.setEnabled(true);
			break;
		default:
			break;
		}
	}
	//百度钱包
	private void handlepayResult(int stateCode, String payDesc) {
		// Logs payDesc's length, so a null description from the SDK would throw here.
		LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
		String des = null;
		// Only 0 counts as success. Codes 2 and 6 and unknown codes enable the button again. Codes
		// 1, 3, 4, 5 and 7 only show a message and leave the button disabled. An unknown code is
		// added to the text, e.g. 9 gives "支付失败9".
		switch (stateCode) {
		case 0:
			des = "支付成功";
			handlePaySuccess();
			break;
		case 1:
			des = "支付处理中";
			break;
		case 2:
			base_pay_pay_btn.setEnabled(true);
			des = "取消";
			break;
		case 3:
			des = "不支持该种支付方式";
			break;
		case 4:
			des = "无效的登陆状态";
			break;
		case 5:
			des = "登陆失败";
			break;
		case 6:
			base_pay_pay_btn.setEnabled(true);
			des = "支付失败";
			break;
		case 7:
			des = "退出登录";
			break;
		default:
			base_pay_pay_btn.setEnabled(true);
			des = "支付失败";
			des += stateCode;
			break;
		}
		Toast.makeText(PayCashierActivity.this, des, Toast.LENGTH_SHORT).show();
	}


	private void handlePaySuccess() {
		// Shop type "3" broadcasts 604 and "1" broadcasts 605. Any other type broadcasts nothing
		// but still finishes.
		if ("3".equals(shop_type)) {
			sendBroadcast(604);
		} else if ("1".equals(shop_type)) {
			sendBroadcast(605);
		}
		finish();
	}

	public static void startPayActivity(Context context, String shop_id, String shop_type, String order_id, String coupon_id) {
		// Sets only the shop, type, order and coupon extras. The other extras read in initialize
		// stay null until the order-detail reply fills the amounts.
		Intent intent = new Intent(context, PayCashierActivity.class);
		intent.putExtra("shop_id", shop_id);
		intent.putExtra("shop_type", shop_type);
		intent.putExtra("order_id", order_id);
		intent.putExtra("coupon_id", coupon_id);
		context.startActivity(intent);
	}

}
