/*
 * Displays one takeout order and drives its payment, completion and cancellation. initialize reads
 * the order id and source from the launching extras and asks for the order detail. Every HTTP
 * result lands in onResponse or onFailure, which switch on the request code registered just before
 * each call. A detail result is stored in detailResposne and rendered by initOrder, and it then
 * triggers the payment-method list and a price recalculation. Payments go through submit to a
 * per-method request, and each success path (UnionPay result, Alipay callback, Baidu Wallet
 * callback or broadcast) ends in handlePaySuccessRes. handlePaySuccessRes marks the order paid
 * locally and refetches it from the server.
 */
package com.landatia.hbd.modul.takeout.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.landatia.hbd.AddCommentActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.PraiseActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.ShopProfileActivity;
import com.landatia.hbd.TakeFoodCodeActivity;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.adapter.TakeoutOrderDetailAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.OrderDetailListResp;
import com.landatia.hbd.model.OrderDetailResponse;
import com.landatia.hbd.model.OrderMetaListResp;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.base.activity.PayCashierActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single HTTP listener for mOrderBiz, mShopBiz and mNoShopUrlBiz, so all of their
 * results share one switch in onResponse. It also receives the Alipay outcome through
 * IZhifubaoPayHandle.
 */
public class TakeoutDetailActivity extends BaseActivity implements View.OnClickListener, OnHttpListener, ZhifubaoPayCommon.IZhifubaoPayHandle {
	/**
	 * Created in initialize, or lazily in onNewIntent if it is still null.
	 */
	private OrderBiz mOrderBiz;
	/** 修改支付状态 */
	private static final int HTTP_TAG_CHANGE_PAY_STATUS = 0x01;
	/** 获取订单详情 */
	private static final int HTTP_TAG_ORDER_DETAIL_INFO = 0x02;
	/** 获取订单状态列表 */
	private static final int HTTP_TAG_ORDER_STATUS_LIST = 0x03;
	/** 完成订单 */
	private static final int HTTP_TAG_COMPLETE_ORDER = 0x04;
	/**
	 * Requests the UnionPay transaction number; onResponse passes a non-empty result to
	 * UPPayAssistEx.
	 */
	private static final int HTTP_TAG_GET_TN = 0x05;
	/** 获取支付方式列表 */
	private static final int HTTP_TAG_GET_PAYMENT_LIST = 0x06;
	/** 改变支付方式 */
	private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 0x07;
	/** 订单重改 */
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 0x08;
	/** 获取微信支付订单信息 */
	private static final int HTTP_TAG_GET_WEIXIN_INFO=13;
	/** 获取支付宝支付订单信息 */
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 0x0c;
	/**
	 * All HTTP tags must stay distinct across the three biz objects because one switch handles
	 * them. For example, 0x0c is 12 and the WeChat tag is 13, so the two do not clash.
	 */
	private static final int HTTP_TAG_GET_BDWALLET_INFO = 0x0f;
	/**
	 * Request code for startActivityForResult. It shares the value 1 with
	 * HTTP_TAG_CHANGE_PAY_STATUS without conflict, because activity results arrive in
	 * onActivityResult and not in onResponse.
	 */
	private static final int REQUEST_CODE_LOGIN = 0x01;
	/**评论请求码*/
	private static final int COMMENT_CODE = 0x6f;
	private TakeoutOrderDetailAdapter mAdapter;
	/**
	 * Values 2 and 4 switch the delivery-location label, and the value is passed as the shop type
	 * to the schedule dialog.
	 */
	private int mSource;
	/**
	 * The payment method currently chosen. initOrder resets its type to the order's pay method,
	 * the payment-list response replaces it with the first entry, a list click replaces it again,
	 * and submit may force its type to 6.
	 */
	private PayBean mPayBean;
	private SPreferenceConfig mDbConfig;

	private TextView pay_method2;
	private ListViewEx mListView,payListView;
	private ImageView confirmImg,submitImg,sendImg,finishImg;
	private TextView confirmTx,submitTx,sendTx,finishTx,userNameTx,
			mOrderNumberTv, mShopNameTv, mCreateDateTv, mOrderType,
			mTotalNumberTv, mPayMethodTv, mPayStateTv, mdeliveryAddressTv,
			mUserPhoneTv, mCommodityTotalPrice, mRemarkTv, mDeliverLocationTv, mPaymentTv,
			mShouldPayTv,mFreightTv,mealboxTv,huiTx,couponTx;
	private TextView pay_choose_btn;
	private View confirmVw,submitVw,sendVw,finishVw;
	private RelativeLayout takeout_praise_llayout_one,takeout_praise_llayout_two;
	private Button cancelBtn,cancelBtn1,mSubmitBtn,commentBtn;
	private ImageView mShopLogoIv;
	private OrderScheduleCommon mScheduleCommon;
	private View mBottomView;
	private ShopBiz mShopBiz;

