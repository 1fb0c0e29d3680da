/*
 * Shows one bill that is waiting for payment and lets the user pay it with a chosen method, cancel
 * it, add a comment, or open the shop or the pickup code. initialize (or onNewIntent for a reused
 * instance) fetches the bill detail by the order ID from the extras. That reply fills the screen
 * through initOrder and then requests the shop's payment methods, which are filtered and
 * preselected. Pressing pay first saves the chosen method on the server, and only a true reply
 * leads to submit, which fetches method-specific payment data and hands it to the UnionPay,
 * Alipay, WeChat or Baidu Wallet SDK. Payment results arrive through onActivityResult, the Alipay
 * handle interface, the Baidu callback or broadcasts; success marks the order paid and reloads the
 * detail three seconds later.
 */
package com.landatia.hbd.modul.paybill;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.landatia.hbd.AddCommentActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.ShopProfileActivity;
import com.landatia.hbd.TakeFoodCodeActivity;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.adapter.DigitalCouponAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.DigitalCouponResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.PayBillOrderDetail;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.user.activity.CouponActivity;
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

/**
 * 账单支付界面，用于显示状态为等待支付的账单，包括立即支付，取消支付等入口
 */
public class PayBillWaitDetailActivity extends BaseActivity implements OnHttpListener, View.OnClickListener, ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * Request tags are attached with addRequestCode so onResponse can tell replies apart. The
	 * cancel request uses the literal 344 instead of a constant, and REQUEST_CODE_LOGIN sharing
	 * the value 1 is harmless because activity request codes travel a separate path.
	 */
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 1;           // 接口标记
	private static final int HTTP_TAG_GET_PAYMENT_LIST = 6;                      // 接口标记
	private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 7;                  // 接口标记
	private static final int HTTP_TAG_GET_TN = 11;                                // 接口标记
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;                    // 接口标记
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;                              // 接口标记
	// 百度钱包请求Id
	private static final int HTTP_TAG_GET_BDWALLET_INFO = 15;
	// 请求码
	private static final int REQUEST_CODE_LOGIN = 1;
	// 评论码
	private static final int COMMENT_CODE = 111;
	/**
	 * Holds the shop's payment methods after onResponse has dropped every type other than 2, 5, 6
	 * and 7; payAdapter shows this list.
	 */
	private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
	private Button mBtnPay;
	private ListViewEx payListView;
	/**
	 * Serves detail, payment-info and pay-status requests. The separate orderBiz instance below is
	 * used only to save the chosen payment method.
	 */
	private OrderBiz mOrderBiz;                                 // 订单Biz
	private PayBillOrderDetail mOrder;                                  // 账单实体类，每次根据orderId从服务器获取
	private String orderId;                                  // 账单ID，通过Intent传递过来
	private ChoosePayMethodAdapter payAdapter;                  // 用于显示支付方式
	/**
	 * Seeded from the order's pay_method in initOrder, then replaced by a list tap or the WeChat
	 * default. Its type_id selects the branch in submit, and a type_id of 0 counts as no choice
	 * when pay is pressed.
	 */
	private PayBean mPayBean;                                   // 当前选择的支付方式实体类
	private SPreferenceConfig mDbCofnig;                        // sharedPreference工具
	private Button commentBtn;                                 // 去点评的按钮
	private int mSource;                                 // 标识来源
	private OrderScheduleCommon mScheduleCommon;
	private LinearLayout payTypeLy;
	private LinearLayout amount_payableLy;                          // 实付金额整个layout
	private TextView amount_payableTx;                           // 实付金额
	private TextView amount_payableTx111;
	private View mBottomView;
	private String shop_id;
	private NoShopUrlBiz mNoShopUrlBiz;
	private ShopBiz shopBiz;
	private Button cancelBtn;
	private TextView mTvTip;
	private TextView mTvOrderId;                                // 账单号
	private TextView mTvCustomTime;                                // 账单创建时间
	private TextView mTvShopName;                                  // 账单商家名
	private TextView mTvPayMethod;                               // 账单支付方式
	private TextView mTvMoneyAmount;                                 // 账单金额
	private TextView mTvTitle;                                      // 标题
	/**
	 * Set true only by a list tap or by the preselection in onResponse; the pay button refuses to
	 * proceed while it is false.
	 */
	private Boolean isSelectPay = false;
	private OrderBiz orderBiz;
	private TextView huiTx;
	private RelativeLayout order_verification_code_rl;//扫码二维码
	private String confirm_order;
	/**
	 * Taken from every detail reply. initOrder treats "1" together with a pay_state other than 1
	 * as an order still waiting for the merchant.
	 */
	private String confirm_order2;
	private LinearLayout digital_coupon_ly;   //电子券布局
	private LinearLayout order_detail_order_price_ly;   //符合优惠券金额布局
	private TextView order_detail_order_priceNum_tx;   //符合优惠券金额
	private LinearLayout order_detail_coupon_payable_ly;  //优惠券布局
	private TextView order_detail_coupon_payable_tx;      //优惠券金额
	private TextView order_detail_coupon_payable111_tx;  //优惠券
	private String price;
	private List<DigitalCouponResponse> mDigitalCouponSource = new ArrayList<DigitalCouponResponse>();
	private DigitalCouponAdapter digitalCouponAdapter;
	private TextView tv_digital_coupon;
	/**
	 * Read from the extras and sent unchanged along with the payment method when pay is pressed.
	 */
	private String coupon_id;              //选择优惠券返回的ID
	private ListViewEx lv_digital_coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// Only the layout is set here; views are bound in findView and data is loaded in
		// initialize.
		setContentView(R.layout.paybill_wait_detail);
	}

	@Override
	protected void findView() {
		digital_coupon_ly = (LinearLayout) findViewById(R.id.digital_coupon_ly);
		tv_digital_coupon = (TextView) findViewById(R.id.tv_digital_coupon);
		tv_digital_coupon.setOnClickListener(this);
		lv_digital_coupon = (ListViewEx) findViewById(R.id.lv_digital_coupon);
		digitalCouponAdapter = new DigitalCouponAdapter(this);
		lv_digital_coupon.setAdapter(digitalCouponAdapter);
		order_detail_order_price_ly = (LinearLayout) findViewById(R.id.order_detail_order_price_ly);
		order_detail_order_priceNum_tx = (TextView) findViewById(R.id.order_detail_order_priceNum_tx);
		order_detail_coupon_payable_ly = (LinearLayout) findViewById(R.id.order_detail_coupon_payable_ly);
		order_detail_coupon_payable111_tx = (TextView) findViewById(R.id.order_detail_coupon_payable111_tx);
		order_detail_coupon_payable_tx = (TextView) findViewById(R.id.order_detail_coupon_payable_tx);
		// The amount rows, bottom bar and code row start hidden, and initOrder shows them
		// according to the order state once the detail arrives.
		findViewById(R.id.first_after_activity_hui_ly).setVisibility(View.GONE);   //减免的钱
		huiTx = (TextView) findViewById(R.id.first_after_activity_hui_tx);
		amount_payableLy = (LinearLayout) findViewById(R.id.order_detail_amount_payable_ly);
		amount_payableTx111 = (TextView) findViewById(R.id.order_detail_amount_payable111_tx);
		amount_payableTx = (TextView) findViewById(R.id.order_detail_amount_payable_tx);
		amount_payableLy.setVisibility(View.GONE);
		mBottomView = findViewById(R.id.bottom_ll);
		mBottomView.setVisibility(View.GONE);
		findViewById(R.id.frist_after_shop_rl).setOnClickListener(this);
		mTvTitle = ((TextView) findViewById(R.id.tvTitle));
		mTvTip = ((TextView) findViewById(R.id.tv_paybill_tip));
		mTvOrderId = ((TextView) findViewById(R.id.tv_paybill_order_num));
		mTvCustomTime = ((TextView) findViewById(R.id.tv_custom_time));
		mTvShopName = ((TextView) findViewById(R.id.tv_paybill_shop));
		mTvPayMethod = ((TextView) findViewById(R.id.tv_paybill_paymethod1));
		mTvMoneyAmount = ((TextView) findViewById(R.id.tv_paybill_money));

		findViewById(R.id.back_btn).setOnClickListener(this);
		mBtnPay = (Button) findViewById(R.id.btn_paybill_pay);
		// 防止重复点击，点击交给onClick处理
		mBtnPay.setOnClickListener(new SlowOnClickListener(this, 2500));
		commentBtn = (Button) findViewById(R.id.shop_add_comment_btn);
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 获取数据，启动评论界面
				Bundle bundle = new Bundle();
				bundle.putString("order_ids", orderId);
				Intent intent = new Intent(PayBillWaitDetailActivity.this,
						AddCommentActivity.class);
				intent.putExtras(bundle);
				// An OK result for COMMENT_CODE hides the comment button in onActivityResult.
				startActivityForResult(intent, COMMENT_CODE);
			}
		});
		payTypeLy = (LinearLayout) findViewById(R.id.frist_after_pay_type_ly);
		payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Stores the tapped method and highlights it in the adapter by type id rather than
				// by list position.
				mPayBean = (PayBean) parent.getItemAtPosition(position);
				isSelectPay = true;
				payAdapter.updateSeType(mPayBean.getType_id());
			}
		});
		payAdapter = new ChoosePayMethodAdapter(this);
		payListView.setAdapter(payAdapter);

		cancelBtn = (Button) findViewById(R.id.toshop_cancel_btn);
		cancelBtn.setOnClickListener(PayBillWaitDetailActivity.this);
		order_verification_code_rl = (RelativeLayout) findViewById(R.id.order_verification_code_rl);
		order_verification_code_rl.setVisibility(View.GONE);
		order_verification_code_rl.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A reused instance reloads the bill for the new order ID. Biz objects are created only
		// when they are absent, so the existing listeners are kept.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (mOrderBiz == null) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}
			orderId = bundle.getString("data");
			mSource = bundle.getInt("source");
			if (TextUtils.isEmpty(orderId)) {
				finish();
			} else {

				if (shopBiz == null) {
					shopBiz = new ShopBiz(this);
					shopBiz.setHttpListener(this);
				}
				if (mNoShopUrlBiz == null) {
					mNoShopUrlBiz = new NoShopUrlBiz(this);
					mNoShopUrlBiz.setHttpListener(this);
				}

				if (orderBiz == null) {
					orderBiz = new OrderBiz(this);
					orderBiz.setHttpListener(this);
				}

				mOrderBiz.getPayBillOrderDetail(orderId);
			}
		}
	}

	@Override
	protected void initialize() {
		// Assumes the extras exist. An empty order ID finishes the screen before any Biz object or
		// request is created.
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("data");           //订单id
		coupon_id = bundle.getString("coupon_id");            //优惠券ID
		price = bundle.getString("price");              //价格
		shop_id = bundle.getString("shop_id");                   //商家ID
		confirm_order = bundle.getString("confirm_order");
		if (TextUtils.isEmpty(orderId)) {
			finish();
		} else {
			mOrderBiz = new OrderBiz(this);
			mOrderBiz.setHttpListener(this);

			mNoShopUrlBiz = new NoShopUrlBiz(this);
			mNoShopUrlBiz.setHttpListener(this);

			shopBiz = new ShopBiz(this);
			shopBiz.setHttpListener(this);

			orderBiz = new OrderBiz(this);
			orderBiz.setHttpListener(this);

			// Created only here; the pay button reads the user ID and token from it to decide
			// whether login is needed.
			mDbCofnig = new SPreferenceConfig(this);

			mOrderBiz.getPayBillOrderDetail(orderId);
		}
	}

	/**
	 * Rebuilds the screen from mOrder after each detail reply and after cancel(). Nothing happens
	 * while mOrder is null.
	 */
	private void initOrder() {
		if (mOrder != null) {

			// Created on first use so the order's own pay_method can be stored and later
			// preselected in the payment list.
			if (mPayBean == null) {
				mPayBean = new PayBean();
			}

			// 设置其他布局显示
			mBottomView.setVisibility(View.VISIBLE);
			amount_payableLy.setVisibility(View.GONE);
			// Overwrites any earlier choice on every refresh. For example, an order with
			// pay_method 5 reloads with Alipay preselected.
			mPayBean.setType_id(mOrder.getPay_method());
			// States 1 to 3 show the tip and the pay controls. State 4 shows the paid breakdown
			// and the comment entry. State 5 and all other states hide the controls, and state 5
			// also shows the payable-amount row.
			switch (mOrder.getState()) {
				case 1:
				case 2:

					// Activity type "3" takes priority and shows the 20-minute text. Otherwise, an
					// unpaid order waiting for confirmation shows the 10-minute text, and any
					// other order keeps the tip's current text.
					if (mOrder.getActivity_type() != null && !mOrder.getActivity_type().equals("") && mOrder.getActivity_type().equals("3")) {
						mTvTip.setVisibility(View.VISIBLE);
						mTvTip.setText("请尽快完成支付，20分钟后未支付订单自动关闭");
					} else if (mOrder.getPay_state() != 1 && confirm_order2 != null && confirm_order2.equals("1")) {
						mTvTip.setVisibility(View.VISIBLE);
						mTvTip.setText("请尽快完成支付，10分钟后未支付订单自动关闭");
					} else {
						mTvTip.setVisibility(View.VISIBLE);
					}
					// Example: state 1, pay_state 0 and confirm_order2 "1" disable the pay button
					// and show the waiting toast. In state 3 the same values re-enable it and tell
					// the user the merchant has confirmed.
					if (mOrder.getPay_state() != 1 && confirm_order2 != null && confirm_order2.equals("1")) {
						mBtnPay.setEnabled(false);
						mBtnPay.setTextColor(Color.parseColor("#424242"));
						Toast toast = Toast.makeText(PayBillWaitDetailActivity.this, "你的订单已提交，请等待商户确认！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					mBottomView.setVisibility(View.VISIBLE);
					payTypeLy.setVisibility(View.VISIBLE);
					break;
				case 3:
					if (mOrder.getActivity_type() != null && !mOrder.getActivity_type().equals("") && mOrder.getActivity_type().equals("3")) {
						mTvTip.setVisibility(View.VISIBLE);
						mTvTip.setText("请尽快完成支付，20分钟后未支付订单自动关闭");
					} else {
						mTvTip.setVisibility(View.VISIBLE);
					}
					if (mOrder.getPay_state() != 1 && confirm_order2 != null && confirm_order2.equals("1")) {
						mBtnPay.setEnabled(true);
						mBtnPay.setTextColor(Color.WHITE);
						Toast toast = Toast.makeText(PayBillWaitDetailActivity.this, "商户已确认订单，请尽快支付哦！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					mBottomView.setVisibility(View.VISIBLE);
					payTypeLy.setVisibility(View.VISIBLE);
					break;
				case 4:
					amount_payableTx111.setText("实付金额：");
					amount_payableLy.setVisibility(View.VISIBLE);
					// Each breakdown row appears only when its field is non-empty; otherwise it
					// keeps the visibility the layout gave it.
					if (mOrder.getCoupon_price() != null && !mOrder.getCoupon_price().equals("")) {
						order_detail_coupon_payable_ly.setVisibility(View.VISIBLE);
						order_detail_coupon_payable_tx.setText("-￥" + mOrder.getCoupon_price());
					}
					if (mOrder.getItem_amount() != null && !mOrder.getItem_amount().equals("")) {
						order_detail_order_price_ly.setVisibility(View.VISIBLE);
						order_detail_order_priceNum_tx.setText("￥" + mOrder.getItem_amount());
					}
					if (mOrder.getActivity_price() != null && !mOrder.getActivity_price().equals("")) {
						findViewById(R.id.first_after_activity_hui_ly).setVisibility(View.VISIBLE);
						huiTx.setText("-￥" + mOrder.getActivity_price());
					}
					if (Utils.isCollectionEmpty(mOrder.getElectro_list())) {
						digital_coupon_ly.setVisibility(View.GONE);
					} else {
						digital_coupon_ly.setVisibility(View.VISIBLE);
						mDigitalCouponSource.clear();
						mDigitalCouponSource.addAll(mOrder.getElectro_list());
						digitalCouponAdapter.update(mDigitalCouponSource);
					}
					if (mOrder.getElectro_info() != null && !mOrder.getElectro_info().equals("")) {
						tv_digital_coupon.setVisibility(View.VISIBLE);
						tv_digital_coupon.setText(mOrder.getElectro_info());
					} else {
						tv_digital_coupon.setVisibility(View.GONE);
					}
					findViewById(R.id.pay_method1_rl).setVisibility(View.VISIBLE);
					mTvTip.setVisibility(View.GONE);
					mBottomView.setVisibility(View.GONE);
					payTypeLy.setVisibility(View.GONE);
					// An is_comment value of 1 hides the comment button; any other value shows it.
					if (mOrder.getIs_comment() == 1) {// 是否已评论
						commentBtn.setVisibility(View.GONE);
					} else {
						commentBtn.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					amount_payableTx111.setText("应付金额：");
					amount_payableLy.setVisibility(View.VISIBLE);
					// 其余与默认情况相同
				default:
					mTvTip.setVisibility(View.GONE);
					mBottomView.setVisibility(View.GONE);
					payTypeLy.setVisibility(View.GONE);
					break;
			}

			mTvOrderId.setText(mOrder.getOrder_id());
			mTvCustomTime.setText(mOrder.getCreate_time());
			mTvShopName.setText(mOrder.getShop_name());
			mTvPayMethod.setText(PayBean.getPayName(mOrder.getPay_method()));
			// Both amount texts show the same price, converted through String.valueOf and
			// MoneyUtil.convertDecimal and then inserted into the format_money string.
			mTvMoneyAmount.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(mOrder.getPrice()))));
			amount_payableTx.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(mOrder.getPrice()))));

			// The code row appears only with a non-empty bar_code, which onClick passes on to the
			// pickup-code screen.
			if (!TextUtils.isEmpty(mOrder.getBar_code())) {
				order_verification_code_rl.setVisibility(View.VISIBLE);
			} else {
				order_verification_code_rl.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.btn_paybill_pay:
					if (mOrder != null) {
						// A missing user ID or token opens login instead. An OK login result later
						// calls submit directly in onActivityResult.
						if (TextUtils.isEmpty(mDbCofnig.getUserId()) || TextUtils.isEmpty(mDbCofnig.getToken())) {
							ToastUtil.show(PayBillWaitDetailActivity.this, R.string.please_login);
							startActivityForResult(LoginActivity.class,
									REQUEST_CODE_LOGIN);
							return;
						}
						// 先提交所选支付方式，成功后再发起支付
						if (isSelectPay && mPayBean != null && mPayBean.getType_id() != 0) {
							// Example: the user picks Alipay (type 5), so the order's method is
							// saved as "5" with coupon_id. The true reply with tag 7 then calls
							// submit, which requests the Alipay order info.
							setIsDialogProgress(true);
							orderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
							orderBiz.setOrderPaymentMethod(
									mOrder.getOrder_id(),
									String.valueOf(mPayBean.getType_id()),coupon_id);
						} else {
							ToastUtil.show(PayBillWaitDetailActivity.this, "请选择支付方式");
						}
						return;
					}
				break;
			case R.id.frist_after_shop_rl:
				if(mOrder != null && !TextUtils.isEmpty(mOrder.getShop_id())){
					ShopResponse bean = new ShopResponse();
					// The shop ID must be a decimal integer string, because Integer.valueOf throws
					// NumberFormatException otherwise.
					bean.setId(Integer.valueOf(mOrder.getShop_id()));
					Bundle shopBundle = new Bundle();
					shopBundle.putSerializable("data", bean);
					startIntent(ShopProfileActivity.class, shopBundle);
				}
				break;
			case R.id.order_verification_code_rl:
				Bundle one_ver_bundle = new Bundle();
				// This row is visible only after a detail with a bar code has loaded, so mOrder is
				// set by the time it can be tapped.
				one_ver_bundle.putString("bar_code", mOrder.getBar_code());
				one_ver_bundle.putString("verification_show_type", mOrder.getVerification_show_type());
				startIntent(TakeFoodCodeActivity.class,
						one_ver_bundle);
				break;
			case R.id.tv_digital_coupon:                                //选择电子优惠券
				startIntent(CouponActivity.class, new Bundle());
				break;
			case R.id.toshop_cancel_btn:
				// Stays disabled until the tag-344 reply or onFailure turns it back on, which
				// blocks a second cancel request.
				cancelBtn.setEnabled(false);
				// 344：取消订单请求
				shopBiz.addRequestCode(344);
				shopBiz.getUpdateOrder(mOrder.getOrder_id(), mOrder.getShop_id() + "");
				break;
			default:
				break;
		}
	}

	// 账单支付处理
	private void submit() {
		// Type ids 2, 5, 6 and 7 match the only methods kept in the payment list; any other id
		// does nothing.
		switch (mPayBean.getType_id()) {
			case 2: // 银联
				getTN();
				break;
			case 5: // 支付宝
				getZhifubaoPayInfo();
				break;
			case 6: // 微信
				// Progress is hidden while the installed WeChat API level is checked. If the level
				// is below the threshold, the pay button is re-enabled with a hint and no request
				// is sent.
				setIsDialogProgress(false);
				IWXAPI msgApi = WXAPIFactory.createWXAPI(
						PayBillWaitDetailActivity.this,
						"YOUR_WEIXIN_APP_ID");
				int wxSdkVersion = msgApi.getWXAppSupportAPI();
				if (wxSdkVersion >= 0x22000001) {
					setIsDialogProgress(true);
					getWeixinPayInfo();
				} else {
					mBtnPay.setEnabled(true);
					ToastUtil.show(PayBillWaitDetailActivity.this,
							R.string.install_weixin_can_pay);
				}
				break;
			case 7: // 百度钱包
				if (mOrder != null) {
					mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
					mOrderBiz.getBdwalletPayOrderInfo(mOrder.getOrder_id());
				}
				break;
			default:
				break;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login, payment goes straight to submit with the current mPayBean,
		// without saving the method on the server again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_LOGIN:
					submit();
					break;
			}
		}
		// Comment results return here, so they never reach the payment-result parsing below.
		if (requestCode == COMMENT_CODE) {
			if (resultCode == RESULT_OK) {
				commentBtn.setVisibility(View.GONE);
			}
			return;
		}

		// Any remaining result is read as UnionPay plugin output.
		if (data == null)
			return;

		// 支付页面在获取到返回结果后会通过onActivityResult的intent返回数据，
		// 在intent中的extra中会有一个名为“pay_result”的字符串，该字符串的值表明了支付结果
		String msg = "";
		String str = data.getExtras().getString("pay_result");
		// "success" and "fail" are compared ignoring case, but "cancel" must match exactly. Any
		// other value reloads nothing and shows an empty message.
		if ("success".equalsIgnoreCase(str)) {
			msg = "支付成功！";
			handlePaySuccess();
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
			mOrderBiz.getPayBillOrderDetail(orderId);

		} else if ("cancel".equals(str)) {
			msg = "您取消了支付";
			mOrderBiz.getPayBillOrderDetail(orderId);
		}
		ToastUtil.show(PayBillWaitDetailActivity.this, msg);
	}

	// 获取TN，即银联交易流水号
	private void getTN() {
		if (mOrder != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(mOrder.getOrder_id());
		}
	}

	// 获取支付宝支付所需的订单信息
	private void getZhifubaoPayInfo() {
		if (mOrder != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(mOrder.getOrder_id());
		}
	}

	// 获取微信支付所需订单信息
	private void getWeixinPayInfo() {
		if (mOrder != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(mOrder.getOrder_id());
		}
	}

	@Override
	public void onResponse(Object response, int httpTag) {
		// Every reply first hides progress. The tag checks run before the type checks, so the
		// Boolean replies for tags 7 and 344 never reach the generic Boolean branch.
		setIsDialogProgress(false);
		if (httpTag == HTTP_TAG_CHANGE_PAYMENT_METHOD) {
			Boolean b = (Boolean) response;
			// A false reply stops the flow here with progress already hidden.
			if (b) {
				setIsDialogProgress(true);
				// 按所选方式发起银联、支付宝、微信或百度钱包支付
				submit();
			}
		} else if (httpTag == 344) {// 取消订单
			cancelBtn.setEnabled(true);
			if (response instanceof Boolean) {
				boolean result = (Boolean) response;
				if (result) {
					ToastUtil.show(PayBillWaitDetailActivity.this, "取消成功");
					sendBroadcast(801);
					cancel();
				}
			}
		} else if (httpTag == HTTP_TAG_GET_PAYMENT_LIST) {
			PayBean[] beans = (PayBean[]) response;
			if (!Utils.isArrayEmpty(beans)) {
				mPayDataSource.clear();
				mPayDataSource.addAll(Arrays.asList(beans));
				// 移除不是微信、支付宝、银联、百度钱包的支付方式
				for (int i = mPayDataSource.size() - 1; i >= 0; i--) {
					PayBean payBeanT = mPayDataSource.get(i);
					if (payBeanT.getType_id() != 2
							&& payBeanT.getType_id() != 5
							&& payBeanT.getType_id() != 6
							&& payBeanT.getType_id() != 7) {
						mPayDataSource.remove(payBeanT);
					}
				}

				payAdapter.update(mPayDataSource);

				// A method already set from the order wins. Otherwise the first WeChat entry (type
				// 6) is selected; if there is none, nothing is selected and pay asks the user to
				// choose.
				if (mPayBean != null && mPayBean.getType_id() != 0) {
					isSelectPay = true;
					payAdapter.updateSeType(mPayBean.getType_id());
				} else {
					// 默认选中微信支付
					for (int i = 0; i < mPayDataSource.size(); i++) {
						if (mPayDataSource.get(i).getType_id() == 6) {
							isSelectPay = true;
							mPayBean = mPayDataSource.get(i);
							payAdapter.updateSeType(mPayBean.getType_id());
							break;
						}
					}

				}
			}
		} else if (response instanceof PayBillOrderDetail) {
			// The button is re-enabled before initOrder, which may disable it again for orders
			// waiting on the merchant.
			mBtnPay.setEnabled(true);
			mOrder = (PayBillOrderDetail) response;
			confirm_order2 = mOrder.getConfirm_order();
			initOrder();
			sendBroadcast(704);
			// The payment list is requested only after a detail reply, because it needs the shop
			// ID from mOrder.
			mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);              //获取支持支付方式
			mNoShopUrlBiz.getPayList(String.valueOf(mOrder.getShop_id()), 0);
		} else if (response instanceof Boolean) {                                //重新获取订单详情
			mOrderBiz.getPayBillOrderDetail(String.valueOf(mOrder.getOrder_id()));

		} else if (response instanceof String) {

			// String replies carry the payment data for the request tag. An empty string shows a
			// failure toast and starts no SDK.
			String tnInf = (String) response;    //支付所需的订单信息
			switch (httpTag) {
				case HTTP_TAG_GET_TN:
					if (TextUtils.isEmpty(tnInf)) {
						ToastUtil.show(PayBillWaitDetailActivity.this,
								R.string.faild_get_tn);
						return;
					}
					// 获取TN成功，调用其SDK，处理支付流程 银联支付
					UPPayAssistEx.startPayByJAR(PayBillWaitDetailActivity.this,
							PayActivity.class, null, null, tnInf, "00"); // RELEASE
					break;
				case HTTP_TAG_GET_ZHIFUBAO_INFO:
					if (TextUtils.isEmpty(tnInf)) {
						ToastUtil.show(PayBillWaitDetailActivity.this,
								R.string.faild_get_zhifubao_orderInfo);
						return;
					}
					// 获取支付宝支付所需的订单信息成功，调用其SDK，处理支付流程 支付宝支付
					ZhifubaoPayCommon zhifubaoPaycommon = new ZhifubaoPayCommon(
							PayBillWaitDetailActivity.this);
					zhifubaoPaycommon
							.setZhifubaoPayHandle(PayBillWaitDetailActivity.this);
					zhifubaoPaycommon.pay(tnInf);
					break;
				case HTTP_TAG_GET_BDWALLET_INFO:
					if (TextUtils.isEmpty(tnInf)) {
						ToastUtil.show(PayBillWaitDetailActivity.this,
								R.string.faild_get_zhifubao_orderInfo);
						return;
					}
					Map<String, String> payInfo = new HashMap<String, String>();
					// The Baidu Wallet result is reported through handlepayResult; payInfo is
					// passed empty.
					BaiduPay.getInstance().doPay(PayBillWaitDetailActivity.this, tnInf, new PayCallBack() {
						@Override
						public void onPayResult(int stateCode, String payDesc) {
							handlepayResult(stateCode, payDesc);
						}
						@Override
						public boolean isHideLoadingDialog() {
							return true;
						}
					}, payInfo);

					break;
				default:
					break;
			}
		} else if (response instanceof PayReq) {
			// The WeChat info reply arrives already built as a PayReq and is sent as is.
			PayReq payReq = (PayReq) response;
			IWXAPI msgApi = WXAPIFactory.createWXAPI(
					PayBillWaitDetailActivity.this, "YOUR_WEIXIN_APP_ID");
			// 执行API调用
			msgApi.sendReq(payReq);
		}
	}

	@Override
	public void onFailure(String msg, int errorNo, int httpTag) {
		// Any failed request re-enables both the pay and the cancel buttons, whatever its tag.
		setIsDialogProgress(false);
		ToastUtil.show(this, msg);
		mBtnPay.setEnabled(true);
		cancelBtn.setEnabled(true);
	}

	@Override
	public void handlePayResult(boolean isSuccess) {
		if (isSuccess) {
			handlePaySuccess();
		} else {
			mOrderBiz.getPayBillOrderDetail(orderId);
		}
	}

	private void handlePaySuccess() {
		// Marks the order paid on the server and broadcasts 803. The detail is reloaded 3000 ms
		// later on the calling thread's looper, in addition to any reload triggered by the Boolean
		// reply.
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(mOrder.getOrder_id());
		sendBroadcast(803);
		// 延迟3秒后重新获取订单详情
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mOrderBiz
						.getPayBillOrderDetail(orderId);
			}
		}, 3000);

	}

	private void cancel() {
		// Setting state 5 locally makes initOrder hide the pay controls at once, before the server
		// reload confirms the cancellation.
		mOrder.setState(5);
		initOrder();
		mOrderBiz.getPayBillOrderDetail(orderId);
		sendBroadcast(803);
	}

	@Override
	protected void onReceiveBroadcast(int type) {
		super.onReceiveBroadcast(type);
		switch (type) {
			// Broadcast 601 only reloads the detail. Broadcasts 708 and 709 report success and
			// failure and are handled like the other payment results.
			case 601:
				// 获取订单详情
				mOrderBiz.getPayBillOrderDetail(orderId);
				break;
			case 708:
				handlePaySuccess();
				ToastUtil.show(PayBillWaitDetailActivity.this, "支付成功");
				break;
			case 709:
				mOrderBiz.getPayBillOrderDetail(orderId);
				ToastUtil.show(PayBillWaitDetailActivity.this, "支付失败");
				break;
			default:
				break;
		}
	}

	private void handlepayResult(int stateCode, String payDesc) {

		// Logs the description before switching on the Baidu Wallet state code.
		LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
		String str = null;
		switch (stateCode) {
			// Only code 0 counts as paid. Codes 6 and unknown codes reload the detail, and codes 1
			// to 5 and 7 only show a toast.
			case 0:
				handlePaySuccess();
				str = "支付成功";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				str = "支付处理中";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				str = "取消";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				str = "不支持该种支付方式";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				str = "无效的登陆状态";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				str = "登陆失败";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				mOrderBiz.getPayBillOrderDetail(orderId);
				str = "支付失败";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				str = "退出登录";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
			default:
				mOrderBiz.getPayBillOrderDetail(orderId);
				// Example: an unknown state code 9 reloads the detail and shows "支付失败9".
				str = "支付失败" + stateCode;
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
