/*
 * Shows one dine-in order and lets the user pay it, cancel it, add dishes or leave a comment. Each
 * server call is tagged with addRequestCode, and every result comes back to onResponse or
 * onFailure under that tag. A detail result (tag 2) stores detailResposne and the server's confirm
 * flags, and initOrder rebuilds the whole screen from them. It then requests the shop's payment
 * list, which picks a default pay type and asks for a recalculated price (tag 333). Confirming a
 * pay type sends it to the server (tag 4). Its result opens the cashier screen, starts an SDK
 * payment through submit, or runs the cash flow. Payment outcomes from SDK callbacks, activity
 * results and broadcasts all end in handlePaySuccess or in a reset followed by a fresh detail
 * request.
 */
package com.landatia.hbd.modul.toshop.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.landatia.hbd.AddCommentActivity;
import com.landatia.hbd.CallingWaiterActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.PraiseActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.RefundDetailsActivity;
import com.landatia.hbd.ShopProfileActivity;
import com.landatia.hbd.TakeFoodCodeActivity;
import com.landatia.hbd.ToShopDetailActivity;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.adapter.ToShopOrderDetailAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.alipay.ZhifubaoPayCommon.IZhifubaoPayHandle;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.OrderReduceCommon;
import com.landatia.hbd.common.OrderReduceCommon.OnReduceConfirmListener;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.OrderMetaListResp;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.Reduce;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.ToShopAddFoodResponse;
import com.landatia.hbd.model.ToShopOrderFood;
import com.landatia.hbd.model.ToShopOrderResponse;
import com.landatia.hbd.modul.base.activity.PayCashierActivity;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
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
 * Acts as the click listener for most views, the HTTP listener for OrderBiz, ShopBiz and
 * NoShopUrlBiz, the confirm listener for the reduce dialog and the result handle for
 * ZhifubaoPayCommon, so every callback lands in this one class.
 */
