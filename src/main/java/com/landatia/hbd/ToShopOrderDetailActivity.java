/*
 * Shows one dine-in order fetched by its id and lets the user pay for it or go on to the shop. The
 * flow starts in initialize or onNewIntent, which read the order id from the extras and request
 * the detail. onResponse sorts every reply by the request code queued before the call. The detail
 * reply fills the views through initOrder, then asks for the payment list and, while changes are
 * unconfirmed, the discount list. Picking a method in the popup sets it on the server; that reply
 * starts a card, Alipay or WeChat payment through submit, or treats the order as paid via the
 * waiter. Payment outcomes return through onActivityResult, handlePayResult and
 * onReceiveBroadcast, and each ends in handlePaySuccess or initPayStatus.
 */
package com.landatia.hbd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.adapter.ToShopOrderDetailAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.OrderReduceCommon;
import com.landatia.hbd.common.OrderScheduleCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.OrderMetaListResp;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.Reduce;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.ToShopAddFoodResponse;
import com.landatia.hbd.model.ToShopOrderFood;
import com.landatia.hbd.model.ToShopOrderResponse;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.NetworkUtils;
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
import java.util.List;

/**
 * 到店点餐订单详情
 */
public class ToShopOrderDetailActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener, OrderReduceCommon.OnReduceConfirmListener, ZhifubaoPayCommon.IZhifubaoPayHandle {
	/**
	 * Shows the rows built in initOrder: the original dishes, message rows, and a header plus
	 * dishes for each added batch.
	 */
	private ListViewEx mListView;
	private ToShopOrderDetailAdapter mAdapter;
	// 支付状态
	private TextView mPayStateTv;
	// 联系电话
	private String phone;
	// 订单ID
	private String order_id;
	// order基础接口
	private OrderBiz mOrderBiz;
	// shop基础接口
	private ShopBiz mShopBiz;
	// 无店铺基础接口
	private NoShopUrlBiz mNoShopUrlBiz;
	// 订单数据
	private ToShopOrderResponse detailResposne;
	// 订单流程
	private OrderScheduleCommon mScheduleCommon;
	// 优惠确认
	private OrderReduceCommon mOrderReduceCommon;
	// 发票抬头
	private TextView mInvoicesTv;
	// 实付金额
	private TextView mShouldPayTv;
	// 实付金额或是"应付金额"
	private TextView mTvShouldPayTip;
	// 优惠信息
	private TextView mPreferentialTv;
	// 选中支付方式
	private TextView mPayChooseTv;
	// 支付方式
	private LinearLayout mLLPayChoose;
	// 选择的支付方式
	private PayBean mPayBean;

	// 就餐人数
	private TextView mPeopleNumberTv;
	// 提交按钮
	private Button mSubmitBtn;
	/**
	 * Opens the comment screen; initOrder shows it only for completed orders whose is_comment is
	 * not 1.
	 */
	private Button commentBtn;
	// 底部布局
	private View mBottomView;
	// 商品总金额
	private TextView mTotalPriceTv1;
	// 订单编号
	private TextView mOrderNumberTv;
	// 商家名称
	private TextView mShopNameTv;
	// 订单类型
	private TextView mOrderType;
	// 下单时间
	private TextView mCreateDateTv;
	// 点餐总金额
	private TextView mTotalPriceTv;
	// 出品总数
	private TextView mTotalNumberTv;
	// 就餐桌号
	private TextView mOrderTableTv;
	// 商家logo
	private ImageView mShopLogoIv;
	// 支付方式
	private TextView mPayMethodTv;
	// ScrollView
	private ScrollView mScrollView;

	/**
	 * Created on the first tap of the payment row and reused after that; its list is refilled from
	 * mPayDataSource each time it is shown.
	 */
	private PopupWindow mChooseTypePop;
	private PayChooseAdapter mDetailChooseAdapter;
	/**
	 * Payment methods from the last non-empty payment-list reply; until that reply arrives, the
	 * popup has no rows.
	 */
	private List<PayBean> mPayDataSource = new ArrayList<>();
	/**
	 * Rows given to mAdapter: original dishes, a message row (status 3), then for each added batch
	 * a header row (status 1), its dishes and another message row.
	 */
	private List<ToShopOrderFood> mDataSource = new ArrayList<>();