	/**
	 * Becomes true once a method is picked or the payment list auto-selects one; the
	 * payment_choose_ll click requires it.
	 */
	private Boolean isSelectPay=false;
	/**
	 * Sent through mShopBiz for the price recalculation, and cleared of its coupon on failure in
	 * onFailure.
	 */
	private static final int HTTP_TAG_CHANGE_PAY_METHOD = 333;
	private static final int HTTP_TAG_CANCEL_ORDER = 334;
	private LinearLayout payTypeLy,stateLy,amount_payableLy;
	private ChoosePayMethodAdapter payAdapter;
	/**
	 * Backing list for payAdapter, cleared and refilled on each non-empty payment-list response.
	 */
	private List<PayBean> mPayDataSource=new ArrayList<PayBean>();
	private NoShopUrlBiz mNoShopUrlBiz;
	private TextView amount_payableTx, amount_payable111Tx, item_amountTx,roomTx;
	/**
	 * Taken from the order when non-empty, and cleared when the price response's coupon_state is
	 * not "1" or the price request fails. Later price, payment-method and cashier requests are
	 * sent with whatever value remains.
	 */
	private String coupon_id;
	private LinearLayout mLLPayChoose;
	private RelativeLayout order_verification_code_rl;
	private String confirm_order;
	/**
	 * The shop's confirm_order flag from the latest detail response. When it is "1", the method
	 * list is hidden, the choose row opens PayCashierActivity, and submit forces type 6.
	 */
	private String confirm_order2;
	/**
	 * Copied from the order on each detail response and shown as the meal-box fee.
	 */
	private float package_amount;

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused instance gets new extras here: it rebinds the order id and source and refetches
		// both the detail and the status list. initialize fetches the status list only for
		// notification launches.
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if(mOrderBiz == null) {
				mOrderBiz = new OrderBiz(TakeoutDetailActivity.this);
				mOrderBiz.setHttpListener(this);
			}
			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");