public class ToShopFirstAfterDetailActivity extends BaseActivity implements
		OnClickListener, OnHttpListener, OnReduceConfirmListener,
		IZhifubaoPayHandle {
	/**
	 * Request code for AddCommentActivity; a RESULT_OK answer hides the comment button without
	 * reloading the order.
	 */
	private static final int COMMENT_CODE = 111;
	/**
	 * HTTP tags are set with addRequestCode just before each call and come back as httpTag in
	 * onResponse/onFailure; the literal tags 333, 334, 444 and 445 are also handled there. These
	 * values are a separate channel from the activity request codes, so HTTP tag 1 and
	 * REQUEST_CODE_LOGIN do not collide.
	 */
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 1;
	private static final int HTTP_TAG_ORDER_DETAIL_INFO = 2;
	private static final int HTTP_TAG_ORDER_STATUS_LIST = 3;
	private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 4;
	private static final int HTTP_TAG_GET_PAYMENT_LIST = 6;
	private static final int HTTP_TAG_GET_SHOP_INFO = 7;
	private static final int HTTP_TAG_GET_REDUCE = 8;
	private static final int HTTP_TAG_CHANGE_REDUCE_STATUS = 9;
	/**
	 * Handled together with HTTP_TAG_GET_SHOP_INFO in onResponse; on failure it falls back to
	 * getShopById.
	 */
	private static final int HTTP_TAG_GET_SHOP_BY_SSID = 10;
	private static final int HTTP_TAG_GET_TN = 11;
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;
	private static final int HTTP_TAG_GET_BDWALLET_INFO = 15;
	/**
	 * Request code for LoginActivity, started by submit when no user id or token is stored;
	 * RESULT_OK repeats the payment dispatch.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;
	private ToShopOrderDetailAdapter mAdapter;
	private PayChooseAdapter mDetailChooseAdapter;
	private SPreferenceConfig mDbConfig;
	private PopupWindow mChooseTypePop;
	private OrderBiz mOrderBiz;
	private ShopBiz mShopBiz;
	private NoShopUrlBiz mNoShopUrlBiz;
	private OrderReduceCommon mOrderReduceCommon;
	private OrderScheduleCommon mScheduleCommon;
	private Button mSubmitBtn, AddBtn;
	private Button cancelBtn;
	/**
	 * Currently chosen payment; its type id selects the branch in submit and in the login result.
	 * initOrder creates it if missing and loads it from the order; the payment list result and
	 * user selections replace it.
	 */
	private PayBean mPayBean;
	/**
	 * Latest order detail from the server, replaced on every tag 2 result. Most click handlers and
	 * response branches dereference it, so they assume a detail response has already arrived.
	 */
	private ToShopOrderResponse detailResposne;
	private TextView mTotalPriceTv, mTotalPriceTv1, amount_payable111Tx;
	private TextView mTotalNumberTv;
	private TextView mOrderTableTv;
	private TextView mPeopleNumberTv;
	private TextView mInvoicesTv;
	private TextView mShouldPayTv;
	private TextView mTvShouldPayTip;
	private TextView toshop_cancel_tv;
	String tag = "";
	private boolean isOpen = false;
	private String order_id;
	private TextView mPreferentialTv;
	private TextView mOrderNumberTv;
	private TextView mShopNameTv;
	private TextView mOrderType;
	private TextView mCreateDateTv;
	private TextView mPayMethodTv;
	private TextView mPayChooseTv;
	private TextView mPayStateTv;
	private TextView couponTxJian;
	private ImageView mShopLogoIv;
	private Button commentBtn, calling_waiter_btn;
	private ListViewEx mListView, payListView;
	/**
	 * confirm_order comes from the launching intent and only changes the WeChat check in submit;
	 * confirm_order2 is copied from each detail response and its "1" value gates most pay controls
	 * in initOrder.
	 */
	private String confirm_order, confirm_order2;
	private RelativeLayout activityRl, order_verification_code_rl,
			hhgRefundStateRl;
	private LinearLayout couponRl, payTypeLy;
	private TextView couponTx, huiTx, callTx, couponidTx;
	/**
	 * Payment types returned by the payment list request, filtered before being shown in
	 * payListView.
	 */
	private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
	/**
	 * Flattened rows for mAdapter, rebuilt on each initOrder: original dishes, message rows and
	 * add-on order sections.
	 */
	private List<ToShopOrderFood> mDataSource = new ArrayList<ToShopOrderFood>();
	private Button shop_all_takemeals_btn;
	private View inflate;
	private int mSource;
	private String phone;
	/**
	 * coupon_id is sent with price and payment-method requests and cleared when the server reports
	 * the coupon unusable; toCouponPrice is the amount passed to the coupon picker.
	 */
	private String coupon_id, toCouponPrice;
	private PopupWindow popupWhindow;
	private TextView confirm_tv;
	/**
	 * isSelectPay gates the pay button; isFirst and ispayFrist decide whether a tag 333 result may
	 * show the activity discount row.
	 */
	private Boolean isSelectPay = false, isFirst = false, ispayFrist = false;
	private TextView item_amountTx, amount_payableTx;

	private ChoosePayMethodAdapter payAdapter;
	private RelativeLayout rl_cash_pay;
	private ImageView iv_cash_pay_isSelected;
	private TextView tv_cash_pay_name;
	private RelativeLayout rl_online_pay;
	private TextView tv_online_pay_name;
	private ImageView iv_online_pay_isSelected;
	private PayBean ourPayBean;
	/**
	 * When non-empty, replaces the shop url handed to ToShopDetailActivity in skip.
	 */
	private String baseIP;
	/**
	 * confirmAdd comes from a new intent and picks which "submitted" toast is shown;
	 * confirm_add_order comes from the server and locks paying while an add-on order awaits
	 * confirmation.
	 */
	private String confirmAdd;
	private String confirm_add_order;
	/**
	 * Rebuilt in initOrder for state 4 orders from the dishes that have a pending reminder.
	 */
	private StringBuilder stringBuilder;
	private TextView back_tx;
	private LinearLayout callLy, amount_payableLy;

	private TextView hhgRefundStateTx;
	private RelativeLayout calling_waiter_rl;
	private RelativeLayout to_praise_llayout_one, to_praise_llayout_two;
	private RelativeLayout pay_method1_rl;
	private TextView pay_method2;

	/**
	 * Only inflates the layout; view lookups and listeners are set up in findView, and data
	 * loading in initialize.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.toshop_frist_detail);
	}

	@Override
	protected void findView() {
		back_tx = (TextView) findViewById(R.id.back_tx);
		pay_method1_rl = (RelativeLayout) findViewById(R.id.pay_method1_rl);
		rl_online_pay = (RelativeLayout) findViewById(R.id.rl_online_pay);
		tv_online_pay_name = (TextView) findViewById(R.id.tv_online_pay_name);
		iv_online_pay_isSelected = (ImageView) findViewById(R.id.iv_online_pay_isSelected);

		// Selecting the online row marks it, sets pay type 6 and asks the server for the payable
		// amount. The request sends the item amount at two decimals, the current coupon, the shop
		// id, shop type "3", pay type "6" and the order id. The answer arrives as tag 333. It
		// relies on mPayBean and detailResposne having been set by an earlier detail load.
		rl_online_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_online_pay_isSelected
						.setImageResource(R.drawable.choose_address_selected_ic_new);
				iv_cash_pay_isSelected
						.setImageResource(R.drawable.choose_address_default_ic_new);
				mPayBean.setType_id(6);
				mShopBiz.addRequestCode(333);
				mShopBiz.getActivityPrice(MoneyUtil
						.convertTwoDecimal(String.valueOf(detailResposne
								.getItem_amount())), coupon_id,
						detailResposne.getShop_id() + "", "3", "6",
						detailResposne.getOrder_id());
			}
		});

		calling_waiter_rl = (RelativeLayout) findViewById(R.id.calling_waiter_rl);
		rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
		tv_cash_pay_name = (TextView) findViewById(R.id.tv_cash_pay_name);
		iv_cash_pay_isSelected = (ImageView) findViewById(R.id.iv_cash_pay_isSelected);

		// Same as the online row but with pay type 4, so the tag 333 price is computed for the
		// cash option.
		rl_cash_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_cash_pay_isSelected
						.setImageResource(R.drawable.choose_address_selected_ic_new);
				iv_online_pay_isSelected
						.setImageResource(R.drawable.choose_address_default_ic_new);
				mPayBean.setType_id(4);
				mShopBiz.addRequestCode(333);
				mShopBiz.getActivityPrice(MoneyUtil
						.convertTwoDecimal(String.valueOf(detailResposne
								.getItem_amount())), coupon_id,
						detailResposne.getShop_id() + "", "3", "4",
						detailResposne.getOrder_id());

			}
		});

		pay_method2 = (TextView) findViewById(R.id.pay_method2);

		toshop_cancel_tv = (TextView) findViewById(R.id.toshop_cancel_tv);
		// The cancel text asks for confirmation first; only the positive button sends the cancel
		// request (tag 334), whose success runs cancel() and reloads the order.
		toshop_cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDialog(ToShopFirstAfterDetailActivity.this,
						R.string.exit_order,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mShopBiz.addRequestCode(334);
								mShopBiz.getUpdateOrder(
										detailResposne.getOrder_id(),
										detailResposne.getShop_id() + "");
							}
						}, null);
			}
		});

		calling_waiter_btn = (Button) findViewById(R.id.calling_waiter_btn);
		calling_waiter_btn.setOnClickListener(this);
		couponTxJian = (TextView) findViewById(R.id.toshop_first_coupon_tx_jian);
		to_praise_llayout_one = (RelativeLayout) findViewById(R.id.to_praise_llayout_one);
		to_praise_llayout_two = (RelativeLayout) findViewById(R.id.to_praise_llayout_two);
		to_praise_llayout_two.setOnClickListener(this);
		mInvoicesTv = (TextView) findViewById(R.id.invoices_tv1);
		mShouldPayTv = (TextView) findViewById(R.id.should_pay_tv);
		mPreferentialTv = (TextView) findViewById(R.id.preferential_msg_tv1);
		mTvShouldPayTip = (TextView) findViewById(R.id.should_pay_tip_tv);
		mTotalPriceTv1 = (TextView) findViewById(R.id.total_price_tv);
		mPeopleNumberTv = (TextView) findViewById(R.id.people_number_tv1);

		// The submit button needs this activity as its listener, but onClick has no case for its
		// id, so clicks on it fall to the default branch.
		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);

		// mBottomView, mScrollView and mLLPayChoose are declared further down but must be assigned
		// here, because initialize and initOrder use them.
		mBottomView = findViewById(R.id.bottom_ll);

		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mPayChooseTv = (TextView) findViewById(R.id.pay_choose_btn);

		mListView = (ListViewEx) findViewById(R.id.listView);


		// The adapter is created once; initOrder feeds it new rows on every detail load.
		mAdapter = new ToShopOrderDetailAdapter(
				ToShopFirstAfterDetailActivity.this);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
		findViewById(R.id.phone_ib).setOnClickListener(this);

		mLLPayChoose = (LinearLayout) findViewById(R.id.payment_choose_ll);
		// The payment confirm area is wrapped in SlowOnClickListener with 2500, and the click
		// still reaches the payment_choose_ll case of onClick.
		mLLPayChoose.setOnClickListener(new SlowOnClickListener(this, 2500));

		AddBtn = (Button) findViewById(R.id.btnContinueBrowse);
		AddBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.toshop_cancel_btn);
		cancelBtn.setOnClickListener(this);

		mOrderNumberTv = (TextView) findViewById(R.id.orderNumber_tv1);
		mShopNameTv = (TextView) findViewById(R.id.shopName1_tv);
		mOrderType = (TextView) findViewById(R.id.orderType_tv);
		mCreateDateTv = (TextView) findViewById(R.id.date_tv1);
		mTotalPriceTv = (TextView) findViewById(R.id.totalPrice_tv);
		mTotalNumberTv = (TextView) findViewById(R.id.totalNumber_tv);
		mOrderTableTv = (TextView) findViewById(R.id.orderTable_tv1);

		mPayMethodTv = (TextView) findViewById(R.id.pay_method1);
		mPayStateTv = (TextView) findViewById(R.id.payState_tv);
		mShopLogoIv = (ImageView) findViewById(R.id.imageView);

		commentBtn = (Button) findViewById(R.id.shop_add_comment_btn);
		// Opens the comment screen for this order; COMMENT_CODE lets onActivityResult hide the
		// button after a comment is saved.
		commentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("order_ids", order_id);
				Intent intent = new Intent(ToShopFirstAfterDetailActivity.this,
						AddCommentActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, COMMENT_CODE);
			}
		});
		findViewById(R.id.frist_after_shop_rl).setOnClickListener(this);

		payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);

		// Picking a pay method in the list makes it current, marks it in the adapter and requests
		// a new payable amount (tag 333) for that type and the current coupon. isSelectPay becomes
		// true, which the pay button requires.
		payListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				isSelectPay = true;
				mPayBean = (PayBean) parent.getItemAtPosition(position);
				payAdapter.updateSeType(mPayBean.getType_id());
				mShopBiz.addRequestCode(333);
				mShopBiz.getActivityPrice(MoneyUtil
						.convertTwoDecimal(String.valueOf(detailResposne
								.getItem_amount())), coupon_id,
						detailResposne.getShop_id() + "", "3",
						mPayBean.getType_id() + "", detailResposne.getOrder_id());
			}
		});

		// payAdapter stays empty until the payment list response (tag 6) fills it.
		payAdapter = new ChoosePayMethodAdapter(
				ToShopFirstAfterDetailActivity.this);
		payListView.setAdapter(payAdapter);

		huiTx = (TextView) findViewById(R.id.first_after_activity_hui_tx);
		couponTx = (TextView) findViewById(R.id.first_after_coupon_tx);

		// Both discount rows start hidden; initOrder and the tag 333 handler decide later whether
		// to show them.
		findViewById(R.id.first_after_activity_hui_ly).setVisibility(
				View.GONE);
		findViewById(R.id.first_after_coupon_ly).setVisibility(
				View.GONE);
		activityRl = (RelativeLayout) findViewById(R.id.toshop_first_activity_rl);
		activityRl.setVisibility(View.GONE);
		couponRl = (LinearLayout) findViewById(R.id.toshop_first_coupon_rl);
		couponRl.setVisibility(View.GONE);
		couponidTx = (TextView) findViewById(R.id.toshop_first_coupon_tx);
		// Opens the coupon picker with the current payable amount, shop type "3" and the shop id.
		// Request code 112 brings back coupon_id and price, which trigger a new price request.
		couponRl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ToShopFirstAfterDetailActivity.this,
								OrderCouponActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("price", MoneyUtil
								.convertTwoDecimal(toCouponPrice));
						bundle.putString("type", "3");
						bundle.putString("shop_id", detailResposne
								.getShop_id()
								+ "");
						intent.putExtras(bundle);
						startActivityForResult(intent, 112);
					}
				});

		payTypeLy = (LinearLayout) findViewById(R.id.frist_after_pay_type_ly);
		callLy = (LinearLayout) findViewById(R.id.fristcall_call_ly);
		callTx = (TextView) findViewById(R.id.fristcall_call_tx);

		amount_payableLy = (LinearLayout) findViewById(R.id.order_detail_amount_payable_ly);
		amount_payableTx = (TextView) findViewById(R.id.order_detail_amount_payable_tx);
		amount_payableLy.setVisibility(View.GONE);
		amount_payable111Tx = (TextView) findViewById(R.id.order_detail_amount_payable111_tx);

		item_amountTx = (TextView) findViewById(R.id.order_detail_item_amount_tx);

		// Shown by initOrder only when the order has a bar code; clicking it opens the pick-up
		// code screen.
		order_verification_code_rl = (RelativeLayout) findViewById(R.id.order_verification_code_rl);
		order_verification_code_rl.setVisibility(View.GONE);
		order_verification_code_rl.setOnClickListener(this);

		hhgRefundStateTx = (TextView) findViewById(R.id.hhg_refund_state_tx);
		hhgRefundStateTx.setVisibility(View.GONE);

		// Shown only when the server sends refund info for an order with is_hhg_order "1";
		// clicking it opens the refund details.
		hhgRefundStateRl = (RelativeLayout) findViewById(R.id.hhg_refund_state_rl);
		hhgRefundStateRl.setVisibility(View.GONE);
		hhgRefundStateRl.setOnClickListener(this);
	}

	/**
	 * Handles a new intent for an activity that already exists. Each biz helper is created only if
	 * it is still null, so this works whether or not initialize got as far as creating it. A
	 * confirmAdd of "1" hides the bottom bar before reloading. An empty order id closes the
	 * screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			if (mOrderBiz == null) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}

			if (mShopBiz == null) {
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);
			}

			if (mNoShopUrlBiz == null) {
				mNoShopUrlBiz = new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
			}

			// Replaces the order id, so every later request refers to the order from this intent.
			order_id = bundle.getString("data");
			mSource = bundle.getInt("source");
			confirmAdd = bundle.getString("confirmAdd");
			if (null != confirmAdd && confirmAdd.equals("1")) {
				mBottomView.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(order_id)) {
				finish();
				return;
			}
			getOrderDetail();
			boolean isNotice = bundle
					.getBoolean("isNotice", false);
			if (TextUtils.isEmpty(order_id)) {
				finish();
			} else if (isNotice) {
				getOrderStatus();
			}
		}
	}

	/**
	 * Reads the launch extras. A missing bundle or order id closes the screen before any request
	 * is made. Otherwise it sends the detail request, plus the status request when isNotice is
	 * set.
	 */
	@Override
	protected void initialize() {
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);
		mDbConfig = new SPreferenceConfig(this);
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			finish();
			return;
		}
		confirm_order = bundle.getString("confirm_order");
		order_id = bundle.getString("data");
		mSource = bundle.getInt("source");
		boolean isNotice = bundle
				.getBoolean("isNotice", false);
		if (TextUtils.isEmpty(order_id)) {
			finish();
			return;
		} else {
			// Uses mScrollView from findView, so findView must already have run when initialize is
			// called.
			mScrollView.smoothScrollTo(0, 0);
			mDetailChooseAdapter = new PayChooseAdapter(this);
			getOrderDetail();
			if (isNotice) {
				getOrderStatus();
			}
			// The shop and no-shop-url helpers are created right after the detail request is sent;
			// the detail and payment list handlers use them.
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);

			mNoShopUrlBiz = new NoShopUrlBiz(this);
			mNoShopUrlBiz.setHttpListener(this);
		}
	}

	/**
	 * Asks for the order's status history; a non-empty answer (tag 3) opens the schedule dialog.
	 */
	private void getOrderStatus() {
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_STATUS_LIST);
		mOrderBiz.getOrderMeta(order_id);
	}

	/**
	 * Shows the progress dialog and requests the order; the tag 2 answer rebuilds the screen.
	 * onResponse hides the progress again for any tag.
	 */
	private void getOrderDetail() {
		setIsDialogProgress(true);
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
		mOrderBiz.getGoShopDetail(order_id);
	}

	/**
	 * Needs detailResposne for the shop id; the tag 7 answer goes to skip only if the shop is
	 * open.
	 */
	private void getShopById() {
		mShopBiz.addRequestCode(HTTP_TAG_GET_SHOP_INFO);
		mShopBiz.getBaseShopInfo(detailResposne.getShop_id());
	}

	/**
	 * Shared click handler for views registered with this activity; each case reads or requests
	 * order data.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderSchedule_ib:
			getOrderStatus();
			break;
		case R.id.phone_ib:
			if (!TextUtils.isEmpty(phone)) {
				SystemIntentUtil.gotoDailUI(this, phone);
			}
			break;
		// Adding dishes needs the order's POS state. If the state is false or the order isn't
		// loaded, it shows a network-change toast and reloads; otherwise it fetches the shop and
		// continues in skip.
		case R.id.btnContinueBrowse:
			if (null == detailResposne || false == detailResposne.isPos_state()) {
				ToastUtil.show(ToShopFirstAfterDetailActivity.this,
						R.string.faild_network_change);
				getOrderDetail();
			} else {
				getShopById();
			}
			break;
		case R.id.frist_after_shop_rl:
			// 跳转到店家信息
			if (null != detailResposne && 0 != detailResposne.getShop_id()) {
				ShopResponse bean = new ShopResponse();
				bean.setId(detailResposne.getShop_id());
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				startIntent(ShopProfileActivity.class, bundle);
			}
			break;
		// Passes the bar code and its display type from the loaded order to the pick-up code
		// screen.
		case R.id.order_verification_code_rl:
			Bundle hhg_take_code_bundle = new Bundle();
			hhg_take_code_bundle.putString("bar_code",
					detailResposne.getBar_code());
			hhg_take_code_bundle.putString("verification_show_type",
					detailResposne.getVerification_show_type());
			startIntent(TakeFoodCodeActivity.class, hhg_take_code_bundle);
			break;
		case R.id.toshop_cancel_btn:
			// The button stays disabled until the tag 334 answer or failure enables it again,
			// which blocks repeated cancel requests.
			cancelBtn.setEnabled(false);
			mShopBiz.addRequestCode(334);
			mShopBiz.getUpdateOrder(detailResposne.getOrder_id(),
					detailResposne.getShop_id() + "");
			break;
		case R.id.payment_choose_ll:
			// Requires a pay type chosen in this session with a non-zero id, and otherwise shows
			// "please choose a payment method". The server call (tag 4) records the type and
			// coupon, and its answer decides between cashier, SDK payment and cash flow.
			if (!isSelectPay || null == mPayBean || 0 == mPayBean.getType_id()) {
				ToastUtil.show(this, "请选择支付方式");
				return;
			}
			setIsDialogProgress(true);
			mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
			mOrderBiz.setOrderPaymentMethod(order_id,
					String.valueOf(mPayBean.getType_id()), coupon_id);
			break;
		case R.id.to_praise_llayout_two:
			Bundle bundle_praise = new Bundle();
			bundle_praise.putString("order_ids", order_id);
			startIntent(PraiseActivity.class, bundle_praise);
			break;
		case R.id.hhg_refund_state_rl:
			Bundle bundle11 = new Bundle();
			bundle11.putString("refund_state", detailResposne.getRefund_status());
			startIntent(RefundDetailsActivity.class, bundle11);
			break;
		
		// Opens the waiter call screen with the order id and shop id. The row holding this button
		// is shown only for some payment orders whose calling state is 1.
		case R.id.calling_waiter_btn:
			Bundle bundle2 = new Bundle();
			bundle2.putString("order_id", order_id);
			bundle2.putInt("shop_id", detailResposne.getShop_id());
			startIntent(CallingWaiterActivity.class, bundle2);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts payment for the current pay type. Without a stored user id and token it opens login
	 * instead, and the login result repeats this dispatch. Type 2 fetches a TN, 5 Zhifubao info, 6
	 * WeChat info and 7 Baidu wallet info; each answer is handled in onResponse.
	 */
	private void submit() {
		if (TextUtils.isEmpty(mDbConfig.getUserId())
				|| TextUtils.isEmpty(mDbConfig.getToken())) {
			ToastUtil.show(this, R.string.please_login);
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
		} else {
			setIsDialogProgress(true);

			switch (mPayBean.getType_id()) {
			case 2:
				getTN();
				break;
			case 5:
				getZhifubaoPayInfo();
				break;
			// WeChat turns the progress dialog off while it checks the installed app's API level.
			// The check is skipped when the launching intent had confirm_order "1". Otherwise a
			// level below the fixed threshold shows an install prompt instead of requesting pay
			// info.
			case 6:
				setIsDialogProgress(false);
				IWXAPI api = WXAPIFactory.createWXAPI(this,
						"YOUR_WEIXIN_APP_ID");
				int nowApi = api.getWXAppSupportAPI();
				Log.i("weixinLog", "nowApi : " + nowApi + " ,   BuildApi :570425345");
				if (null != confirm_order && confirm_order.equals("1")) {
					setIsDialogProgress(true);
					getWeixinPayInfo();
				} else {
					if (api.getWXAppSupportAPI() >= 570425345) {
						getWeixinPayInfo();
					} else {
						ToastUtil.show(this, R.string.install_weixin_can_pay);
					}
				}
				break;
			// Type 7 falls through into default, which only breaks, so the Baidu wallet request is
			// the last action.
			case 7:
				if (null != detailResposne) {
					mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
					mOrderBiz.getBdwalletPayOrderInfo(detailResposne
							.getOrder_id());
				}
			default:
				break;
			}
		}
	}

	/**
	 * 获取TN
	 */
	private void getTN() {
		if (null != detailResposne) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(detailResposne.getOrder_id());
		}
	}

	/**
	 * 获取支付宝支付订单信息
	 */
	private void getZhifubaoPayInfo() {
		if (null != detailResposne) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(detailResposne.getOrder_id());
		}
	}

	/**
	 * 获取微信支付订单信息
	 */
	private void getWeixinPayInfo() {
		if (null != detailResposne) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(detailResposne.getOrder_id());
		}
	}

	/**
	 * Dismisses the pay type popup only if it exists and is showing.
	 */
	private void clearPop() {
		if (mChooseTypePop != null && mChooseTypePop.isShowing())
			mChooseTypePop.dismiss();
	}

	/**
	 * Click handler for the pay type popup. It dismisses the popup and sends the new type to the
	 * server (tag 4). It also updates the popup adapter's selection and the label. Finally it
	 * writes the type into mPayBean and detailResposne, so a later initOrder shows it before the
	 * server confirms.
	 */
	AdapterView.OnItemClickListener mTypeChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			PayBean mBean = (PayBean) adapterView.getItemAtPosition(position);
			clearPop();
			if (mBean != null) {
				mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
				mOrderBiz.setOrderPaymentMethod(order_id,
						String.valueOf(mBean.getType_id()), coupon_id);
				mDetailChooseAdapter.setSelect(mBean.getType_name());
				mPayChooseTv.setText(mBean.getType_name());
				mPayBean = mBean;
				detailResposne.setPay_method(mPayBean.getType_id());
			}
		}
	};

	/**
	 * Sets the payment state text and panels from the order's pay_state. The argument only matters
	 * in the unpaid case: with 4, the state text is hidden. For example, initPayStatus(5) with
	 * pay_state 0 keeps the "paying" text visible. pay_state 1 shows the payable row, hides the
	 * pay controls and changes the tip to "actual payment".
	 */
	private void initPayStatus(int payMethod) {
		mPayStateTv.setVisibility(View.VISIBLE);
		switch (detailResposne.getPay_state()) {
		case 0:
			if (4 == payMethod) {
				mPayStateTv.setVisibility(View.GONE);
			}
			mBottomView.setVisibility(View.VISIBLE);
			payTypeLy.setVisibility(View.VISIBLE);
			mPayStateTv.setText(R.string.payment_doing);
			break;
		case 1:
			amount_payableLy.setVisibility(View.VISIBLE);
			mPayStateTv.setText(R.string.payment_complete);
			mBottomView.setVisibility(View.GONE);
			payTypeLy.setVisibility(View.GONE);
			mTvShouldPayTip.setText(R.string.actual_payment);
			pay_method1_rl.setVisibility(View.VISIBLE);
			break;
		default:
			mPayStateTv.setText(R.string.payment_doing);
			break;
		}
	}

	private LinearLayout mLLPayChoose;

	private ScrollView mScrollView;

	private View mBottomView;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 注意：detailResposne一定不能为空
	 */
	private void initOrder() {
		// Puts the toggled views back to a baseline first. initOrder runs again after every
		// reload, payment and cancel, and the branches below only change some of these views.
		toshop_cancel_tv.setVisibility(View.GONE);
		payListView.setVisibility(View.VISIBLE);
		hhgRefundStateTx.setVisibility(View.GONE);
		hhgRefundStateRl.setVisibility(View.GONE);
		findViewById(R.id.orderTable_rl).setVisibility(View.VISIBLE);
		pay_method1_rl.setVisibility(View.GONE);
		callLy.setVisibility(View.GONE);
		back_tx.setVisibility(View.GONE);
		commentBtn.setVisibility(View.GONE);

		amount_payableLy.setVisibility(View.GONE);

		to_praise_llayout_one.setVisibility(View.VISIBLE);
		to_praise_llayout_two.setVisibility(View.GONE);

		payTypeLy.setVisibility(View.VISIBLE);
		mBottomView.setVisibility(View.VISIBLE);

		// The order's server pay method overwrites any local choice here; the payment list answer
		// that follows picks its own default.
		if (null == mPayBean) {
			mPayBean = new PayBean();
		}
		mPayBean.setType_id(detailResposne.getPay_method());

		mTvShouldPayTip.setText(R.string.should_pay);


		// Pay methods 2, 5, 6 and 7 show their name and the online pay status. Method 4 shows the
		// payable row and hides the pay controls. Method 0 keeps the bottom bar for choosing.
		switch (detailResposne.getPay_method()) {
		case 0:
			mBottomView.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 5:
		case 6:
		case 7:
			mPayMethodTv.setText(PayBean
					.getPayName(detailResposne.getPay_method()));
			initPayStatus(5);
			break;
		case 3:
			initPayStatus(3);
			break;
		case 4:
			amount_payableLy.setVisibility(View.VISIBLE);
			// A state 4 order labels the amount "amount paid:"; any other state labels it "amount
			// payable:".
			if (detailResposne.getState() == 4) {
				amount_payable111Tx.setText("实付金额:");
			} else {
				amount_payable111Tx.setText("应付金额:");
			}
			pay_method1_rl.setVisibility(View.VISIBLE);
			mPayMethodTv.setText(PayBean
					.getPayName(detailResposne.getPay_method()));
			initPayStatus(4);

			mBottomView.setVisibility(View.GONE);
			payTypeLy.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// 发票
		mInvoicesTv.setText(detailResposne.getInvoice());
		mOrderTableTv.setText(detailResposne.getTable_name() + "");
		mPeopleNumberTv.setText(detailResposne.getBook_people_number());

		// 共消费：
		mTotalPriceTv1.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getItem_amount()))));
		// 应付金额：

		mShouldPayTv.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getAmount_payable()))));
		// The coupon picker starts from the full item amount; each tag 333 answer replaces it with
		// the server's payable amount.
		toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(detailResposne
				.getItem_amount()));

		amount_payableTx.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getAmount_payable()))));

		item_amountTx.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getItem_amount()))));

		// The order state sets the type label and which actions remain. In states 1 to 3, the
		// cancel controls go away once the order is paid or has a waiter. State 4 swaps payment
		// for praise and comment. States 5 and 6 remove all payment controls.
		switch (detailResposne.getState()) {
		case 1:
		case 2:
			mOrderType.setText(R.string.order_type3);
			if (1 == detailResposne.getPay_state()
					|| null != detailResposne.getWaiter_id()) {
				cancelBtn.setVisibility(View.GONE);
				toshop_cancel_tv.setVisibility(View.GONE);
			}
			if ("2".equals(detailResposne.getPayment_order())
					|| "3".equals(detailResposne.getPayment_order())
					|| "1".equals(detailResposne.getPayment_order())) {
				// The waiter call row appears only for payment orders "1", "2" or "3" and a
				// calling state of 1; this check is repeated in states 3, 4, 5 and 6.
				calling_waiter_rl.setVisibility((detailResposne
						.getCalling_state() == 1) ? View.VISIBLE : View.GONE);
			}
			break;
		case 3:
			mOrderType.setText(R.string.order_type3);
			if (1 == detailResposne.getPay_state()
					|| null != detailResposne.getWaiter_id()) {
				cancelBtn.setVisibility(View.GONE);
				toshop_cancel_tv.setVisibility(View.GONE);
			}
			if ("2".equals(detailResposne.getPayment_order())
					|| "3".equals(detailResposne.getPayment_order())
					|| "1".equals(detailResposne.getPayment_order())) {
				calling_waiter_rl.setVisibility((detailResposne
						.getCalling_state() == 1) ? View.VISIBLE : View.GONE);
			}
			break;
		case 4:
			pay_method1_rl.setVisibility(View.VISIBLE);
			amount_payableLy.setVisibility(View.VISIBLE);
			findViewById(R.id.btnSave).setVisibility(View.GONE);
			mOrderType.setText(R.string.order_type4);
			toshop_cancel_tv.setVisibility(View.GONE);
			rl_cash_pay.setVisibility(View.GONE);
			rl_online_pay.setVisibility(View.GONE);

			to_praise_llayout_one.setVisibility(View.GONE);
			to_praise_llayout_two.setVisibility(View.VISIBLE);

			mBottomView.setVisibility(View.GONE);
			payTypeLy.setVisibility(View.GONE);
			// The comment button stays visible until the server reports is_comment 1 or the
			// comment screen returns RESULT_OK.
			if (detailResposne.getIs_comment() == 1) {
				commentBtn.setVisibility(View.GONE);
			} else {
				commentBtn.setVisibility(View.VISIBLE);
			}

			// Collects the ids of dishes with remind_state "1" and no receive_state. The comma is
			// left out only when the dish is last in the list. For example, dishes 7 and 8, both
			// matching with 8 last, give "7,8".
			stringBuilder = new StringBuilder();
			List<ToShopOrderFood> order_content = detailResposne
					.getOrder_content();
			for (int i = 0; i < order_content.size(); i++) {
				ToShopOrderFood toShopOrderFood = order_content.get(i);
				if (null != toShopOrderFood.getRemind_state()
						&& toShopOrderFood.getRemind_state().equals("1")
						&& null == toShopOrderFood.getReceive_state()) {
					if (i == order_content.size() - 1) {
						stringBuilder.append(toShopOrderFood.getId());
					} else {
						stringBuilder.append(toShopOrderFood.getId()).append(
								",");
					}
				}
			}
			if ("2".equals(detailResposne.getPayment_order())
					|| "3".equals(detailResposne.getPayment_order())
					|| "1".equals(detailResposne.getPayment_order())) {
				calling_waiter_rl.setVisibility((detailResposne
						.getCalling_state() == 1) ? View.VISIBLE : View.GONE);
			}
			break;
		case 5:
		case 6:
			findViewById(R.id.btnSave).setVisibility(View.GONE);
			mOrderType.setText(R.string.order_type5);

			mBottomView.setVisibility(View.GONE);
			payTypeLy.setVisibility(View.GONE);

			toshop_cancel_tv.setVisibility(View.GONE);
			rl_cash_pay.setVisibility(View.GONE);
			rl_online_pay.setVisibility(View.GONE);

			if ("2".equals(detailResposne.getPayment_order())
					|| "3".equals(detailResposne.getPayment_order())
					|| "1".equals(detailResposne.getPayment_order())) {
				calling_waiter_rl.setVisibility((detailResposne
						.getCalling_state() == 1) ? View.VISIBLE : View.GONE);
			}
			break;
		default:
			mOrderType.setText(R.string.order_type3);
			break;
		}

		phone = detailResposne.getMobile();
		mShopNameTv.setText(detailResposne.getName());
		mCreateDateTv.setText(detailResposne.getCreate_time());
		// The logo path from the order is appended to a fixed host to form the image url.
		ImageLoader.getInstance().displayImage(
				"http://www.server.example" + detailResposne.getLogo(), mShopLogoIv);
		mTotalPriceTv.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getItem_amount()))));
		mTotalNumberTv.setText(String.format(getString(R.string.format_number),
				detailResposne.getOrder_content_num()));
		mOrderNumberTv.setText(detailResposne.getOrder_id());
		mAdapter.update(detailResposne.getOrder_content());
		// Flattens the order into list rows. First come the original dishes, then a status-3
		// message row. Each add-on order adds a status-1 header with its index and confirm flag,
		// its dishes and its own status-3 message row. For example, 2 dishes plus one add-on of 1
		// dish give 2+1+1+1+1 = 6 rows.
		mDataSource.clear();

		mDataSource.addAll(detailResposne.getOrder_content());
		ToShopOrderFood bean = new ToShopOrderFood();
		bean.setStatus(3);
		bean.setMessage(detailResposne.getMessage());
		mDataSource.add(bean);
		List<ToShopAddFoodResponse> mList = detailResposne
				.getAdd_order_content();
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			ToShopAddFoodResponse resp = mList.get(i);

			ToShopOrderFood bean1 = new ToShopOrderFood();
			bean1.setStatus(1);
			bean1.setIndex(resp.getIndex());
			bean1.setIs_confirm(resp.isIs_confirm());
			mDataSource.add(bean1);
			mDataSource.addAll(resp.getList());
			ToShopOrderFood bean2 = new ToShopOrderFood();
			bean2.setStatus(3);
			bean2.setMessage(resp.getMessage());
			mDataSource.add(bean2);
		}

		mAdapter.update(mDataSource);

		// While the order is not confirmed, fetches the reduce list; its answer (tag 8) opens the
		// reduce dialog.
		if (!detailResposne.isOrder_is_confirm()) {
			mShopBiz
					.addRequestCode(HTTP_TAG_GET_REDUCE);
			mShopBiz.getReduceList(order_id);
		}

		// For orders with is_hhg_order "1", the add, cancel and table views are hidden and
		// confirm_order2 is set to "". As a result, every later check for confirm_order2 "1" fails
		// for these orders, including those in the payment list handler. The cancel text appears
		// only in states 1 to 3 while unpaid.
		if (detailResposne.getIs_hhg_order() != null
				&& detailResposne.getIs_hhg_order().equals("1")) {
			AddBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			findViewById(R.id.orderTable_rl).setVisibility(View.GONE);
			confirm_order2 = "";
			if (detailResposne.getCoupon_id() != null
					&& !detailResposne.getCoupon_id().equals("")) {
				coupon_id = detailResposne.getCoupon_id();
			}

			if (!TextUtils.isEmpty(detailResposne.getRefund_info())) {
				hhgRefundStateTx.setVisibility(View.VISIBLE);
				hhgRefundStateRl.setVisibility(View.VISIBLE);
				hhgRefundStateTx.setText(detailResposne.getRefund_info() + "");
			}

			isFirst = true;
			if (detailResposne.getState() == 1 || detailResposne.getState() == 2
					|| detailResposne.getState() == 3) {
				if (1 != detailResposne.getPay_state()) {
					toshop_cancel_tv.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A regular order without payment_order closes the screen and returns, so the discount
			// rows and bar code below are skipped.
			if (detailResposne.getPayment_order() == null) {
				finish();
				return;
			}
			// Payment order "2". Once confirm_order2 is "1", the pay list is replaced by "online
			// payment". The rest depends on the state: state 3 may unlock payment, while states 1
			// and 2 handle the wait for the merchant.
			if (detailResposne.getPayment_order() != null
					&& detailResposne.getPayment_order().equals("2")) {

				if (detailResposne.getCoupon_id() != null
						&& !detailResposne.getCoupon_id().equals("")) {
					coupon_id = detailResposne.getCoupon_id();
				}

				if (confirm_order2 != null && confirm_order2.equals("1")) {
					payListView.setVisibility(View.GONE);
					pay_method2.setText("在线支付");
				}
				isFirst = true;

				if (detailResposne.getState() != 1
						&& detailResposne.getState() != 2) {
					if (detailResposne.getState() == 3) {
						rl_online_pay.setEnabled(true);
						rl_cash_pay.setEnabled(true);
						// The negated condition is true only when confirm_order2 equals "1"; the
						// same form is used throughout initOrder.
						if (!(confirm_order2 == null || !confirm_order2
								.equals("1"))) {
							mLLPayChoose.setEnabled(true);
							mPayChooseTv.setTextColor(Color.WHITE);
							// An add-on order awaiting confirmation ("1") greys out the pay and
							// add controls and shows a "submitted, wait for the merchant" toast.
							// Otherwise it enables them and, unless remind info is present, asks
							// the user to pay soon.
							if (confirm_add_order.equals("1")) {
								mLLPayChoose.setEnabled(false);
								mPayChooseTv.setEnabled(false);
								mPayChooseTv.setTextColor(Color
										.parseColor("#424242"));
								AddBtn.setEnabled(false);
								AddBtn.setTextColor(Color.parseColor("#424242"));
								if (null != confirmAdd
										&& confirmAdd.equals("1")) {
									Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
											"您的加单订单已提交，请等待商户确认！",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
											"你的订单已提交，请等待商户确认！",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							} else {
								mLLPayChoose.setEnabled(true);
								AddBtn.setEnabled(true);
								AddBtn.setTextColor(Color.WHITE);
								cancelBtn.setVisibility(View.GONE);

								mPayChooseTv.setEnabled(true);
								mPayChooseTv.setTextColor(Color.WHITE);

								if (TextUtils.isEmpty(detailResposne.getRemind_info())) {

									Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
											"商户已确认订单，请尽快支付哦！",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								// This runs inside the state 3 branch, so the state 4 to 6 tests
								// cannot match; only a waiter id hides the cancel text here.
								if (detailResposne.getState() == 4
										|| detailResposne.getState() == 5
										|| detailResposne.getState() == 6
										|| null != detailResposne
												.getWaiter_id()) {
									toshop_cancel_tv.setVisibility(View.GONE);
								} else {
									toshop_cancel_tv.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else {
					if (detailResposne.getPay_state() == 1) {
					} else {
						rl_online_pay.setEnabled(false);
						rl_cash_pay.setEnabled(false);

						if (!(confirm_order2 == null || !confirm_order2
								.equals("1"))) {

							if (!TextUtils.isEmpty(detailResposne
									.getWaiter_id())) {
								AddBtn.setVisibility(View.GONE);
							} else {
								AddBtn.setVisibility(View.VISIBLE);
							}
							AddBtn.setEnabled(false);
							AddBtn.setTextColor(Color.parseColor("#424242"));
							cancelBtn.setVisibility(View.GONE);

							if (detailResposne.getState() == 4
									|| detailResposne.getState() == 5
									|| detailResposne.getState() == 6
									|| null != detailResposne.getWaiter_id()) {
								toshop_cancel_tv.setVisibility(View.GONE);
							} else {
								toshop_cancel_tv.setVisibility(View.VISIBLE);
							}

							mLLPayChoose.setEnabled(false);
							mPayChooseTv.setTextColor(Color.parseColor("#424242"));

							if (null != confirmAdd && confirmAdd.equals("1")) {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"您的加单订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"你的订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							AddBtn.setVisibility(View.GONE);
							cancelBtn.setVisibility(View.VISIBLE);
							toshop_cancel_tv.setVisibility(View.GONE);
						}
					}
				}
			} else if (detailResposne.getPayment_order().equals("3")) {
				if (detailResposne.getCoupon_id() != null
						&& !detailResposne.getCoupon_id().equals("")) {
					coupon_id = detailResposne.getCoupon_id();
				}
				isFirst = true;
				findViewById(R.id.orderTable_rl).setVisibility(View.GONE);
	
				if (detailResposne.getCall_number() != null
						&& detailResposne.getCall_number().length() != 0) {
					callLy.setVisibility(View.VISIBLE);
					callTx.setText("取餐号码:" + detailResposne.getCall_number());
				}

				if (confirm_order2 != null && confirm_order2.equals("1")) {
					payListView.setVisibility(View.GONE);
					pay_method2.setText("在线支付");
				}

				if (detailResposne.getState() == 4) {
					if (null != detailResposne.getRemind_state_all()
							&& detailResposne.getRemind_state_all().equals("1")) {
						commentBtn.setVisibility(View.GONE);
						to_praise_llayout_two.setVisibility(View.GONE);
					} else {
						callLy.setVisibility(View.GONE);

						to_praise_llayout_two.setVisibility(View.VISIBLE);
						if (detailResposne.getIs_comment() == 1) {
							commentBtn.setVisibility(View.GONE);
						} else {
							commentBtn.setVisibility(View.VISIBLE);
						}
					}
				}
				if (detailResposne.getState() != 1
						&& detailResposne.getState() != 2) {
					if (detailResposne.getState() == 3) {
						if (detailResposne.getPay_state() == 1) {
						} else {
							rl_online_pay.setEnabled(true);
							rl_cash_pay.setEnabled(true);

							if (!(confirm_order2 == null || !confirm_order2
									.equals("1"))) {
								mLLPayChoose.setEnabled(true);
								mPayChooseTv.setTextColor(Color.WHITE);
								if (confirm_add_order.equals("1")) {
									mLLPayChoose.setEnabled(false);
									mPayChooseTv.setEnabled(false);
									mPayChooseTv.setTextColor(Color
											.parseColor("#424242"));
									AddBtn.setEnabled(false);
									AddBtn.setTextColor(Color
											.parseColor("#424242"));
									if (null != confirmAdd
											&& confirmAdd.equals("1")) {
										Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
												"您的加单订单已提交，请等待商户确认！",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									} else {
										Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
												"你的订单已提交，请等待商户确认！",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								} else {
									mLLPayChoose.setEnabled(true);
									AddBtn.setEnabled(true);
									AddBtn.setTextColor(Color.WHITE);
									cancelBtn.setVisibility(View.GONE);

									mPayChooseTv.setEnabled(true);
									mPayChooseTv.setTextColor(Color.WHITE);

									if (TextUtils.isEmpty(detailResposne.getRemind_info())) {

										Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
												"商户已确认订单，请尽快支付哦！",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
									if (detailResposne.getState() == 4
											|| detailResposne.getState() == 5
											|| detailResposne.getState() == 6
											|| null != detailResposne
													.getWaiter_id()) {
										toshop_cancel_tv.setVisibility(View.GONE);
									} else {
										toshop_cancel_tv.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				} else {
					if (detailResposne.getPay_state() == 1) {// 已支付
					} else {// 未支付
						rl_online_pay.setEnabled(false);
						rl_cash_pay.setEnabled(false);

						if (!(confirm_order2 == null || !confirm_order2
								.equals("1"))) {

							if (!TextUtils.isEmpty(detailResposne.getWaiter_id())) {
								AddBtn.setVisibility(View.GONE);
							} else {
								AddBtn.setVisibility(View.VISIBLE);
							}
							AddBtn.setEnabled(false);
							AddBtn.setTextColor(Color.parseColor("#424242"));
							cancelBtn.setVisibility(View.GONE);

							if (detailResposne.getState() == 4
									|| detailResposne.getState() == 5
									|| detailResposne.getState() == 6
									|| null != detailResposne.getWaiter_id()) {
								toshop_cancel_tv.setVisibility(View.GONE);
							} else {
								toshop_cancel_tv.setVisibility(View.VISIBLE);
							}

							mLLPayChoose.setEnabled(false);
							mPayChooseTv.setTextColor(Color.parseColor("#424242"));

							if (null != confirmAdd && confirmAdd.equals("1")) {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"您的加单订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"你的订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							AddBtn.setVisibility(View.GONE);
							cancelBtn.setVisibility(View.VISIBLE);
							toshop_cancel_tv.setVisibility(View.GONE);
						}
					}
				}
				// Remind info appears as a full-screen popup over R.id.rrr, after dismissing any
				// earlier one. Its button clears remind_info on the current detail object, so
				// initOrder runs that reuse it (for example after a payment callback) do not show
				// it again.
				if (!TextUtils.isEmpty(detailResposne.getRemind_info())) {
					if (null != popupWhindow) {
						popupWhindow.dismiss();
					}
					inflate = LayoutInflater.from(this).inflate(
							R.layout.confirm_order, null);
					confirm_tv = (TextView) inflate
							.findViewById(R.id.confirm_tv);
					Button button = (Button) inflate
							.findViewById(R.id.confirm_btn);
					confirm_tv.setText("" + detailResposne.getRemind_info());
					inflate.findViewById(R.id.confirm_btn).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									detailResposne.setRemind_info(null);
									popupWhindow.dismiss();
								}
							});

					popupWhindow = DialogUtils.getPopupWhindow(ToShopFirstAfterDetailActivity.this, inflate,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					popupWhindow.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {

						}
					});
					popupWhindow.showAtLocation(
							(RelativeLayout) findViewById(R.id.rrr),
							Gravity.FILL, 0, 0);
				}
			} else {
				isFirst = true;
				if (detailResposne.getCoupon_id() != null
						&& !detailResposne.getCoupon_id().equals("")) {
					coupon_id = detailResposne.getCoupon_id();
				}

				if (detailResposne.getPay_state() == 1) {// 已支付
				} else {// 未支付
				}
				if (confirm_order2 != null && confirm_order2.equals("1")) {
					payListView.setVisibility(View.GONE);
				}
				mPreferentialTv.setText(detailResposne.getOrder_discount());

				if (!TextUtils.isEmpty(detailResposne.getWaiter_id())) {
					AddBtn.setVisibility(View.GONE);
				} else {
					AddBtn.setVisibility(View.VISIBLE);
				}
				cancelBtn.setVisibility(View.GONE);
				toshop_cancel_tv.setVisibility(View.VISIBLE);
				couponRl.setVisibility(View.GONE);
				activityRl.setVisibility(View.GONE);

				// Unpaid states 1 and 2 disable the pay rows. With pay method 0, the coupon row
				// and, when discount text exists, the activity row are shown unless the order is
				// confirmed. With any other method, the cancel button replaces the add button. A
				// confirmed order then greys out its controls and shows the waiting toast.
				switch (detailResposne.getState()) {
				case 1:
				case 2:
					if (detailResposne.getPay_state() == 1) {// 已支付
					} else {// 未支付
						rl_online_pay.setEnabled(false);
						rl_cash_pay.setEnabled(false);
						if (detailResposne.getPay_method() == 0) {
							if (!(confirm_order2 == null || !confirm_order2
									.equals("1"))) {
								couponRl.setVisibility(View.GONE);
							} else {
								couponRl.setVisibility(View.VISIBLE);
							}
							if (!TextUtils.isEmpty(detailResposne
									.getOrder_discount())) {
								// 如果有
								if (!(confirm_order2 == null || !confirm_order2
										.equals("1"))) {
									activityRl.setVisibility(View.GONE);
								} else {
									activityRl.setVisibility(View.VISIBLE);
								}
							}
							findViewById(R.id.first_after_activity_hui_ly)
									.setVisibility(View.GONE);
						} else {
							activityRl.setVisibility(View.GONE);

							AddBtn.setVisibility(View.GONE);
							cancelBtn.setVisibility(View.VISIBLE);
							if (null != detailResposne.getWaiter_id()) {
								toshop_cancel_tv.setVisibility(View.GONE);
							} else {
								toshop_cancel_tv.setVisibility(View.VISIBLE);
							}
						}

						if (!(confirm_order2 == null || !confirm_order2
								.equals("1"))) {
							mLLPayChoose.setEnabled(false);
							mPayChooseTv.setEnabled(false);
							mPayChooseTv.setTextColor(Color
									.parseColor("#424242"));
							AddBtn.setEnabled(false);
							AddBtn.setTextColor(Color.parseColor("#424242"));
							if (null != confirmAdd && confirmAdd.equals("1")) {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"您的加单订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"你的订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}
					break;
				// Unpaid state 3 enables the pay rows. The two confirm checks below cannot both be
				// true: a confirmed order with an add-on awaiting confirmation is locked, and a
				// confirmed order without one is unlocked with a prompt to pay.
				case 3:
					if (null != detailResposne.getWaiter_id()) {
						toshop_cancel_tv.setVisibility(View.GONE);
					}
					if (detailResposne.getPay_state() == 1) {// 已支付
					} else {
						rl_online_pay.setEnabled(true);
						rl_cash_pay.setEnabled(true);
						if (detailResposne.getPay_method() == 0) {
							if (!(confirm_order2 == null || !confirm_order2
									.equals("1"))) {
								couponRl.setVisibility(View.GONE);
							} else {
								couponRl.setVisibility(View.VISIBLE);
							}
							if (!TextUtils.isEmpty(detailResposne
									.getOrder_discount())) {
								// 如果有
								if (!(confirm_order2 == null || !confirm_order2
										.equals("1"))) {
									activityRl.setVisibility(View.GONE);
								} else {
									activityRl.setVisibility(View.VISIBLE);
								}
							}

							findViewById(R.id.first_after_activity_hui_ly)
									.setVisibility(View.GONE);
						} else {
							activityRl.setVisibility(View.GONE);

							if (!TextUtils
									.isEmpty(detailResposne.getWaiter_id())) {
								AddBtn.setVisibility(View.GONE);
							} else {
								AddBtn.setVisibility(View.VISIBLE);
							}
							cancelBtn.setVisibility(View.GONE);
							toshop_cancel_tv.setVisibility(View.GONE);
						}
						// confirm_add_order is compared without a null test, so this path expects
						// the detail response to carry it.
						if (confirm_order2 != null && confirm_order2.equals("1")
								&& confirm_add_order.equals("1")) {

							mLLPayChoose.setEnabled(false);
							AddBtn.setEnabled(false);
							mPayChooseTv.setTextColor(Color.parseColor("#424242"));
							mPayChooseTv.setEnabled(false);
							AddBtn.setTextColor(Color.parseColor("#424242"));

							if (null != confirmAdd && confirmAdd.equals("1")) {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"您的加单订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
										"你的订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}  if(!(confirm_order2==null||!confirm_order2.equals("1"))&&!confirm_add_order.equals("1")) {						
							  mLLPayChoose.setEnabled(true); AddBtn.setEnabled(true);
							  AddBtn.setTextColor(Color.WHITE);
							  mPayChooseTv.setEnabled(true);
							  mPayChooseTv.setTextColor(Color.WHITE);
							  
						if (TextUtils.isEmpty(detailResposne.getRemind_info())) {
	
							Toast toast = Toast.makeText(ToShopFirstAfterDetailActivity.this,
							"商户已确认订单，请尽快支付哦！", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); } 
						  
						  }
						 }
					break;
				case 4:
					toshop_cancel_tv.setVisibility(View.GONE);
					break;
				case 5:
					toshop_cancel_tv.setVisibility(View.GONE);
					break;
				case 6:
					toshop_cancel_tv.setVisibility(View.GONE);
					break;
				// Any other state applies only the coupon and activity row rules for pay method 0.
				default:
					if (detailResposne.getPay_method() == 0) {
						if (!(confirm_order2 == null || !confirm_order2
								.equals("1"))) {
							couponRl.setVisibility(View.GONE);
						} else {
							couponRl.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(detailResposne.getOrder_discount())) {
							// 如果有
							if (!(confirm_order2 == null || !confirm_order2
									.equals("1"))) {
								activityRl.setVisibility(View.GONE);
							} else {
								activityRl.setVisibility(View.VISIBLE);
							}

						}
						findViewById(R.id.first_after_activity_hui_ly)
								.setVisibility(View.GONE);
					}
					break;
				}
			}
		}

		

		// The server's discount and coupon prices each get a row shown as "-￥" plus the value, or
		// are hidden when missing or empty.
		if (detailResposne.getDiscount_price() != null
				&& !detailResposne.getDiscount_price().equals("")) {
			findViewById(R.id.first_after_activity_hui_ly).setVisibility(
					View.VISIBLE);
			huiTx.setText("-￥" + detailResposne.getDiscount_price());
		} else {
			findViewById(R.id.first_after_activity_hui_ly).setVisibility(
					View.GONE);
		}

		if (detailResposne.getCoupon_price() != null
				&& !detailResposne.getCoupon_price().equals("")) {
			findViewById(R.id.first_after_coupon_ly).setVisibility(
					View.VISIBLE);
			couponTx.setText("-￥" + detailResposne.getCoupon_price());
		} else {
			findViewById(R.id.first_after_coupon_ly).setVisibility(
					View.GONE);
		}
		// With no pay type chosen (0), the activity discount row is hidden and ispayFrist is set.
		// For orders where isFirst stays false, this keeps later tag 333 answers from showing that
		// row again.
		if (mPayBean.getType_id() == 0) {
			findViewById(R.id.first_after_activity_hui_ly).setVisibility(
					View.GONE);
			ispayFrist = true;
		}

		if (!TextUtils.isEmpty(detailResposne.getBar_code())) {
			order_verification_code_rl.setVisibility(View.VISIBLE);
		} else {
			order_verification_code_rl.setVisibility(View.GONE);
		}

		// The back text appears only when a waiter is assigned and the state is 3 or lower.
		if (!TextUtils.isEmpty(detailResposne.getWaiter_id())
				&& detailResposne.getState() <= 3) {
			back_tx.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the progress dialog first for every tag, then routes the result by tag; casts assume
	 * the biz helper returns the type shown for that tag.
	 */
	@Override
	public void onResponse(Object object, int httpTag) {
		setIsDialogProgress(false);
		switch (httpTag) {
		// A non-empty order string is handed to ZhifubaoPayCommon, whose result comes back through
		// handlePayResult; an empty one shows a failure toast.
		case HTTP_TAG_GET_ZHIFUBAO_INFO:
			if (object instanceof String) {
				String zhifubaoOrderInfo = (String) object;
				if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
					ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
				} else {
					ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(
							ToShopFirstAfterDetailActivity.this);
					zPutil.setZhifubaoPayHandle(this);
					zPutil.pay(zhifubaoOrderInfo);
				}
			}
			break;

		// Fills the pay list, and when a waiter is assigned, removes type 4 entries. For
		// confirmed, unpaid orders with payment order "1", it reveals the online row (marked
		// selected) for types 2, 5, 6 and 7, and the cash row for type 4. If the order already
		// uses method 3 or 4, both rows and the cancel text are hidden.
		case HTTP_TAG_GET_PAYMENT_LIST:
			PayBean[] beans = (PayBean[]) object;
			if (!Utils.isArrayEmpty(beans)) {
				mPayDataSource.clear();
				mPayDataSource.addAll(Arrays.asList(beans));

				if (!TextUtils.isEmpty(detailResposne.getWaiter_id())) {
					for (int i = 0; i < mPayDataSource.size(); i++) {
						if (mPayDataSource.get(i).getType_id() == 4) {
							mPayDataSource.remove(i);
						}
					}
				}

				payAdapter.update(mPayDataSource);
				for (PayBean payBean : mPayDataSource) {
					if (detailResposne.getPayment_order().equals("1")
							&& !(null == confirm_order2 || !confirm_order2
									.equals("1"))) {
						if (detailResposne.getPay_state() == 1) {

						} else {
							if (payBean.getType_id() == 2
									|| payBean.getType_id() == 5
									|| payBean.getType_id() == 6
									|| payBean.getType_id() == 7) {
								rl_online_pay.setVisibility(View.VISIBLE);
								iv_online_pay_isSelected
										.setImageResource(R.drawable.choose_address_selected_ic_new);
							} else if (payBean.getType_id() == 4) {
								rl_cash_pay.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				if (detailResposne.getPayment_order().equals("1")
						&& !(null == confirm_order2 || !confirm_order2
								.equals("1"))) {

					if (detailResposne.getPay_state() == 1) {
						// 已支付

					} else {
						if (detailResposne.getPay_method() == 4
								|| detailResposne.getPay_method() == 3) {
							rl_online_pay.setVisibility(View.GONE);
							rl_cash_pay.setVisibility(View.GONE);

							toshop_cancel_tv.setVisibility(View.GONE);
						}
					}

				}

				// The first list entry becomes the current pay type. For example, a list of [5, 4]
				// with a waiter assigned becomes [5], and mPayBean gets type 5. A price request
				// follows only while the pay type panel is visible. An empty list skips all of
				// this and keeps the type set by initOrder.
				mPayBean = mPayDataSource.get(0);
				isSelectPay = true;
				payAdapter.updateSeType(mPayBean.getType_id());

				if (payTypeLy.getVisibility() == View.VISIBLE) {
					mShopBiz.addRequestCode(333);
					mShopBiz.getActivityPrice(
							MoneyUtil.convertTwoDecimal(String
									.valueOf(detailResposne.getItem_amount())),
							coupon_id, detailResposne.getShop_id() + "", "3",
							mPayBean.getType_id() + "", detailResposne
									.getOrder_id());
				}
			}
			break;
		// Answer to changePayStatus from handlePaySuccess and handleCashPay; nothing further is
		// done here.
		case HTTP_TAG_ORDER_CHANGE_ORDER:
			break;
		// On success, the chosen type is written into the order and its name is shown. For online
		// types (2, 5, 6 and 7), a confirmed order opens PayCashierActivity with shop, order,
		// coupon and both formatted amounts. An unconfirmed one pays directly through submit. Any
		// other type tells the user the waiter was informed and runs the cash flow.
		case HTTP_TAG_CHANGE_PAYMENT_METHOD:
			if ((Boolean) object) {

				if (mPayBean != null) {
					detailResposne.setPay_method(mPayBean.getType_id());
					mPayMethodTv.setText(PayBean
							.getPayName(mPayBean.getType_id()));
					if (mPayBean.getType_id() == 2
							|| mPayBean.getType_id() == 5
							|| mPayBean.getType_id() == 6
							|| mPayBean.getType_id() == 7) {
						if (!(null == confirm_order2 || !confirm_order2
								.equals("1"))) {
							Bundle bundle = new Bundle();
							bundle.putString("shop_id", String
									.valueOf(detailResposne.getShop_id()));
							bundle.putString("order_id", order_id);
							bundle.putString("shop_type", "3");
							bundle.putString("coupon_id", coupon_id);
							bundle.putString("shop_name",
									detailResposne.getName());
							bundle.putString("item_amount", MoneyUtil.convertDecimal(String.valueOf(detailResposne.getItem_amount())));//消费
							bundle.putString("amount_payable", MoneyUtil.convertDecimal(String.valueOf(detailResposne.getAmount_payable())));//应付
							startIntent(PayCashierActivity.class, bundle);
						} else {
							submit();
						}
					} else {
						ToastUtil.show(this, R.string.informed_waiter);
						handleCashPay();
					}
				}
			}
			break;
		case HTTP_TAG_ORDER_DETAIL_INFO:
			if (object instanceof ToShopOrderResponse) {
				mLLPayChoose.setEnabled(true);
				ToShopOrderResponse response = (ToShopOrderResponse) object;
				detailResposne = response;
				// Both confirm flags must be copied before initOrder, because its branches read
				// confirm_order2 and confirm_add_order.
				confirm_order2 = detailResposne.getConfirm_order();
				confirm_add_order = detailResposne.getConfirm_add_order();
				initOrder();
				// Closed states 5 and 6 skip the payment list request, so the pay type and price
				// stay as initOrder left them.
				if(detailResposne.getState()==5||detailResposne.getState()==6){
				} else {
					mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);
					mNoShopUrlBiz
							.getPayList(detailResposne.getShop_id() + "", 0);
				}

			}
			break;
		// A confirmed reduction reloads the order so the new amounts are shown.
		case HTTP_TAG_CHANGE_REDUCE_STATUS:
			if (object instanceof Boolean) {
				if ((Boolean) object) {
					ToastUtil.show(this, R.string.success_confirm);
					getOrderDetail();
				}
			}
			break;
		case HTTP_TAG_GET_TN:
			if (object instanceof String) {
				String tn = (String) object;
				if (TextUtils.isEmpty(tn)) {
					ToastUtil.show(this, R.string.faild_get_tn);
				} else {

					// The result of the UPPayAssistEx payment comes back through onActivityResult
					// as the "pay_result" extra.
					UPPayAssistEx.startPayByJAR(this, PayActivity.class, null,
							null, tn, "00"); // 银联支付，最后一个参数为环境：00 生产，01 测试

				}
			}
			break;
		// The schedule dialog is created once, with mSource as its shop type, and refilled on each
		// non-empty status list; broadcast 704 follows each refill.
		case HTTP_TAG_ORDER_STATUS_LIST:
			OrderMetaListResp resp = (OrderMetaListResp) object;
			if (!Utils.isCollectionEmpty(resp.getList())) {
				if (null == mScheduleCommon) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon.setShopType(mSource);
				}
				mScheduleCommon.showDialog();
				mScheduleCommon.update(resp.getList());
				sendBroadcast(704);
			}
			break;
		// 微信支付
		case HTTP_TAG_GET_WEIXIN_INFO:
			// Sends the prepared PayReq through a newly created IWXAPI and only logs whether
			// sending succeeded.
			if (object instanceof PayReq) {
				PayReq payReq = (PayReq) object;
				IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
				boolean payRes = api.sendReq(payReq);
				Log.i("hbd.test", "payRes: " + payRes);
			}
			break;
		// 百度钱包支付
		case HTTP_TAG_GET_BDWALLET_INFO:
			// An empty order string shows the Zhifubao failure toast. Otherwise BaiduPay runs with
			// an empty extra map, and its state code goes to handlepayResult.
			if (object instanceof String) {
				String bdwallet = (String) object;
				if (TextUtils.isEmpty(bdwallet)) {
					ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					BaiduPay.getInstance().doPay(this, bdwallet,
							new PayCallBack() {

								@Override
								public boolean isHideLoadingDialog() {
									return true;
								}

								@Override
								public void onPayResult(int stateCode,
										String payDesc) {
									handlepayResult(stateCode, payDesc);
								}
							}, map);
				}
			}
			break;
		// The reduce dialog is created once with this activity as its confirm listener, so its
		// confirm button leads to onReduceConfirm.
		case HTTP_TAG_GET_REDUCE:
			if (object instanceof Reduce) {
				Reduce mReduce = (Reduce) object;
				if (mOrderReduceCommon == null) {
					mOrderReduceCommon = new OrderReduceCommon(this);
					mOrderReduceCommon.setListener(this);
				}
				mOrderReduceCommon.showDialog();
				mOrderReduceCommon.update(mReduce);
			}
			break;
		case HTTP_TAG_GET_SHOP_INFO:
		case HTTP_TAG_GET_SHOP_BY_SSID:
			if (object instanceof ShopResponse) {
				ShopResponse bean = (ShopResponse) object;
				// A closed shop shows a prompt and returns from onResponse without opening the
				// ordering screen.
				if (false == bean.isOpen()) {
					ToastUtil.show(this, R.string.closing_prompt);
					return;
				}
				skip(bean);
			}
			break;
			
		// Updates the payable amount, which also becomes the coupon picker's amount. A
		// coupon_state other than "1" clears the chosen coupon and its label. The activity
		// discount is shown as "-￥" plus the value, for example "-￥12.5", or as "-￥0.00" when it
		// is missing. Its row is shown when isFirst is true, or otherwise when ispayFrist is
		// false.
		case 333:
			if (object instanceof ActivityPrice) {
				ActivityPrice price = (ActivityPrice) object;
				if (price != null) {
					toCouponPrice = price.getAmount_payable();
					if (price.getCoupon_state().equals("1")) {
						mShouldPayTv.setText(String.format(
								getString(R.string.format_money),
								price.getAmount_payable()));
					} else {
						mShouldPayTv.setText(String.format(
								getString(R.string.format_money),
								price.getAmount_payable()));
						coupon_id = null;
						couponidTx.setText("");
					}

				}

				if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
					if (isFirst) {
						findViewById(R.id.first_after_activity_hui_ly)
								.setVisibility(View.VISIBLE);
					} else {
						if (!ispayFrist) {
							findViewById(R.id.first_after_activity_hui_ly)
									.setVisibility(View.VISIBLE);
						}
					}
					couponTxJian.setText("-￥"
							+ price.getActivity_poor_price());
					huiTx.setText("-￥" + price.getActivity_poor_price());

				} else {
					huiTx.setText("-￥0.00");
					couponTxJian.setText("-￥0.00");
				}
			}

			break;
		// Enables the cancel button again for any answer. On success it broadcasts 801 and marks
		// the order cancelled through cancel().
		case 334:
			cancelBtn.setEnabled(true);
			if (object instanceof Boolean) {
				if ((Boolean) object) {
					ToastUtil.show(this, "取消成功");
					sendBroadcast(801);
					cancel();
				}
			}
			break;
		// Tags 444 and 445 both reload the order on a true answer; 444 also shows a "meal picked
		// up" toast.
		case 444:
			if (object instanceof Boolean) {
				if ((Boolean) object) {
					ToastUtil.show(this, "取餐成功");
					getOrderDetail();
				}
			}
			break;
		case 445:
			if (object instanceof Boolean) {
				if ((Boolean) object) {
					getOrderDetail();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every failure hides the progress dialog. A shop-by-ssid failure retries with getShopById. A
	 * price failure (333) silently drops the coupon. A cancel failure (334) enables the button and
	 * falls through to show the message. All other tags show the server message.
	 */
	@Override
	public void onFailure(String message, int code, int httpTag) {
		setIsDialogProgress(false);
		switch (httpTag) {
		case HTTP_TAG_GET_SHOP_BY_SSID:
			getShopById();
			return;
		case 333:
			coupon_id = null;
			couponidTx.setText("");
			return;
		case 334:
			cancelBtn.setEnabled(true);
		default:
			break;
		}
		ToastUtil.show(this, message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After a successful login, this repeats submit's payment dispatch without its
		// confirm_order shortcut for WeChat: the installed app's API level is always checked. A
		// cancelled login falls through to the pay result handling below.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				mLLPayChoose.setEnabled(false);
				switch (mPayBean.getType_id()) {
				case 2:
					getTN();
					break;
				case 5:

					getZhifubaoPayInfo();

					break;
				case 6:
					IWXAPI api = WXAPIFactory.createWXAPI(this,
							"YOUR_WEIXIN_APP_ID");
					if (api.getWXAppSupportAPI() >= 570425345) {
						getWeixinPayInfo();
					} else {
						mSubmitBtn.setEnabled(true);
						ToastUtil.show(this, R.string.install_weixin_can_pay);
					}
					break;
				case 7:
					if (null != detailResposne) {
						mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
						mOrderBiz.getBdwalletPayOrderInfo(detailResposne
								.getOrder_id());
					}
					break;
				default:
					break;
				}
				return;
			}
		} else if (requestCode == COMMENT_CODE) {// 评论添加结果
			if (resultCode == Activity.RESULT_OK) {
				commentBtn.setVisibility(View.GONE);
			}
			return;
		} else if (requestCode == 112) {
			if (resultCode == Activity.RESULT_OK) {
				coupon_id = data.getStringExtra("coupon_id");
				couponidTx.setText("已抵用" + data.getStringExtra("price") + "元");

				if (null != mPayBean && mPayBean.getType_id() != 0) {
					mShopBiz.addRequestCode(333);
					mShopBiz.getActivityPrice(
							MoneyUtil.convertTwoDecimal(String
									.valueOf(detailResposne.getItem_amount())),
							coupon_id, detailResposne.getShop_id() + "", "3",
							mPayBean.getType_id() + "", detailResposne
									.getOrder_id());
				}
			}
			return;
		}

		/**
		 * 支付插件返回支付结果
		 */
		if (null == data) {
			// Any other request code is treated as a UPPayAssistEx result; a null intent is
			// ignored.
			return;
		}
		String msg = "";
		String str = data.getExtras().getString("pay_result");// 处理银联手机支付控件返回的支付结果
		// "success" and "fail" are matched ignoring case, but "cancel" must match exactly. Failure
		// and cancel reset the screen and reload the order.
		if ("success".equalsIgnoreCase(str)) {
			msg = "支付成功！";
			handlePaySuccess();
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
			initOrder();
			getOrderDetail();
			initPayStatus(2);
		} else if ("cancel".equals(str)) {
			msg = "您取消了支付";
			initPayStatus(2);
			initOrder();
			getOrderDetail();
		}
		ToastUtil.show(this, msg);
	}

	/**
	 * Tells the server the order is paid (tag 1, whose answer is ignored). It then marks the local
	 * copy as paid and in state 4 and redraws at once, so the screen shows the paid state before
	 * the server refresh. Orders with is_hhg_order "1" get praise instead of the comment button.
	 * Broadcast 802 is sent, and the order is reloaded 3000 ms later on the current thread's
	 * looper.
	 */
	private void handlePaySuccess() {
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(detailResposne.getOrder_id());

		mBottomView.setVisibility(View.GONE);
		mSubmitBtn.setVisibility(View.GONE);

		mPayStateTv.setText(R.string.payment_complete);
		detailResposne.setPay_state(1);
		detailResposne.setState(4);

		initOrder();

		if (detailResposne.getIs_hhg_order() != null&& detailResposne.getIs_hhg_order().equals("1")) {
			commentBtn.setVisibility(View.GONE);
			to_praise_llayout_one.setVisibility(View.VISIBLE);
			to_praise_llayout_two.setVisibility(View.GONE);
		}

		sendBroadcast(802);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getOrderDetail();
			}
		}, 3000);
	}

	/**
	 * Cash payment sends the same status change as handlePaySuccess but hides only the bottom bar
	 * and the submit button, then reloads the order immediately.
	 */
	private void handleCashPay() {
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(detailResposne.getOrder_id());
		mBottomView.setVisibility(View.GONE);
		mSubmitBtn.setVisibility(View.GONE);
		getOrderDetail();
	}

	/**
	 * Marks the local order as state 5 so the screen drops its payment controls at once; the
	 * detail request that follows brings the server's version.
	 */
	private void cancel() {
		detailResposne.setState(5);
		initOrder();
		getOrderDetail();
	}

	/**
	 * A null shop becomes an empty ShopResponse. A shop with POS state false shows the network
	 * toast and reloads. Otherwise the shop's order, table, POS state and url are filled from the
	 * loaded order before ToShopDetailActivity opens; a non-empty baseIP replaces that url.
	 */
	private void skip(ShopResponse data) {
		if (null == data) {
			data = new ShopResponse();
		}

		if (false == data.isPos_state()) {
			ToastUtil.show(ToShopFirstAfterDetailActivity.this,
					R.string.faild_network_change);
			getOrderDetail();
		} else {
			data.setOrder_id(order_id);
			data.setTable_name(detailResposne.getTable_name());
			data.setTable_id(detailResposne.getTable_id());
			data.setPos_state(detailResposne.isPos_state());
			data.setShop_url(detailResposne.getShop_url());
			if (!TextUtils.isEmpty(this.baseIP)) {
				data.setShop_url(baseIP);
			}
			data.setId(detailResposne.getShop_id());
			data.setName(detailResposne.getName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			startIntent(ToShopDetailActivity.class, bundle);
		}
	}

	/**
	 * @see OrderReduceCommon.OnReduceConfirmListener#onReduceConfirm()
	 */
	@Override
	public void onReduceConfirm() {
		mOrderReduceCommon.dismiss();
		mShopBiz.setShopUrl(detailResposne.getShop_url());
		mShopBiz.addRequestCode(HTTP_TAG_CHANGE_REDUCE_STATUS);
		mShopBiz.changeReduceStatus(order_id);
		mShopBiz.setShopUrl("");
	}

	/**
	 * 处理支付结果
	 * 
	 * @param resultState
	 */
	@Override
	public void handlePayResult(boolean resultState) {
		if (resultState) {
			handlePaySuccess();
		} else {
			initPayStatus(5);
			initOrder();
			getOrderDetail();
		}
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		super.onReceiveBroadcast(intent);
		switch (intent) {
		case 708:
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
			break;
		case 709:
			initPayStatus(6);
			initOrder();
			getOrderDetail();
			ToastUtil.show(this, "支付失败");
			break;
		case 603:
			getOrderDetail();
			break;
		case 604:
			handlePaySuccess();
			break;
		default:
			break;
		}	

	}

	/**
	 * Maps BaiduPay state codes. Code 0 runs handlePaySuccess. Codes 2 and 6 and any unknown code
	 * reset the screen and reload; an unknown code is shown in its toast, for example "支付失败9".
	 * Codes 1, 3, 4, 5 and 7 only show a toast and leave the order as it is.
	 */
	private void handlepayResult(int stateCode, String payDesc) {
		LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
		switch (stateCode) {
		case 0:
			handlePaySuccess();
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "支付处理中", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			initPayStatus(7);
			initOrder();
			getOrderDetail();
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
			initPayStatus(7);
			initOrder();
			getOrderDetail();
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
			break;
		default:
			initPayStatus(7);
			initOrder();
			getOrderDetail();
			Toast.makeText(this, "支付失败" + stateCode, Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