	// 工具类
	private SPreferenceConfig mDbConfig;
	/**
	 * Has the same value as HTTP_TAG_ORDER_CHANGE_ORDER, but one is read in onActivityResult and
	 * the other in onResponse, so the two never meet.
	 */
	private static final int REQUEST_CODE_LOGIN = 0x01;
	/**
	 * Source type from the extras; OrderScheduleCommon receives it as the shop type.
	 */
	private int mSource;
	// 修改支付状态
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 0x01;
	// 根据起码获取对应订单详情
	private static final int HTTP_TAG_ORDER_DETAIL_INFO = 0x02;
	// 获取对应订单流程
	private static final int HTTP_TAG_ORDER_STATUS_LIST = 0x03;
	// 修改支付方式
	private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 0x04;
	// 获取支付方式列表
	private static final int HTTP_TAG_GET_PAYMENT_LIST = 0x06;
	// 根据店铺ID获取店铺信息
	private static final int HTTP_TAG_GET_SHOP_INFO = 0x07;
	// 获取优惠列表
	private static final int HTTP_TAG_GET_REDUCE = 0x08;
	// 确认优惠信息
	private static final int HTTP_TAG_CHANGE_REDUCE_STATUS = 0x09;
	// 根据ssid获取店铺信息
	private static final int HTTP_TAG_GET_SHOP_BY_SSID = 0x0A;
	/**
	 * Reply is the UnionPay transaction number needed to start the card payment.
	 */
	private static final int HTTP_TAG_GET_TN = 0x0B;
	/**
	 * Reply is the order string handed to ZhifubaoPayCommon.pay.
	 */
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 0x0C;
	/**
	 * Reply is the PayReq sent to the WeChat app.
	 */
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 0x0D;
	/**
	 * Used both for the WeChat version check and for sending the pay request.
	 */
	private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
	// 支持微信支付所需的最低微信API版本
	private static final int WEIXIN_PAY_SUPPORTED_SDK_INT = 570425345;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// initialize scrolls mScrollView and onStart enables mLLPayChoose, so both depend on
		// findView having bound the views of this layout.
		setContentView(R.layout.to_shop_order_detail);

	}

	@Override
	protected void findView() {

		// Two praise rows: for completed orders initOrder hides the first and shows the second,
		// and only the second opens the praise screen.
		to_praise_llayout_one = (RelativeLayout) findViewById(R.id.to_praise_llayout_one);
		to_praise_llayout_two = (RelativeLayout) findViewById(R.id.to_praise_llayout_two);
		to_praise_llayout_two.setOnClickListener(this);
		mInvoicesTv = (TextView) findViewById(R.id.invoices_tv);
		mShouldPayTv = (TextView) findViewById(R.id.should_pay_tv);
		mPreferentialTv = (TextView) findViewById(R.id.preferential_msg_tv);
		mTvShouldPayTip = (TextView) findViewById(R.id.should_pay_tip_tv);
		mTotalPriceTv1 = (TextView) findViewById(R.id.total_price_tv);
		mPeopleNumberTv = (TextView) findViewById(R.id.people_number_tv);
		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);
		mBottomView = findViewById(R.id.bottom_ll);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mPayChooseTv = (TextView) findViewById(R.id.pay_choose_btn);
		
		
		mListView = (ListViewEx) findViewById(R.id.listView);
		mAdapter = new ToShopOrderDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.orderSchedule_ib).setOnClickListener(this);
		findViewById(R.id.phone_ib).setOnClickListener(this);
		mLLPayChoose = (LinearLayout) findViewById(R.id.payment_choose_ll);
		mLLPayChoose.setOnClickListener(this);
		findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
		// 设置一些点餐信息
		mOrderNumberTv = (TextView) findViewById(R.id.orderNumber_tv);
		mShopNameTv = (TextView) findViewById(R.id.shopName_tv);
		mOrderType = (TextView) findViewById(R.id.orderType_tv);
		mCreateDateTv = (TextView) findViewById(R.id.date_tv);
		mTotalPriceTv = (TextView) findViewById(R.id.totalPrice_tv);
		mTotalNumberTv = (TextView) findViewById(R.id.totalNumber_tv);
		mOrderTableTv = (TextView) findViewById(R.id.orderTable_tv);
		mPayMethodTv = (TextView) findViewById(R.id.pay_method);
		mPayStateTv = (TextView) findViewById(R.id.payState_tv);
		mShopLogoIv = (ImageView) findViewById(R.id.imageView);
		commentBtn = (Button) findViewById(R.id.shop_add_comment_btn);
		// Opens AddCommentActivity for this order with COMMENT_CODE; a RESULT_OK reply hides this
		// button in onActivityResult.
		commentBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("order_ids", order_id);
				Intent intent = new Intent(ToShopOrderDetailActivity.this,AddCommentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, COMMENT_CODE);
			}
		});

	}

	/**
	 * Handles a new order sent to this reused activity. It builds any missing helper, swaps in the
	 * new id and source, and reloads the detail, plus the order flow when isNotice is set. Extras
	 * without an id close the screen; an intent without extras is ignored and the current order
	 * stays shown.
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
			if (mShopBiz == null) {
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);
			}
			if (mNoShopUrlBiz == null) {
				mNoShopUrlBiz = new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
			}
			// 接受订单ID
			order_id = bundle.getString("data");
			mSource = bundle.getInt("source");
			if (TextUtils.isEmpty(order_id)) {
				finish();
			} else {
				getOrderDetail();
				boolean isNotice = bundle.getBoolean("isNotice", false);
				if (TextUtils.isEmpty(order_id)) {
					finish();
				} else if (isNotice) {
					getOrderStatus();
				}
			}
		}
	}

	@Override
	protected void initialize() {
		// mOrderBiz must exist before the first request below, as it sends both the detail and the
		// flow request.
		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);
		mDbConfig = new SPreferenceConfig(this);
		Bundle bundle = getIntent().getExtras();
		// No extras or an empty order id close the screen, so the payment adapter and the other
		// helpers exist only for a valid order.
		if (bundle == null) {
			finish();
		} else {
			// 接受订单ID
			order_id = bundle.getString("data");
			mSource = bundle.getInt("source");
			boolean isNotice = bundle.getBoolean("isNotice", false);
			if (TextUtils.isEmpty(order_id)) {
				finish();
			} else {
				// Starts the page at its top.
				mScrollView.smoothScrollTo(0, 0);
				mDetailChooseAdapter = new PayChooseAdapter(this);
				getOrderDetail();
				if (isNotice) {
					getOrderStatus();
				}
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);
				mNoShopUrlBiz = new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
			}
		}
	}

	// 订单流程
	private void getOrderStatus() {
		// The reply opens the order-flow dialog and sends broadcast 704.
		mOrderBiz.addRequestCode(ToShopOrderDetailActivity.HTTP_TAG_ORDER_STATUS_LIST);
		mOrderBiz.getOrderMeta(order_id);
	}

	// 订单详情
	private void getOrderDetail() {
		// The reply replaces detailResposne and redraws the whole screen; several paths call this
		// again to refresh after a change.
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_DETAIL_INFO);
		mOrderBiz.getGoShopDetail(order_id);
	}

	// 根据店铺ID获取店铺信息
	private void getShopById() {
		// Needs detailResposne, so it is reached only after the detail has loaded: from the
		// continue-browsing branch that checks it, or when the SSID lookup fails.
		mShopBiz.addRequestCode(HTTP_TAG_GET_SHOP_INFO);
		mShopBiz.getBaseShopInfo(detailResposne.getShop_id());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderSchedule_ib:// 订单流程
			mOrderBiz.addRequestCode(ToShopOrderDetailActivity.HTTP_TAG_ORDER_STATUS_LIST);
			mOrderBiz.getOrderMeta(order_id);
			break;
			
		case R.id.phone_ib:
			// No dial happens while the phone is empty, which is also the case before the detail
			// has loaded.
			if (!TextUtils.isEmpty(phone)) {
				SystemIntentUtil.gotoDailUI(this, phone);
			}
			break;
			
		case R.id.btnContinueBrowse:// 继续浏览
			// Continue browsing needs a loaded order whose pos_state is true; otherwise a
			// network-change toast is shown and the detail is fetched again.
			if (detailResposne == null || !detailResposne.isPos_state()) {
				ToastUtil.show(this, R.string.faild_network_change);
				getOrderDetail();
			} else {
				String ssid = VerifyCommon.getWifiSsid(this);
				// On Wi-Fi with a known SSID the shop is looked up by SSID first; if that request
				// fails, onFailure falls back to the lookup by shop id.
				if (NetworkUtils.NetType.wifi == NetworkUtils.getAPNType(this)
						&& !TextUtils.isEmpty(ssid)) {
					mShopBiz.addRequestCode(HTTP_TAG_GET_SHOP_BY_SSID);
					mShopBiz.getShopInfoBySsid(ssid);
				} else {
					getShopById();
				}
			}
			break;
			
		case R.id.payment_choose_ll:// 点击支付方式
			if (mChooseTypePop == null) {
				@SuppressLint("InflateParams")
				View mPopView = LayoutInflater.from(this).inflate(
						R.layout.to_shop_order_pop, null);
				ListView listView = (ListView) mPopView
						.findViewById(R.id.listView);
				listView.setAdapter(mDetailChooseAdapter);
				listView.setOnItemClickListener(mTypeChooseListener);
				mChooseTypePop = new ShadowDismissPopupWindow(this, mPopView);
			}
			// Refreshes the rows on every opening, so a payment list that arrived after the first
			// opening is still shown.
			mDetailChooseAdapter.update(mPayDataSource);
			mChooseTypePop.showAtLocation((View) findViewById(R.id.payment_choose_ll),
					Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.btnSave:// 确认支付
			// Nothing happens until a payment method is known, either from the loaded order in
			// initOrder or from a popup choice.
			if (mPayBean != null) {
				submit();
			}
			break;
			
		case R.id.to_praise_llayout_two://进入赞美说
					// Opens the praise screen with this order's id under the same key the comment
					// screen uses.
					Bundle bundle = new Bundle();
					bundle.putString("order_ids", order_id);
			startIntent(PraiseActivity.class, bundle);
			break;
		}
	}

	/** 确认支付 */
	private void submit() {
		// 检查登陆状态
		if (TextUtils.isEmpty(mDbConfig.getUserId())
				|| TextUtils.isEmpty(mDbConfig.getToken())) {
			// Without both a stored user id and token, the user is sent to log in; a RESULT_OK
			// from that screen resumes the same payment branch in onActivityResult.
			ToastUtil.show(this, R.string.please_login);
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
		} else {
			// The row stays disabled while the payment request runs; onResponse and onFailure
			// enable it again.
			mLLPayChoose.setEnabled(false);
			// Type ids 2, 5 and 6 choose card, Alipay and WeChat payment; any other id sends no
			// request here.
			switch (mPayBean.getType_id()) {
			case 2:
				// 刷卡
				getTN();
				break;
			case 5:
				// 支付宝
				getZhifubaoPayInfo();
				break;
			case 6:
				// 微信
				IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID);
				// The installed WeChat app must report at least WEIXIN_PAY_SUPPORTED_SDK_INT;
				// otherwise the row is enabled again and the user is told to install WeChat.
				int nowApi = api.getWXAppSupportAPI();
				Log.i("weixinLog", "nowApi : "+nowApi +" ,   BuildApi :" + WEIXIN_PAY_SUPPORTED_SDK_INT);
				
				if (api.getWXAppSupportAPI() >= WEIXIN_PAY_SUPPORTED_SDK_INT) {
					getWeixinPayInfo();
				}else{
					mLLPayChoose.setEnabled(true);
					ToastUtil.show(this, R.string.install_weixin_can_pay);
				}
			}
		}
	}

	// 请求支付TN
	private void getTN() {
		// Sends nothing while no detail has loaded; each of the three payment-info requests
		// follows this rule.
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(detailResposne.getOrder_id());
		}
	}

	/** 获取支付宝支付信息 */
	private void getZhifubaoPayInfo() {
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(detailResposne.getOrder_id());
		}
	}

	/** 获取微信支付信息 */
	private void getWeixinPayInfo() {
		if (detailResposne != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(detailResposne.getOrder_id());
		}
	}

	// 清除窗口
	private void clearPop() {
		// Dismisses only a popup that exists and is showing, so it can be called before the first
		// opening.
		if (mChooseTypePop != null && mChooseTypePop.isShowing()) {
			mChooseTypePop.dismiss();
		}
	}

	/**
	 * 根据支付状态(0:未支付 1：已支付)刷新显示
	 * 
	 * @param payMethod
	 *            支付方式，4：免单时不显示状态
	 * */
	private void initPayStatus(int payMethod) {
		// Shows the label first, so a later call can bring it back after a free order hid it.
		// Callers pass 2, 3, 5 or 6 only as markers; just 4 changes the result. Example: pay_state
		// 0 with 4 hides the label but still sets its in-progress text, while pay_state 1 hides
		// the bottom bar and switches the amount caption to the actual-payment text.
		mPayStateTv.setVisibility(View.VISIBLE);

		switch (detailResposne.getPay_state()) {
		case 0:// 未支付

			if (4 == payMethod)// 免单支付
			{
				mPayStateTv.setVisibility(View.GONE);// 不显示状态
			}
			mBottomView.setVisibility(View.VISIBLE);// "立即支付"、"待收金额"显示
			mPayStateTv.setText(R.string.payment_doing);
			break;
		case 1:// 已支付
			mPayStateTv.setText(R.string.payment_complete);
			mBottomView.setVisibility(View.GONE);
			mTvShouldPayTip.setText(R.string.actual_payment);
			break;
		default:
			mPayStateTv.setText(R.string.payment_doing);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Enables the payment row each time the screen becomes visible, such as after returning
		// from an external payment app.
		mLLPayChoose.setEnabled(true);
	}

	/**
	 * Redraws every field from detailResposne, so it must only run once the detail has loaded.
	 */
	private void initOrder() {
		// The bottom bar is shown first; the method and state switches below may hide it, and the
		// state switch runs last, so completed and cancelled orders always end with it hidden.
		mBottomView.setVisibility(View.VISIBLE);

		// Keeps mPayBean in step with the order's stored method so the pay button works without
		// the popup; only the type id is filled in.
		if (null == mPayBean) {
			mPayBean = new PayBean();
		}
		mPayBean.setType_id(detailResposne.getPay_method());
		mTvShouldPayTip.setText(R.string.should_pay);
		// Method 0 and unlisted ids leave the pay state label as it was; 3 shows the state with no
		// method name; 4 is a free order with no bottom bar; 2, 5 and 6 show the method name and
		// the state.
		switch (detailResposne.getPay_method()) {
		case 0:// 其他
			mBottomView.setVisibility(View.VISIBLE);// "立即支付"、"待收金额"显示
			break;
		case 3:
			initPayStatus(3);
			break;
		case 4:// 免单
			mPayMethodTv.setText(PayBean.getPayName(detailResposne
					.getPay_method()));
			initPayStatus(4);
			mBottomView.setVisibility(View.GONE);
			break;
		case 5:
		case 6:
		case 2:
			// 银联刷卡 微信支付 支付宝支付
			mPayMethodTv.setText(PayBean.getPayName(detailResposne
					.getPay_method()));
			initPayStatus(5);
			break;
		}

		mInvoicesTv.setText(detailResposne.getInvoice());
		mOrderTableTv.setText(detailResposne.getTable_name());
		mPeopleNumberTv.setText(detailResposne.getBook_people_number());
		// Money values pass through MoneyUtil.convertDecimal and the format_money template; the
		// same item amount fills both total fields.
		mTotalPriceTv1.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getItem_amount()))));
		mShouldPayTv.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getAmount_payable()))));
		// The discount row is hidden when the order has no discount text.
		findViewById(R.id.preferential_msg_ll).setVisibility(
				TextUtils.isEmpty(detailResposne.getOrder_discount()) ? View.GONE
						: View.VISIBLE);
		mPreferentialTv.setText(detailResposne.getOrder_discount());

		// States 2 and 3 and any unlisted state show the order_type3 text. State 4 hides the pay
		// button and bottom bar, swaps the praise rows and decides the comment button; state 5
		// hides the pay button and bottom bar.
		switch (detailResposne.getState()) {
		case 2:// 待确认
		case 3:// 已确认
			mOrderType.setText(R.string.order_type3);
			break;
		case 4:// 已完成
			findViewById(R.id.btnSave).setVisibility(View.GONE);// 隐藏提交按钮
			mOrderType.setText(R.string.order_type4);
			to_praise_llayout_one.setVisibility(View.GONE);
			to_praise_llayout_two.setVisibility(View.VISIBLE);
			if(detailResposne.getIs_comment() == 1)
				commentBtn.setVisibility(View.GONE);
			else
				commentBtn.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.GONE);
			break;
		case 5:// 已取消
			findViewById(R.id.btnSave).setVisibility(View.GONE);// 隐藏提交按钮
			mOrderType.setText(R.string.order_type5);
			mBottomView.setVisibility(View.GONE);
			break;
		default:
			mOrderType.setText(R.string.order_type3);
			break;
		}
		// The phone is set only here, so the dial button does nothing until the detail has loaded.
		phone = detailResposne.getMobile();
		mShopNameTv.setText(detailResposne.getName());
		mCreateDateTv.setText(detailResposne.getCreate_time());
		// The logo field holds a path that is appended to a fixed host.
		ImageLoader.getInstance().displayImage("http://www.dining-app.example"
				+ detailResposne.getLogo(), mShopLogoIv);
		mTotalPriceTv.setText(String.format(getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(detailResposne
						.getItem_amount()))));
		mTotalNumberTv.setText(String.format(getString(R.string.format_number),
				detailResposne.getOrder_content_num()));
		mOrderNumberTv.setText(detailResposne.getOrder_id());

		// 单个初始订单菜品
		mAdapter.update(detailResposne.getOrder_content());

		// Rebuilt from scratch on each call, so a refresh adds no duplicate rows. Example: two
		// dishes and one added batch of three dishes give 2 + 1 + 1 + 3 + 1 = 8 rows.
		mDataSource.clear();
		mDataSource.addAll(detailResposne.getOrder_content());

		// 提示消息
		ToShopOrderFood bean = new ToShopOrderFood();
		bean.setStatus(3);
		bean.setMessage(detailResposne.getMessage());
		mDataSource.add(bean);

		// 添加加菜信息
		List<ToShopAddFoodResponse> mList = detailResposne
				.getAdd_order_content();
		final int size = mList.size();
		ToShopAddFoodResponse resp;
		for (int i = 0; i < size; i++) {
			resp = mList.get(i);
			bean = new ToShopOrderFood();

			// A status 1 row heads an added batch with its index and confirm flag.
			bean.setStatus(1);
			bean.setIndex(resp.getIndex());
			bean.setIs_confirm(resp.isIs_confirm());
			mDataSource.add(bean);

			mDataSource.addAll(resp.getList());
			bean = new ToShopOrderFood();
			bean.setStatus(3);
			bean.setMessage(resp.getMessage());
			mDataSource.add(bean);
		}
		mAdapter.update(mDataSource);

		// 根据变更状态，做相应处理
		if (!detailResposne.isOrder_is_confirm()) {
			// 获取优惠列表
			mShopBiz.addRequestCode(HTTP_TAG_GET_REDUCE);
			// Requested only while the order changes are unconfirmed; the reply opens the discount
			// dialog, whose confirm calls onReduceConfirm.
			mShopBiz.getReduceList(order_id);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every reply first enables the payment row, including replies that start a new payment
		// step.
		mLLPayChoose.setEnabled(true);
		switch (requestCode) {
		case HTTP_TAG_ORDER_STATUS_LIST:// 订单流程
			OrderMetaListResp resp = (OrderMetaListResp) response;
			if (!Utils.isCollectionEmpty(resp.getList())) {
				// 显示订单流程
				if (null == mScheduleCommon) {
					mScheduleCommon = new OrderScheduleCommon(this);
					mScheduleCommon.setShopType(mSource);
				}
				mScheduleCommon.showDialog();
				mScheduleCommon.update(resp.getList());
				// onReceiveBroadcast in this class handles only 708 and 709, so this code is meant
				// for other receivers.
				sendBroadcast(704);
			}
			break;
		case HTTP_TAG_ORDER_DETAIL_INFO:// 订单详情集合
			if (response instanceof ToShopOrderResponse) {
				detailResposne = (ToShopOrderResponse) (ToShopOrderResponse) response;
				initOrder();
				// 获取支付方式列表
				mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);
				mNoShopUrlBiz.getPayList(String.valueOf(detailResposne
						.getShop_id()), 0);
			}
			break;
		case HTTP_TAG_GET_SHOP_INFO:
		case HTTP_TAG_GET_SHOP_BY_SSID:
			// Both shop lookups lead to skip when the shop is open, or to a closing toast when it
			// is not.
			if (response instanceof ShopResponse) {
				ShopResponse bean = (ShopResponse) response;
				if (bean.isOpen()) {
					// 打开商家
					skip(bean);
				} else {
					ToastUtil.show(this, R.string.closing_prompt);
				}
			}
			break;
		case HTTP_TAG_CHANGE_PAYMENT_METHOD:// 切换支付方式
			// When the server accepts the change, the new name is shown. Card, Alipay and WeChat
			// then go straight into submit; any other method is reported as paid through the
			// waiter.
			if ((Boolean) response && mPayBean != null) {
				detailResposne.setPay_method(mPayBean.getType_id());
				mPayMethodTv.setText(PayBean.getPayName(mPayBean.getType_id()));
				if (5 == mPayBean.getType_id()
						|| 6 == mPayBean.getType_id()
						|| 2 == mPayBean.getType_id()) {
					// 第三方工具的支付
					submit();
				} else {
					ToastUtil.show(this, R.string.informed_waiter);
					// 现金支付、其他支付
					handleCashPay();
				}
			}
			break;
		case HTTP_TAG_GET_PAYMENT_LIST:// 支付方式
			PayBean[] beans = (PayBean[]) response;
			// An empty array keeps the methods already loaded.
			if (!Utils.isArrayEmpty(beans)) {
				mPayDataSource.clear();
				mPayDataSource.addAll(Arrays.asList(beans));

				final int count = mPayDataSource.size();
				for (int i = 0; i < count; i++) {
					if (0 == mPayDataSource.get(i).getIs_default()) {
						break;
					}
				}
			}
			break;
		case HTTP_TAG_ORDER_CHANGE_ORDER:
			// The changePayStatus reply needs no handling, since the screen was already updated
			// locally.
			break;
		case HTTP_TAG_GET_REDUCE:
			if (response instanceof Reduce) {
				Reduce mReduce = (Reduce) response;
				// The dialog helper is made once and reused, with this activity as its confirm
				// listener.
				if (null == mOrderReduceCommon) {
					mOrderReduceCommon = new OrderReduceCommon(this);
					mOrderReduceCommon.setListener(this);
				}
				mOrderReduceCommon.showDialog();
				mOrderReduceCommon.update(mReduce);
			}
			break;
		case HTTP_TAG_CHANGE_REDUCE_STATUS:
			if (response instanceof Boolean) {
				// A true reply means the discount was confirmed; the detail is reloaded so the new
				// amounts and state are shown.
				if ((Boolean) response) {
					ToastUtil.show(this, R.string.success_confirm);
					// response true and change status succeed
					getOrderDetail();
				}
			}
			break;
		case HTTP_TAG_GET_TN:// 银联支付
			if (response instanceof String) {
				String tn = (String) response;
				// An empty transaction number stops the card payment with a toast; otherwise the
				// UnionPay plugin starts with it, and its result returns through onActivityResult.
				if (TextUtils.isEmpty(tn)) {
					ToastUtil.show(this, R.string.faild_get_tn);
				} else {
					UPPayAssistEx.startPayByJAR(this, PayActivity.class, null,
							null, tn, "00");
				}
			}
			break;
		case HTTP_TAG_GET_ZHIFUBAO_INFO:

			if (response instanceof String) {
				String zhifubaoOrderInfo = (String) response;

				if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
					ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
				} else {
					ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
					// This activity is the handler, so the Alipay outcome comes back through
					// handlePayResult.
					zPutil.setZhifubaoPayHandle(this);
					zPutil.pay(zhifubaoOrderInfo);
				}
			}
			break;

		case HTTP_TAG_GET_WEIXIN_INFO:
			if (response instanceof PayReq) {
				PayReq payReq = (PayReq) response;

				final IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID);
				// The outcome is not read here; onReceiveBroadcast handles code 708 for success
				// and 709 for failure.
				mLLPayChoose.setEnabled(false);
				boolean payRes = api.sendReq(payReq);
				
				Log.i("hbd.test", "payRes: "+ payRes);

			}
			break;

		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		mLLPayChoose.setEnabled(true);
		// A failed SSID lookup falls back to the lookup by shop id with no toast; every other
		// failure shows the message.
		if (HTTP_TAG_GET_SHOP_BY_SSID == requestCode) {
			getShopById();
		} else {
			ToastUtil.show(this, msg);
		}
	}

	/**
	 * Runs on a popup tap: closes the popup, sends the new method to the server and records the
	 * choice locally at once, before the reply; the reply in onResponse then starts the payment.
	 */
	AdapterView.OnItemClickListener mTypeChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PayBean mBean = (PayBean) parent.getItemAtPosition(position);
			// 清除
			clearPop();
			if (mBean != null) {
				mLLPayChoose.setEnabled(false);
				// 改变订单订单支付方式
				mOrderBiz
						.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
				mOrderBiz.setOrderPaymentMethod(order_id,
						String.valueOf(mBean.getType_id()), null);
				mDetailChooseAdapter.setSelect(mBean.getType_name());
				mPayChooseTv.setText(mBean.getType_name());
				mPayBean = mBean;
				detailResposne.setPay_method(mPayBean.getType_id());
			}
		}

	};
	private RelativeLayout to_praise_llayout_one;
	private RelativeLayout to_praise_llayout_two;
	/**
	 * Request code for the comment screen; a RESULT_OK for it hides the comment button.
	 */
	private static final int COMMENT_CODE = 111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles login results first, then comment results, and reads anything else as a payment
		// result from the pay_result extra.
		mLLPayChoose.setEnabled(true);
		if (requestCode == REQUEST_CODE_LOGIN)// 处理登陆返回
		{
			if (resultCode == Activity.RESULT_OK) {
				mLLPayChoose.setEnabled(false);
				// A successful login resumes the same branch as submit, using mPayBean as chosen
				// before the login.
				switch (mPayBean.getType_id()) {
				case 2:
					// 刷卡
					getTN();
					break;
				case 5:
					// 支付宝
					getZhifubaoPayInfo();
					break;
				case 6:
					// 微信
					IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID);

					if (api.getWXAppSupportAPI() >= WEIXIN_PAY_SUPPORTED_SDK_INT) {
						getWeixinPayInfo();
					} else {
						mSubmitBtn.setEnabled(true);
						ToastUtil.show(this, R.string.install_weixin_can_pay);
					}
				}
				// Returns so the login result is not also read as a payment result.
				return;
			}
		}else if(requestCode == COMMENT_CODE)
		{
			if (resultCode == Activity.RESULT_OK) {
				commentBtn.setVisibility(View.GONE);
			}
			// Comment results never reach the payment handling below.
			return;
		}
		// 处理支付返回
		if (data == null) {
			// A non-OK login result also falls through to here, and without data it stops.
			return;
		}
		String message = "";
		
	
		String payResult = data.getExtras().getString("pay_result");
		
		// success and fail are compared without case, while cancel must match exactly; any other
		// value leaves the message empty.
		if ("success".equalsIgnoreCase(payResult)) {
			mLLPayChoose.setEnabled(false);
			message = "支付成功！";
			handlePaySuccess();
		} else if ("fail".equalsIgnoreCase(payResult)) {
			message = "支付失败！";
			// 修改支付状态为“支付中”
			initPayStatus(2);
		} else if ("cancel".equals(payResult)) {
			message = "您取消了支付";
			// 修改支付状态为“支付中”
			initPayStatus(2);
			
		}
		ToastUtil.show(this, message);
	}

	// 银联、支付宝支付支付成功
	private void handlePaySuccess() {
		// 更改订单支付状态
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		// Reports the payment to the server, then marks the order paid and completed locally
		// (pay_state 1, state 4) and redraws, so the paid state shows before the fresh detail from
		// getOrderDetail replaces it.
		mOrderBiz.changePayStatus(detailResposne.getOrder_id());

		mBottomView.setVisibility(View.GONE);
		mSubmitBtn.setVisibility(View.GONE);
		mPayStateTv.setText(R.string.payment_complete);
		
		detailResposne.setPay_state(1);
		detailResposne.setState(4);
		
		// 更新订单信息
		initOrder();

		getOrderDetail();
	}

	// 现金、其他支付处理
	private void handleCashPay() {
		// 更改订单支付状态
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		// Reports the change but leaves pay_state and state as loaded, so initOrder may show the
		// bottom bar again, depending on the order state.
		mOrderBiz.changePayStatus(detailResposne.getOrder_id());

		mBottomView.setVisibility(View.GONE);
		mSubmitBtn.setVisibility(View.GONE);

		// 更新订单信息
		initOrder();

	}

	/** 获取店铺，设置订单信息之后跳转 */
	private void skip(ShopResponse data) {
		if (null == data) {
			// A null shop becomes an empty ShopResponse, whose pos_state then decides the branch.
			data = new ShopResponse();
		}
		if (!data.isPos_state()) {
			ToastUtil.show(this, R.string.faild_network_change);
			getOrderDetail();
		} else {
			// Order fields override the shop's, so the next screen opens for this order's table,
			// shop id and name.
			data.setOrder_id(order_id);
			data.setTable_name(detailResposne.getTable_name());
			data.setTable_id(detailResposne.getTable_id());
			data.setPos_state(detailResposne.isPos_state());
			data.setShop_url(detailResposne.getShop_url());
			if (!TextUtils.isEmpty(baseIP)) {
				data.setShop_url(baseIP);
			}
			// 确保外部ID正确
			data.setId(detailResposne.getShop_id());
			data.setName(detailResposne.getName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			startIntent(ToShopDetailActivity.class, bundle);
		}

	}

	/**
	 * Closes the dialog and sends the confirmation to the order's own shop URL, then sets the URL
	 * back to empty so later shop requests go to the default address.
	 */
	@Override
	public void onReduceConfirm() {
		// 确认优惠

		// 关闭dialog
		mOrderReduceCommon.dismiss();
		// 设置base地址
		mShopBiz.setShopUrl(detailResposne.getShop_url());
		// 接受请求
		mShopBiz.addRequestCode(HTTP_TAG_CHANGE_REDUCE_STATUS);
		// 发送请求
		mShopBiz.changeReduceStatus(order_id);
		// 恢复默认地址
		mShopBiz.setShopUrl("");
	}

	private String baseIP;

	/**
	 * Called by ZhifubaoPayCommon with the Alipay outcome: true ends in handlePaySuccess, false
	 * keeps the order shown as in progress.
	 */
	@Override
	public void handlePayResult(boolean resultState) {
		if (resultState) {
			// 支付宝支付返回结果
			handlePaySuccess();
		} else {
			// 修改支付状态为“支付中”
			initPayStatus(5);
		}
	}

	/**
	 * Receives the WeChat results: 708 counts as paid, 709 enables the row again and leaves the
	 * order unpaid.
	 */
	@Override
	protected void onReceiveBroadcast(int code) {
		super.onReceiveBroadcast(code);
		switch (code) {
		// 微信支付成功
		case 708:
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
			break;
		// 微信支付失败
		case 709:
			mLLPayChoose.setEnabled(true);
			initPayStatus(6);
			ToastUtil.show(this, "支付失败");
			break;
		}
	}
}