			// An empty order id closes the screen, as in initialize.
			if (TextUtils.isEmpty(orderId)) {
				finish();
			} else {
				if (mSource == 2
						|| mSource == 4) {
					mDeliverLocationTv.setText(R.string.delivery_goods_location);
				}
				// 获取订单详情
				setIsDialogProgress(true);
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getTakeoutOrder(orderId);

				// 获取订单状态列表
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
				// Relies on mShopBiz and mNoShopUrlBiz already created by initialize; they are not
				// recreated here.
				mOrderBiz.getOrderMeta(orderId);
			}
		}
	}

	private String orderId;
	/**
	 * The latest order detail. It stays null until the first detail response, and most handlers
	 * dereference it.
	 */
	private OrderDetailResponse detailResposne;

	/**
	 * Only sets the layout; views are looked up in findView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.takeout_detail);
	}

	@Override
	protected void findView() {
		pay_method2=(TextView) findViewById(R.id.pay_method2);
		mBottomView = findViewById(R.id.bottom_ll);
		mShouldPayTv=(TextView) findViewById(R.id.should_pay_tv);
		mFreightTv=(TextView) findViewById(R.id.freight_tv);
		mealboxTv=(TextView) findViewById(R.id.mealbox_tv);

		pay_choose_btn=(TextView) findViewById(R.id.pay_choose_btn);
		takeout_praise_llayout_one =(RelativeLayout) findViewById(R.id.takeout_praise_llayout_one);
		takeout_praise_llayout_two =(RelativeLayout) findViewById(R.id.takeout_praise_llayout_two);
		takeout_praise_llayout_two.setOnClickListener(this);

		// 初始化SP
		mDbConfig = new SPreferenceConfig(this);

		mDeliverLocationTv = (TextView) findViewById(R.id.delivery_location_tv1);
		mListView = (ListViewEx) findViewById(R.id.listView);

		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);

		mAdapter = new TakeoutOrderDetailAdapter(this);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
		findViewById(R.id.phone_ib).setOnClickListener(this);

		mOrderNumberTv = (TextView) findViewById(R.id.orderNumber_tv1);
		mShopNameTv = (TextView) findViewById(R.id.shopName1_tv);
		mOrderType = (TextView) findViewById(R.id.orderType_tv);
		mCreateDateTv = (TextView) findViewById(R.id.date_tv1);
		mdeliveryAddressTv = (TextView) findViewById(R.id.deliveryAddress_tv);
		mUserPhoneTv = (TextView) findViewById(R.id.orderPhone_tv1);
		userNameTx = (TextView) findViewById(R.id.username_tv);
		mPaymentTv = (TextView) findViewById(R.id.payment_tv);
		mRemarkTv = (TextView) findViewById(R.id.orderRemark_tv);
		mCommodityTotalPrice = (TextView) findViewById(R.id.totalPrice_tv);
		mTotalNumberTv = (TextView) findViewById(R.id.totalNumber_tv);
		mPayMethodTv = (TextView) findViewById(R.id.pay_method1);
		mPayStateTv = (TextView) findViewById(R.id.payState_tv);
		mShopLogoIv = (ImageView) findViewById(R.id.imageView);

		commentBtn=(Button) findViewById(R.id.comment_btn);
		// Opens the comment screen for a result; onActivityResult hides this button when it
		// returns RESULT_OK.
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("order_ids", orderId);
				Intent intent = new Intent(TakeoutDetailActivity.this,
						AddCommentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, COMMENT_CODE);
			}
		});

		huiTx=(TextView) findViewById(R.id.first_after_activity_hui_tx);
		couponTx=(TextView) findViewById(R.id.first_after_coupon_tx);
		// The discount and coupon rows start hidden; initOrder or the price response shows them
		// when values exist.
		findViewById(R.id.first_after_activity_hui_ly).setVisibility(View.GONE);
		findViewById(R.id.first_after_coupon_ly).setVisibility(View.GONE);

		payTypeLy = (LinearLayout) findViewById(R.id.frist_after_pay_type_ly);
		payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list is filled only after a detail response, so detailResposne is already
				// set when an item is tapped.
				isSelectPay = true;
				mPayBean = (PayBean) parent.getItemAtPosition(position);
				payAdapter.updateSeType(mPayBean.getType_id());

				//商户订单价格计算
				mShopBiz.addRequestCode(HTTP_TAG_CHANGE_PAY_METHOD);
				// Recomputes the payable amount for the new method. It sends the item amount to
				// two decimals, the coupon, the shop id, "1", the type id and the order id, and
				// the answer arrives as HTTP_TAG_CHANGE_PAY_METHOD.
				mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getOrder().getItem_amount())),
						coupon_id,detailResposne.getOrder().getShop_id()+"","1",mPayBean.getType_id()+"",detailResposne.getOrder().getOrder_id());

			}
		});

		payAdapter = new ChoosePayMethodAdapter(this);
		payListView.setAdapter(payAdapter);

		cancelBtn =(Button) findViewById(R.id.toshop_cancel_btn);
		cancelBtn.setOnClickListener(this);
		cancelBtn1 =(Button) findViewById(R.id.toshop_cancel_btn1);
		cancelBtn1.setOnClickListener(this);
		mLLPayChoose = (LinearLayout) findViewById(R.id.payment_choose_ll);
		// This row is wrapped in SlowOnClickListener with this activity and 2500. The
		// payment_choose_ll case in onClick holds the handling.
		mLLPayChoose.setOnClickListener(new SlowOnClickListener(this, 2500));

		findViewById(R.id.frist_after_shop_rl).setOnClickListener(this);

		stateLy = (LinearLayout) findViewById(R.id.takeout_state_ly);
		stateLy.setVisibility(View.GONE);

		amount_payableLy = (LinearLayout) findViewById(R.id.order_detail_amount_payable_ly);
		amount_payableTx = (TextView) findViewById(R.id.order_detail_amount_payable_tx);
		amount_payable111Tx = (TextView) findViewById(R.id.order_detail_amount_payable111_tx);
		amount_payableLy.setVisibility(View.GONE);
		item_amountTx = (TextView) findViewById(R.id.order_detail_item_amount_tx);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		//dp int 转int px
		int w=(width/4-dip2px(this,42))/2;

		confirmImg=(ImageView) findViewById(R.id.takeout_confirm_img);
		submitImg=(ImageView) findViewById(R.id.takeout_submit_img);
		sendImg=(ImageView) findViewById(R.id.takeout_send_img);
		finishImg=(ImageView) findViewById(R.id.takeout_finish_img);

		confirmVw=findViewById(R.id.takeout_confirm_vw);
		submitVw=findViewById(R.id.takeout_submit_vw);
		sendVw=findViewById(R.id.takeout_send_vw);
		finishVw=findViewById(R.id.takeout_finish_vw);

		// The first connector gets one half-gap and each later one gets two; with the example
		// above that is 72 px and 144 px.
		confirmVw.getLayoutParams().width=w;
		submitVw.getLayoutParams().width=w*2;
		sendVw.getLayoutParams().width=w*2;
		finishVw.getLayoutParams().width=w*2;

		confirmTx=(TextView) findViewById(R.id.takeout_confirm_tx);
		submitTx=(TextView) findViewById(R.id.takeout_submit_tx);
		sendTx=(TextView) findViewById(R.id.takeout_send_tx);
		finishTx=(TextView) findViewById(R.id.takeout_finish_tx);

		roomTx=(TextView) findViewById(R.id.takeout_send_room_time_tx);

		order_verification_code_rl=(RelativeLayout) findViewById(R.id.order_verification_code_rl);
		// Stays hidden until initOrder finds a non-empty bar code.
		order_verification_code_rl.setVisibility(View.GONE);
		order_verification_code_rl.setOnClickListener(this);
	}

    @Override
    protected void initialize() {
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);

		Bundle bundle = getIntent().getExtras();
		if(bundle == null) {
			finish();
		} else {
			confirm_order = bundle.getString("confirm_order");
			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");
			// Defaults to false when the extra is absent.
			boolean isNotice = bundle.getBoolean("isNotice", false);


			if(TextUtils.isEmpty(orderId)) {
				finish();
			} else {
				if (mSource == 2
						|| mSource == 4) {
					mDeliverLocationTv.setText(R.string.delivery_goods_location);
				}
				// 获取订单详情
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getTakeoutOrder(orderId);

				// 如果是从通知栏跳转过来的，要查一下订单状态
				if(isNotice) {
					// 获取订单状态列表
					mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
					mOrderBiz.getOrderMeta(orderId);
				}

				// 初始化商户业务类
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);

				mNoShopUrlBiz=new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.orderSchedule_ib:
				// The response opens the schedule dialog when the status list is non-empty.
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
				mOrderBiz.getOrderMeta(orderId);
				break;

			case R.id.phone_ib:
				// phone is filled by initOrder from the shop, so it is empty until a detail
				// response arrives.
				if(!TextUtils.isEmpty(phone)) {
					SystemIntentUtil.gotoDailUI(this, phone);
				}
				break;

			case R.id.btnSave:
				if(detailResposne != null) {
					// Disabled until the next response; onResponse re-enables it on every result,
					// and onFailure does so for most tags.
					mSubmitBtn.setEnabled(false);
					mOrderBiz.addRequestCode(HTTP_TAG_COMPLETE_ORDER);
					// The shop URL is set just for this changeOrderState call and cleared right
					// after it.
					mOrderBiz.setShopUrl(detailResposne.getShop().getShop_url());
					mOrderBiz.changeOrderState(String.valueOf(detailResposne.getOrder().getOrder_id()));
					mOrderBiz.setShopUrl("");
				}
				break;

			case R.id.frist_after_shop_rl:
				// A shop id of 0 is treated as having no shop to open.
				if(detailResposne!=null && detailResposne.getOrder().getShop_id()!=0) {
					ShopResponse bean = new ShopResponse();
					bean.setId(detailResposne.getOrder().getShop_id());
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("data", bean);
					startIntent(ShopProfileActivity.class, bundle1);
				}
				break;

			case R.id.order_verification_code_rl://条码
				// The row is only shown when initOrder found a bar code, so the detail is loaded
				// by the time it can be tapped.
				Bundle one_ver_bundle = new Bundle();
				one_ver_bundle.putString("bar_code", detailResposne.getOrder().getBar_code());
				one_ver_bundle.putString("verification_show_type", detailResposne.getOrder().getVerification_show_type());
				startIntent(TakeFoodCodeActivity.class, one_ver_bundle);
				break;

			case R.id.toshop_cancel_btn:
			case R.id.toshop_cancel_btn1:
				// Both cancel buttons share this path, but only cancelBtn is disabled. The
				// HTTP_TAG_CANCEL_ORDER result or failure re-enables it.
				cancelBtn.setEnabled(false);
				mShopBiz.addRequestCode(HTTP_TAG_CANCEL_ORDER);
				mShopBiz.getUpdateOrder(detailResposne.getOrder().getOrder_id(), detailResposne.getOrder().getShop_id()+"");
				break;

			case R.id.takeout_praise_llayout_two:
				Bundle bundle = new Bundle();
				bundle.putString("order_ids", orderId);
				startIntent(PraiseActivity.class, bundle);

				break;

			case R.id.payment_choose_ll:
				// Proceeds only with a selected method whose type id is non-zero. Shops with
				// confirm_order2 "1" go to the cashier screen with the order amounts. Other shops
				// first save the method on the server, and that response then starts the payment
				// or cash handling.
				if (isSelectPay && mPayBean!=null && mPayBean.getType_id()!=0) {
					if (confirm_order2!=null && confirm_order2.equals("1")) {
						Bundle bundle2 = new Bundle();
						bundle2.putString("shop_id", String.valueOf(detailResposne.getOrder().getShop_id()));
						bundle2.putString("order_id", detailResposne.getOrder().getOrder_id());
						bundle2.putString("coupon_id", coupon_id);
						bundle2.putString("shop_type", "1");
						bundle2.putString("shop_name", detailResposne.getShop().getName());
						bundle2.putString("item_amount", MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getItem_amount())));
						bundle2.putString("amount_payable", MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getAmount_payable())));

						startIntent(PayCashierActivity.class, bundle2);
					} else {
						setIsDialogProgress(true);
						mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
						mOrderBiz.setOrderPaymentMethod(detailResposne.getOrder().getOrder_id(), String.valueOf(mPayBean.getType_id()), coupon_id);
					}
				}else {
					ToastUtil.show(TakeoutDetailActivity.this, "请选择支付方式");
				}
				break;
		}
	}

	/**获取银联支付tn*/
	private void getTN() {
		if(detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(orderId);
		}
	}

	/**
	 * 获取支付宝支付信息
	 */
	private void getZhifubaoPayInfo() {
		// Needs the loaded detail for the order id; the result starts ZhifubaoPayCommon in
		// onResponse.
		if(detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(detailResposne.getOrder().getOrder_id());
		}
	}

	/**
	 * 获取微信支付信息
	 */
	private void getWeixinPayInfo() {
		// The result is a PayReq that onResponse sends to the WeChat app.
		if(detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(detailResposne.getOrder().getOrder_id());
		}
	}

	/**
	 * Renders detailResposne into every view and needs it to be non-null. It runs after each
	 * detail response and after local changes (completion, cancellation, payment) so the screen
	 * updates before the refetch returns. Later blocks can override visibilities set by earlier
	 * ones.
	 */
	private void initOrder() {

		//商户关闭货到付款
		if (confirm_order2!=null && confirm_order2.equals("1")) {
			payListView.setVisibility(View.GONE);
			pay_method2.setText("在线支付");
		}

		// Sums price times quantity over the item list. For example, items at 12.5×2 and 8×1 give
		// a totalPrice of 33 and a totalNumber of 3.
		float totalPrice = 0;
		int totalNumber = 0;
		for (OrderDetailListResp bean : detailResposne.getList()) {
			totalPrice += bean.getPrice() * bean.getItem_number();
			totalNumber += bean.getItem_number();
		}

		if(mPayBean == null) {
			mPayBean = new PayBean();
		}
		// Overrides any selection from the method list with the order's stored method until the
		// payment-list response reselects the first entry.
		mPayBean.setType_id(detailResposne.getOrder().getPay_method());

		mFreightTv.setText(String.format(getString(R.string.format_yuan),MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getCarriage()))));
		mealboxTv.setText(String.format(getString(R.string.format_yuan),MoneyUtil.convertDecimal(String.valueOf(package_amount))));
		mShouldPayTv.setText(String.format(getString(R.string.format_money),MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getAmount_payable()))));

		amount_payableTx.setText(String.format(getString(R.string.format_money),MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getAmount_payable()))));
		item_amountTx.setText(String.format(getString(R.string.format_money),MoneyUtil.convertDecimal(String.valueOf(detailResposne.getOrder().getItem_amount()))));

		if (!TextUtils.isEmpty(detailResposne.getOrder().getRoom_time())) {
			roomTx.setText(detailResposne.getOrder().getRoom_time()+"");
		}else {
			roomTx.setText("");
		}
		roomTx.setText(detailResposne.getOrder().getRoom_time()+"");

		boolean isComplete = false;
		commentBtn.setVisibility(View.GONE);
		// States 1 and 2 are pending, 3 is accepted awaiting delivery, 4 is delivered and
		// complete, and 5 is invalid. Any other value just shows the pending label.
		switch (detailResposne.getOrder().getState()) {
			case 1:// 待确认
			case 2:// 待接单

				mOrderType.setText(R.string.order_type3);
				mSubmitBtn.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.VISIBLE);
				payTypeLy.setVisibility(View.VISIBLE);

				// An unpaid order at a confirm-first shop has its choose row disabled and greyed;
				// state 3 re-enables it below.
				if (detailResposne.getOrder().getPay_state()!=1 && confirm_order2!=null && confirm_order2.equals("1")) {
					mLLPayChoose.setEnabled(false);
					pay_choose_btn.setTextColor(Color.parseColor("#424242"));
					Toast toast =Toast.makeText(this,"你的订单已提交，请等待商户确认！",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0, 0);
					toast.show();
				}

				if(detailResposne.getOrder().getState() == 3 || detailResposne.getOrder().getPay_state() == 1) {
					cancelBtn.setVisibility(View.GONE);
				}
				break;

			case 3:// 已接单 待送货

				if (detailResposne.getOrder().getPay_state()!=1 && confirm_order2!=null && confirm_order2.equals("1")) {
					mLLPayChoose.setEnabled(true);
					pay_choose_btn.setTextColor(Color.WHITE);
					Toast toast = Toast.makeText(this,"商户已确认订单，请尽快支付哦！",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0, 0);
					toast.show();
				}

				mOrderType.setText(R.string.order_type3);

				mSubmitBtn.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.VISIBLE);
				payTypeLy.setVisibility(View.VISIBLE);
				break;

			case 4:// 已送货 完成
				findViewById(R.id.pay_method1_rl).setVisibility(View.VISIBLE);
				amount_payableLy.setVisibility(View.VISIBLE);

				// Marks states 4 and 5 so a paid order hides the submit button in the pay-state
				// switch.
				isComplete = true;
				mSubmitBtn.setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				payTypeLy.setVisibility(View.GONE);
				mOrderType.setText(R.string.order_type4);
				takeout_praise_llayout_one.setVisibility(View.GONE);
				takeout_praise_llayout_two.setVisibility(View.VISIBLE);

				//是否能评论
				if (detailResposne.getOrder().getIs_comment()==1) {
					commentBtn.setVisibility(View.GONE);
				}else {
					commentBtn.setVisibility(View.VISIBLE);
				}
				break;

			case 5:// 无效
				findViewById(R.id.invalidReasons_llayout).setVisibility(View.VISIBLE);

				mOrderType.setText(R.string.order_type5);
				isComplete = true;
				mSubmitBtn.setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				payTypeLy.setVisibility(View.GONE);
				break;

			default:
				mOrderType.setText(R.string.order_type3);
				break;
		}

		mPayMethodTv.setText(PayBean.getPayName(detailResposne.getOrder().getPay_method()));
		mPaymentTv.setText(PayBean.getPayName(detailResposne.getOrder().getPay_method()));

		// Methods 0 and 1 hide the pay-state label, 2, 5, 6 and 7 show it per pay_state, and 4
		// gets its own layout. Any other value keeps what the state switch set.
		switch (detailResposne.getOrder().getPay_method()) {
			case 0:
			case 1:
				mPayStateTv.setVisibility(View.GONE);
				break;

			case 2:// 银联支付
			case 5:// 支付宝支付
			case 6:// 微信支付
			case 7:// 百度钱包支付
				mPayStateTv.setVisibility(View.VISIBLE);
				// A pay_state other than 0 or 1 leaves the label and visibilities as they were.
				switch (detailResposne.getOrder().getPay_state()) {
					case 0:
						mPayStateTv.setText(R.string.payment_doing);
						mSubmitBtn.setVisibility(View.GONE);
						stateLy.setVisibility(View.GONE);
						break;

					case 1:
						mPayStateTv.setText(R.string.payment_complete);
						if (isComplete) {
							mSubmitBtn.setVisibility(View.GONE);
						} else {
							mSubmitBtn.setVisibility(View.VISIBLE);
						}
						mBottomView.setVisibility(View.GONE);
						payTypeLy.setVisibility(View.GONE);
						stateLy.setVisibility(View.VISIBLE);

						findViewById(R.id.pay_method1_rl).setVisibility(View.VISIBLE);
						amount_payableLy.setVisibility(View.VISIBLE);
						break;
				}
				break;

			case 4:
				amount_payableLy.setVisibility(View.VISIBLE);
				findViewById(R.id.pay_method1_rl).setVisibility(View.VISIBLE);
				stateLy.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.GONE);
				payTypeLy.setVisibility(View.GONE);
				mPayStateTv.setVisibility(View.GONE);
				cancelBtn1.setVisibility(View.GONE);
				mSubmitBtn.setVisibility(View.GONE);
				amount_payable111Tx.setText("应付金额:");
				// For method 4, states 1 and 2 offer cancelBtn1, state 3 offers submit, and state
				// 4 relabels the amount as actually paid.
				switch (detailResposne.getOrder().getState()){
					case 1:
					case 2:
						cancelBtn1.setVisibility(View.VISIBLE);
						break;

					case 3:
						mSubmitBtn.setVisibility(View.VISIBLE);
						break;

					case 4:
						amount_payable111Tx.setText("实付金额:");
						break;
				}
				break;
		}

		phone = detailResposne.getShop().getPhone();

		mShopNameTv.setText(detailResposne.getShop().getName());
		mCreateDateTv.setText(detailResposne.getOrder().getCreate_time());

		// The shop logo field is appended to a fixed host as a path.
		ImageLoader.getInstance().displayImage("http://www.takeout.example"+detailResposne.getShop().getLogo(), mShopLogoIv);

		mCommodityTotalPrice.setText(String.format(getResources().getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		mTotalNumberTv.setText(String.format(getString(R.string.format_number), String.valueOf(totalNumber)));
		mAdapter.update(detailResposne.getList());

		mOrderNumberTv.setText(detailResposne.getOrder().getOrder_id());
		mdeliveryAddressTv.setText(detailResposne.getOrder().getAddress());
		mUserPhoneTv.setText(detailResposne.getOrder().getPhone());
		userNameTx.setText(detailResposne.getOrder().getUser_name());
		mRemarkTv.setText(detailResposne.getOrder().getMessage());

		// An empty coupon id leaves any earlier coupon_id in place.
		if (detailResposne.getOrder().getCoupon_id()!=null && !detailResposne.getOrder().getCoupon_id().equals("")) {
			coupon_id=detailResposne.getOrder().getCoupon_id();
		}

		if (detailResposne.getOrder().getDiscount_price()!=null && !detailResposne.getOrder().getDiscount_price().equals("")) {
			findViewById(R.id.first_after_activity_hui_ly).setVisibility(View.VISIBLE);
			huiTx.setText("-￥"+detailResposne.getOrder().getDiscount_price());
		}else {
			findViewById(R.id.first_after_activity_hui_ly).setVisibility(View.GONE);
		}

		if (detailResposne.getOrder().getCoupon_price()!=null && !detailResposne.getOrder().getCoupon_price().equals("")) {
			findViewById(R.id.first_after_coupon_ly).setVisibility(View.VISIBLE);
			couponTx.setText("-￥"+detailResposne.getOrder().getCoupon_price());
		}else {
			findViewById(R.id.first_after_coupon_ly).setVisibility(View.GONE);
		}

		if (detailResposne.getOrder_meta()!=null) {
			for (int i = 0; i < detailResposne.getOrder_meta().size(); i++) {
				// Each entry's state string is parsed with Integer.valueOf, so a non-numeric value
				// throws NumberFormatException. States 1, 3 and 4 light their steps; other values
				// change nothing.
				switch (Integer.valueOf(detailResposne.getOrder_meta().get(i).getState())) {
					case 1:
						confirmImg.setImageResource(R.drawable.takeout_confirm2);
						confirmTx.setText(detailResposne.getOrder_meta().get(i).getCreate_time());
						break;

					case 3:
						submitImg.setImageResource(R.drawable.takeout_submit2);
						submitTx.setText(detailResposne.getOrder_meta().get(i).getCreate_time());
						submitVw.setBackgroundColor(getResources().getColor(R.color.login_btn_selected));
						break;

					case 4:
						finishImg.setImageResource(R.drawable.takeout_finish2);
						finishTx.setText(detailResposne.getOrder_meta().get(i).getCreate_time());
						finishVw.setBackgroundColor(getResources().getColor(R.color.login_btn_selected));
						break;
				}

			}
		}

		// The delivery step is driven by is_room, not by order_meta. This block runs last, so it
		// decides submit's visibility: shown when is_room is "1" unless the state is 4, and hidden
		// otherwise.
		if (detailResposne.getOrder().getIs_room()!=null && detailResposne.getOrder().getIs_room().equals("1")) {
			sendImg.setImageResource(R.drawable.takeout_send2);
			if (!TextUtils.isEmpty(detailResposne.getOrder().getIs_room_time())) {
				sendTx.setText(detailResposne.getOrder().getIs_room_time());
			}else{
				sendTx.setText("");
			}

			sendVw.setBackgroundColor(getResources().getColor(R.color.login_btn_selected));

			mSubmitBtn.setVisibility(View.VISIBLE);
			if (detailResposne.getOrder().getState()==4) {
				mSubmitBtn.setVisibility(View.GONE);
			}
		}else{
			mSubmitBtn.setVisibility(View.GONE);
		}

		// The code row appears only for a non-empty bar code.
		if (!TextUtils.isEmpty(detailResposne.getOrder().getBar_code())) {
			order_verification_code_rl.setVisibility(View.VISIBLE);
		}else {
			order_verification_code_rl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response hides the progress dialog and re-enables submit before dispatching on the
		// tag.
		setIsDialogProgress(false);
		mSubmitBtn.setEnabled(true);

		switch (requestCode) {
			case HTTP_TAG_ORDER_DETAIL_INFO:// 订单详情
				if(response instanceof OrderDetailResponse) {
					detailResposne = (OrderDetailResponse) response;
					// confirm_order2 and package_amount must be set before initOrder, which reads
					// both.
					confirm_order2 = detailResposne.getShop().getConfirm_order();
					package_amount  =  detailResposne.getOrder().getPackage_amount();
					initOrder();

					mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);
					// Loads the shop's payment methods only after the detail is known, because the
					// request needs the shop id.
					mNoShopUrlBiz.getPayList(String.valueOf(detailResposne.getOrder().getShop_id()),1);
				}
				break;

			case HTTP_TAG_ORDER_STATUS_LIST:// 订单状态列表
				// Cast without a type check. The schedule dialog is built once, reused for later
				// results, and typed by mSource.
				OrderMetaListResp resp = (OrderMetaListResp) response;
				if(!Utils.isCollectionEmpty(resp.getList())) {
					if (null == mScheduleCommon) {
						mScheduleCommon = new OrderScheduleCommon(this);
						mScheduleCommon.setShopType(mSource);
					}
					mScheduleCommon.showDialog();
					mScheduleCommon.update(resp.getList());
					sendBroadcast(704);
				}
				break;

			case HTTP_TAG_COMPLETE_ORDER:// 完成订单
				if(response instanceof Boolean
						&& (Boolean) response) {
					ToastUtil.show(this, R.string.success_change_order_status);

					// Reuses the schedule button's handler to fetch the status list again.
					onClick(findViewById(R.id.orderSchedule_ib));

					// Applying state 4 and is_room "1" locally makes initOrder hide the submit
					// button at once; the refetch then brings the server's version.
					detailResposne.getOrder().setState(4);
					detailResposne.getOrder().setIs_room("1");
					initOrder();

					mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
					mOrderBiz.getTakeoutOrder(orderId);
				}
				break;

			case HTTP_TAG_GET_TN:
				if(response instanceof String) {
					String tn = (String) response;
					if(TextUtils.isEmpty(tn)) {
						ToastUtil.show(this, R.string.faild_get_tn);
					} else {
						// Launches the UnionPay plugin with the transaction number. Its outcome
						// returns to onActivityResult as a "pay_result" extra.
						UPPayAssistEx.startPayByJAR(TakeoutDetailActivity.this,
								PayActivity.class, null, null, tn,
								"00");
					}
				}
				break;

			case HTTP_TAG_GET_PAYMENT_LIST:
				// Cast without a type check. An empty array keeps the previous list and selection;
				// otherwise the first method is auto-selected and the price recomputed.
				PayBean[] beans = (PayBean[]) response;
				if(!Utils.isArrayEmpty(beans)) {
					mPayDataSource.clear();
					mPayDataSource.addAll(Arrays.asList(beans));
					payAdapter.update(mPayDataSource);

					isSelectPay = true;
					mPayBean = mPayDataSource.get(0);
					payAdapter.updateSeType(mPayBean.getType_id());
					//商户订单价格计算
					mShopBiz.addRequestCode(HTTP_TAG_CHANGE_PAY_METHOD);
					mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(detailResposne.getOrder().getItem_amount())),
							coupon_id,detailResposne.getOrder().getShop_id()+"","1",mPayBean.getType_id()+"",detailResposne.getOrder().getOrder_id());
				}
				break;

			case HTTP_TAG_CHANGE_PAYMENT_METHOD:
				// Types 2, 5, 6 and 7 are paid online through submit; any other type is treated as
				// cash and goes through handleCashPay.
				boolean res = (Boolean) response;
				if(res && mPayBean != null) {
					detailResposne.getOrder().setPay_method(mPayBean.getType_id());
					mPayMethodTv.setText(PayBean.getPayName(mPayBean.getType_id()));

					if(mPayBean.getType_id() == 2
							|| mPayBean.getType_id() == 5
							|| mPayBean.getType_id() == 6
							|| mPayBean.getType_id() == 7) {

						submit();
					} else {
						ToastUtil.show(this, R.string.informed_waiter1);
						handleCashPay();
					}

				}

				break;

			case HTTP_TAG_GET_ZHIFUBAO_INFO:
				if (response instanceof String) {
					// An empty order string only shows a toast; otherwise ZhifubaoPayCommon
					// reports back through handlePayResult.
					String zhifubaoOrderInfo = (String) response;
					if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
						ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
					} else {
						ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(
								TakeoutDetailActivity.this);
						zPutil.setZhifubaoPayHandle(TakeoutDetailActivity.this);
						zPutil.pay(zhifubaoOrderInfo);
					}
				}
				break;
			case HTTP_TAG_GET_WEIXIN_INFO:
				if (response instanceof PayReq) {
					PayReq payReq=(PayReq) response;
					// The sendReq result is only logged; this branch does not handle the payment
					// outcome.
					boolean payRes = WXAPIFactory.createWXAPI(TakeoutDetailActivity.this, "YOUR_WEIXIN_APP_ID")
							.sendReq(payReq);
					Log.i("hbd.test", "payRes: " + payRes);
				}
				break;
			case HTTP_TAG_GET_BDWALLET_INFO:
				if (response instanceof String) {
					String bdwallet = (String) response;
					if (TextUtils.isEmpty(bdwallet)) {
						ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
					} else {
						Map<String, String> map = new HashMap<>();
						// Pays with an empty extra map. The outcome goes to handlepayResult, and
						// the callback asks the SDK to hide its loading dialog.
						BaiduPay.getInstance().doPay(this, bdwallet, new PayCallBack() {
							@Override
							public void onPayResult(int stateCode, String payDesc) {
								handlepayResult(stateCode, payDesc);
							}

							@Override
							public boolean isHideLoadingDialog() {
								return true;
							}
						}, map);
					}
				}
				break;

			case HTTP_TAG_CHANGE_PAY_METHOD://商户价格
				if (response instanceof ActivityPrice) {
					ActivityPrice price = (ActivityPrice) response;

					if (price!=null) {
						// Both branches show the returned payable amount. A coupon_state other
						// than "1" also drops coupon_id, so later requests go without the coupon.
						if (price.getCoupon_state().equals("1")) {
							mShouldPayTv.setText(String.format(getString(R.string.format_money), price.getAmount_payable()));
						}else {
							mShouldPayTv.setText(String.format(getString(R.string.format_money), price.getAmount_payable()));
							coupon_id=null;
						}
					}
					// An empty activity difference shows "-￥0" without changing the row's
					// visibility.
					if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
						findViewById(R.id.first_after_activity_hui_ly).setVisibility(View.VISIBLE);
						huiTx.setText("-￥"+price.getActivity_poor_price());
					}else {
						huiTx.setText("-￥0");
					}
				}
				break;

			case HTTP_TAG_CANCEL_ORDER:
				// Re-enabled whatever the outcome. Only a true result runs the local cancellation
				// and refetch.
				cancelBtn.setEnabled(true);

				if (response instanceof Boolean) {
					if ((Boolean) response) {
						ToastUtil.show(this, "取消成功");
						sendBroadcast(801);
						cancel();
					}
				}
				break;

		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		setIsDialogProgress(false);

		if (requestCode==HTTP_TAG_CHANGE_PAY_METHOD) {
			coupon_id=null;
		}else if (requestCode==HTTP_TAG_CANCEL_ORDER) {
			ToastUtil.show(this, msg);
			cancelBtn.setEnabled(true);
		} else {

			mSubmitBtn.setEnabled(true);
			ToastUtil.show(this, msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==REQUEST_CODE_LOGIN) {
			if (resultCode==RESULT_OK) {

				setIsDialogProgress(true);
				switch (mPayBean.getType_id()){
					case 2:
						getTN();
						break;

					case 5:
						getZhifubaoPayInfo();
						break;

					case 6:
						setIsDialogProgress(false);
						IWXAPI api = WXAPIFactory.createWXAPI(TakeoutDetailActivity.this, "YOUR_WEIXIN_APP_ID");
						// A reported support level below 0x22000001 stops here with a toast and
						// re-enables submit.
						if (api.getWXAppSupportAPI()>=0x22000001) {
							setIsDialogProgress(true);
							getWeixinPayInfo();
						}else {
							mSubmitBtn.setEnabled(true);
							ToastUtil.show(this, R.string.install_weixin_can_pay);
						}
						break;

					case 7:
						if(detailResposne != null) {
							mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
							mOrderBiz.getBdwalletPayOrderInfo(detailResposne.getOrder().getOrder_id());
						}
						break;
				}
				return;
			}
		}else if (requestCode==COMMENT_CODE) {
			if (resultCode == RESULT_OK) {
				commentBtn.setVisibility(View.GONE);
			}

			return;
		}

		// 银联
		if(data != null) {
			String msg = "";

			//处理银联手机支付控件返回的支付结果
			String str = data.getExtras().getString("pay_result");
			// "success" and "fail" match in any case and "cancel" only exactly. Any other value
			// shows an empty toast.
			if("success".equalsIgnoreCase(str)) {
				msg = "支付成功！";
				handlePaySuccessRes();
			} else if("fail".equalsIgnoreCase(str)) {
				msg = "支付失败！";
			} else if("cancel".equals(str)) {
				msg = "您取消了支付";
			}

			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void handlePayResult(boolean resultState) {
		if (resultState) {
			handlePaySuccessRes();
		}
	}

	/**处理支付成功返回结果*/
	private void handlePaySuccessRes() {
		detailResposne.getOrder().setPay_state(1);
		initOrder();

		mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAY_STATUS);
		mOrderBiz.changePayStatus(orderId);
		sendBroadcast(804);//通知首页改变数据

		// Refetches the detail 3000 ms later with the progress dialog shown, so the server's state
		// replaces the local one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setIsDialogProgress(true);
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getTakeoutOrder(orderId);
			}
		}, 3000);
	}

	/**处理取消订单成功结果*/
	private void cancel() {
		detailResposne.getOrder().setState(5);
		initOrder();

		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
		mOrderBiz.getTakeoutOrder(orderId);
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		super.onReceiveBroadcast(intent);
		switch (intent) {
			case 602:
				mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
				mOrderBiz.getTakeoutOrder(orderId);
				break;

			//支付成功后的广播
			case 605:
				handlePaySuccessRes();
				break;

			case 708:
				handlePaySuccessRes();
				ToastUtil.show(this, "支付成功");
				break;
			case 709:
				ToastUtil.show(this, "支付失败");
				break;

		}
	}

	/**
	 * Cash path: it sends changePayStatus under HTTP_TAG_ORDER_CHANGE_ORDER, hides the payment
	 * views and refetches the detail.
	 */
	private void handleCashPay() {
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(detailResposne.getOrder().getOrder_id());

		mBottomView.setVisibility(View.GONE);
		payTypeLy.setVisibility(View.GONE);

		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
		mOrderBiz.getTakeoutOrder(orderId);
	}

	/**
	 * Confirm-first shops always pay with type 6, whatever was chosen. Without a stored user id
	 * and token it opens login for a result, and onActivityResult resumes from there.
	 */
	private void submit() {

		if (confirm_order2!=null && confirm_order2.equals("1")) {
			mPayBean.setType_id(6);
		}

		if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
			ToastUtil.show(this, R.string.please_login);
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
			return;
		}

		setIsDialogProgress(true);
		switch (mPayBean.getType_id()){
			case 2:
				getTN();
				break;

			case 5:
				getZhifubaoPayInfo();
				break;

			case 6:
				// The dialog is hidden first so the toast path below does not leave it showing. It
				// is shown again only when the support level reaches 0x22000001 and the request is
				// sent.
				setIsDialogProgress(false);
				IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
				int nowApi = api.getWXAppSupportAPI();
				Log.i("weixinLog", "nowApi : " +nowApi + " ,   BuildApi :"+ 0x22000001);
				if (api.getWXAppSupportAPI()>=0x22000001) {
					setIsDialogProgress(true);
					getWeixinPayInfo();
				}else {
					ToastUtil.show(this, R.string.install_weixin_can_pay);
				}
				break;

			case 7:
				if(detailResposne != null) {
					mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
					mOrderBiz.getBdwalletPayOrderInfo(detailResposne.getOrder().getOrder_id());
				}
				break;
		}
	}

	private String phone;

	/**
	 * dip转为PX
	 */
	public int dip2px(Context context, float dipValue)
	{
		float fontScale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * fontScale + 0.5f);
	}

	/**
	 * Maps Baidu Wallet state codes to toasts: 0 also runs the payment-success path, and an
	 * unknown code is shown after "支付失败".
	 */
	private void handlepayResult(int stateCode, String payDesc) {
		LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
		switch (stateCode) {
			case 0:
				handlePaySuccessRes();
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(this, "支付处理中", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, "不支持该种支付方式", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this, "无效的登陆状态", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "支付失败" + stateCode, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
