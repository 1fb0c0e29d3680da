/*
 * Runs the in-shop order confirmation screen: it loads the dishes already picked for a shop from
 * ProductSelectCommon, sums their total, restores cached remarks, invoice, head count and table,
 * and fetches the shop's payment methods and activity discount. Submitting creates a temporary
 * order through ShopBiz, or switches the payment method of an order already created, and every
 * reply returns to onResponse, which routes it first by its object type and then by request code.
 * A successful order then goes to a payment SDK chosen by pay type id. Success, failure and cancel
 * callbacks all end in handlePaySuccess or skip, which clear the cart and open the order detail
 * screen.
 */
package com.landatia.hbd.modul.toshop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.landatia.hbd.GenerateInvoicesActivity;
import com.landatia.hbd.GenerateRemarksActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.ChooseDeskCommon;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.modul.toshop.adapter.SelectFoodAdapter;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 到店点餐确认下单页面
 */
public class FirstCallPayActivity extends BaseActivity implements View.OnClickListener, OnGenerateOrderListener, OnHttpListener, ChooseDeskCommon.OnChooseDeskListener, ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * Tags attached with addRequestCode so that onResponse and onFailure can tell which reply
	 * arrived. HTTP_TAG_GET_ACTIVITY is 0x0E, which is the literal 14 tested in onResponse. The
	 * price requests made through mShopBiz111 use the literal 333 instead.
	 */
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 0x01;
	private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 0x04;

	// 获取支付宝订单信息
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 0x0C;
	// 获取微信交易充值信息
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 0x0D;

	// 获取活动信息
	private static final int HTTP_TAG_GET_ACTIVITY = 0x0E;

	// 获取百度钱包订单信息
	private static final int HTTP_TAG_GET_BDWALLET_INFO = 0x0F;
	// 获取银联支付tn
	private static final int HTTP_TAG_GET_TN = 0x10;
	/**
	 * Request codes for startActivityForResult, read in onActivityResult. The coupon page uses the
	 * literal 111. They only need to differ from each other, not from the HTTP tags, because the
	 * two kinds of code arrive through separate callbacks.
	 */
	private static final int REQUEST_CODE_CLAIM = 0x01;
	private static final int REQUEST_CODE_INVOICES = 0x02;
	private static final int REQUEST_CODE_LOGIN = 0x03;
	private static final int REQUEST_CODE_SELECT_TABLE = 0x05;

	/**
	 * Shows the selected dishes. Its data source is also edited in place when the server returns
	 * adjusted quantities or prices.
	 */
	private SelectFoodAdapter mAdapter;

	/**
	 * 数据源
	 */
	private CommodityResponse mySelfCommodityBean;
	/**
	 * Rows loaded from ProductSelectCommon for this shop. process() removes a row when its
	 * quantity reaches 0 and replaces it otherwise, and the screen closes once the list is empty.
	 */
	private List<CommodityResponse> mDataSource;
	private List<CommodityResponse> dataSource;
	/**
	 * 数据源 餐厅特有数据
	 */
	private CaterExInfo mCaterExtraInfo;

	private RelativeLayout claimRl, invoicesRl;
	private Button mBtnContinue;
	private Button mSubmitBtn;
	private TextView mClaimBtn, mInvoicesBtn;

	private Intent mDataIntent;

	private EditText mPeopleEt;

	private ListView mListView;

	/**
	 * 选择桌台
	 */
	private ChooseDeskCommon mChooseDeskCommon;

	private SPreferenceConfig mDbCofnig;

	private TextView tvTotalPrice;

	/**
	 * 清除
	 */
	private TextView mTvClear;

	/**
	 * Sum of price × buy number over the selected dishes, recomputed by getTotal and by the
	 * quantity-adjust branch of onResponse. Price requests send it formatted by MoneyUtil.
	 */
	private float totalPrice = 0f;

	private ShopBiz mShopBiz;
	/**
	 * Second ShopBiz whose only job here is getActivityPrice tagged 333. That keeps price replies
	 * apart from the order and desk replies that come through mShopBiz.
	 */
	private ShopBiz mShopBiz111;

	private OrderBiz mOrderBiz;

	/**
	 * 获取店铺支付方式
	 */
	private NoShopUrlBiz mNoShopUrlBiz;
	private PopupWindow mPaymentPop;

	/**
	 * Currently chosen payment. A type id of 0 makes submit refuse with a toast. The first entry
	 * of the pay list replaces it once that list arrives.
	 */
	private PayBean mPayBean;
	private PayChooseAdapter mPayChooseAdapter;
	/**
	 * Preset remark tags picked on GenerateRemarksActivity. convertString joins them with the free
	 * text in mEntryClaim.
	 */
	private HashSet<String> mClaimSelectSet = new HashSet<String>();

	/**
	 * Last order reply. Once it carries an order id, submit changes the payment method of that
	 * order instead of creating a new one. handlePaySuccess and skip read the order id from it, so
	 * they need it to be set.
	 */
	private GenerateOrderResponse mResponse;

	private String mInvoicesInfo;

	private int mInvoicesType;

	private String mEntryClaim;

	/**
	 * True when a remark text or tag exists. submit sends the remark only when this is set,
	 * otherwise it sends null.
	 */
	private boolean isInput = false;

	private List<PayBean> mPayDataSource = new ArrayList<PayBean>();

	/**
	 * Rebuilt on every submit with only the rows whose buy number is not 0, and sent as the
	 * order's dish list.
	 */
	private List<CommodityResponse> mSelFoodsDataLast = new ArrayList<CommodityResponse>();

	/**
	 * people, message and table_id are filled by submit just before an order request.
	 * mPayChooseListener reuses whatever values they last held.
	 */
	private String people = "";
	private String message = "";
	private String table_id = "";
	/**
	 * Stays null until the coupon page returns one. It is cleared again when a 333 price reply
	 * reports coupon_state other than "1", or when that request fails.
	 */
	private String coupon_id;

	/**
	 * When this equals "1" the screen only confirms the order. The button reads 确认下单, the payment
	 * list and coupon row are hidden, the online and cash rows appear, and a created order goes
	 * straight to handlePaySuccess without any payment SDK.
	 */
	private String confirm_order;

	/**
	 * Non-zero when the incoming bean has a table id but no table name. The desk list reply is
	 * then searched for this id.
	 */
	private int mQcodeTableId;

	private OrderBiz orderBiz;
	private RelativeLayout rl_online_pay;
	private TextView tv_online_pay_name;
	private ImageView iv_online_pay_isSelected;
	private RelativeLayout rl_cash_pay;
	private TextView tv_cash_pay_name;
	private ImageView iv_cash_pay_isSelected;

	private TextView tv_paybill_payways;

	private ListViewEx payListView;

	private ChoosePayMethodAdapter payAdapter;

	private LinearLayout couponRl;
	private TextView couponTx;
	private TextView couponTxJian;
	/**
	 * Amount handed to OrderCouponActivity. getTotal sets it to the formatted total, and a 333
	 * reply without an applied coupon replaces it with amount_payable.
	 */
	private String toCouponPrice;

	private RelativeLayout activityRl;
	private TextView activityTx;

	@Override
	protected void onCreate(Bundle savedInstanceState, String activityTag) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 不自动弹出键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 窗口的软件输入区域，控件不会重画，是把整个内容往上移
		setContentView(R.layout.toshop_fristcall);
	}

	@Override
	protected void findView() {
		rl_online_pay = (RelativeLayout) findViewById(R.id.rl_online_pay);
		tv_online_pay_name = (TextView) findViewById(R.id.tv_online_pay_name);
		iv_online_pay_isSelected = (ImageView) findViewById(R.id.iv_online_pay_isSelected);
		// Online-pay row, shown in confirm mode. Choosing it marks its icon, sets pay type 6 and
		// asks for the payable amount again with that type.
		rl_online_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
				iv_cash_pay_isSelected.setImageResource(R.drawable.choose_address_default_ic_new);

				mPayBean.setType_id(6);

				// Same price request as the other pay pickers: two-decimal total, current coupon,
				// shop id, "3" and the pay type as a string. The reply is tagged 333.
				mShopBiz111.addRequestCode(333);
				mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id,
						mySelfCommodityBean.getShop_id(), "3", 6 + "", null);

			}
		});

		rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
		tv_cash_pay_name = (TextView) findViewById(R.id.tv_cash_pay_name);
		iv_cash_pay_isSelected = (ImageView) findViewById(R.id.iv_cash_pay_isSelected);
		// Cash row, shown in confirm mode when the pay list contains type 4. Choosing it sets type
		// 4 and re-requests the price.
		rl_cash_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_cash_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
				iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_default_ic_new);

				mPayBean.setType_id(4);

				mShopBiz111.addRequestCode(333);
				mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id,
						mySelfCommodityBean.getShop_id(), "3", 4 + "", null);
			}
		});

		mTvClear = (TextView) findViewById(R.id.tvClear);
		mTvClear.setOnClickListener(this);
		mClaimBtn = (TextView) findViewById(R.id.claim_btn);
		mInvoicesBtn = (TextView) findViewById(R.id.invoices_btn);
		mPeopleEt = (EditText) findViewById(R.id.etPeople);

		findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
		mBtnContinue = (Button) findViewById(R.id.btnContinueBrowse);

		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		// Taps on the submit button go through SlowOnClickListener, built with this activity and
		// 2500, and reach the btnSave case of onClick.
		mSubmitBtn.setOnClickListener(new SlowOnClickListener(this, 2500));

		mListView = (ListViewEx) findViewById(R.id.listView);
		mAdapter = new SelectFoodAdapter(this);
		mAdapter.setType(2);
		mListView.setAdapter(mAdapter);
		// The adapter reports quantity changes back through process().
		mAdapter.setListener(this);

		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		claimRl = (RelativeLayout) findViewById(R.id.toshop_first_claim_rl);
		claimRl.setOnClickListener(this);
		invoicesRl = (RelativeLayout) findViewById(R.id.toshop_first_invoices_rl);
		invoicesRl.setOnClickListener(this);

		payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);

		tv_paybill_payways = (TextView) findViewById(R.id.tv_paybill_payways);

		// Normal pay list. A tap makes the tapped bean the chosen payment, highlights it in the
		// adapter by type id and re-requests the payable amount for that type.
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPayBean = (PayBean) parent.getItemAtPosition(position);

				payAdapter.updateSeType(mPayBean.getType_id());

				mShopBiz111.addRequestCode(333);
				mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id,
						mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);
			}
		});

		payAdapter = new ChoosePayMethodAdapter(this);
		payListView.setAdapter(payAdapter);

		couponRl = (LinearLayout) findViewById(R.id.toshop_first_coupon_rl);
		couponTx = (TextView) findViewById(R.id.toshop_first_coupon_tx);
		couponTxJian = (TextView) findViewById(R.id.toshop_first_coupon_tx_jian);
		// Opens the coupon picker with the current coupon base price and order type "3". The
		// chosen coupon returns under request code 111.
		couponRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirstCallPayActivity.this, OrderCouponActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price", MoneyUtil.convertTwoDecimal(toCouponPrice));
				bundle.putString("type", "3");
				bundle.putString("shop_id", mySelfCommodityBean.getShop_id());
				intent.putExtras(bundle);
				startActivityForResult(intent, 111);
			}
		});

		activityRl = (RelativeLayout) findViewById(R.id.toshop_first_activity_rl);
		// Hidden until an activity reply (request code 14) arrives. It stays hidden in confirm
		// mode.
		activityRl.setVisibility(View.GONE);
		activityTx = (TextView) findViewById(R.id.toshop_first_activity_tx);

	}

	/**
	 * Back saves the cached order details and returns RESULT_OK. The method returns true for every
	 * key code, so all key events stop here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 回退
				actionFinish();
				break;
		}
		return true;
	}

	public void onBack(View v) {
		actionFinish();
	}

	/**
	 * Persists the cached extras before finishing, so initialize can restore them through
	 * getCaterExtraInfo when the screen is opened again.
	 */
	private void actionFinish() {
		saveCaterExInfo();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void initialize() {
		// Needs a serializable "data" bean in the extras, otherwise the screen finishes at once.
		// An empty dish list also closes it through actionFinish.
		Bundle bundle = getIntent().getExtras();

		confirm_order = bundle != null ? bundle.getString("confirm_order") : null;

		if (bundle != null && bundle.containsKey("data")) {

			// confirm_order "1" switches the screen to plain confirmation: payment list and coupon
			// row hidden.
			if (confirm_order != null && confirm_order.equals("1")) {
				mSubmitBtn.setText("确认下单");
				payListView.setVisibility(View.GONE);
				couponRl.setVisibility(View.GONE);
			}

			if (bundle.containsKey("is_qcode_toshop"))
				mIsQcodeCom = bundle.getString("is_qcode_toshop");

			mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
			mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
			order_id = mySelfCommodityBean.getOrder_id();
			mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(mySelfCommodityBean);

		} else {
			finish();
			return;
		}

		if (Utils.isCollectionEmpty(mDataSource)) {
			actionFinish();
			return;
		}
		mAdapter.update(mDataSource);

		mPayChooseAdapter = new PayChooseAdapter(this);
		// Ensures mPayBean is non-null for submit and for the row click handlers before the pay
		// list reply arrives.
		if (mPayBean == null) {
			mPayBean = new PayBean();
		}

		getTotal();

		mChooseDeskCommon = new ChooseDeskCommon(this);
		mChooseDeskCommon.setListener(this);

		// mShopBiz handles desks and order creation, mShopBiz111 only price requests. Both report
		// to this activity's onResponse.
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);

		mShopBiz111 = new ShopBiz(this);
		mShopBiz111.setHttpListener(this);

		mNoShopUrlBiz = new NoShopUrlBiz(this);
		mNoShopUrlBiz.setHttpListener(this);

		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);

		mDbCofnig = new SPreferenceConfig(this);

		mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());

		// 来自扫码点餐就请求桌台数据
		if (mySelfCommodityBean.getTable_id() != 0) {
			if (TextUtils.isEmpty(mySelfCommodityBean.getTable_name())) {
				mQcodeTableId = mySelfCommodityBean.getTable_id();
				mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
			} else {
				mySelfCommodityBean.getTable_name();
				setSelectDesk(mySelfCommodityBean.getTable_id(), mySelfCommodityBean.getTable_name());
			}
		}

		// Restores what saveCaterExInfo stored. The invoice type is parsed back from the
		// String.valueOf(int) written there, and the tag string is split on commas back into the
		// set.
		if (mCaterExtraInfo != null) {
			mPeopleEt.setText(mCaterExtraInfo.getBookPeopleNumber());

			mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
			mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
			mInvoicesBtn.setText(mInvoicesInfo);

			mEntryClaim = mCaterExtraInfo.getMessageSelf();
			mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo.getMessageSelect().split(",")));

			if (mSelectedDesk == null)
				mSelectedDesk = new DeskResponse();

			// saveCaterExInfo writes "" for desk id 0, so an empty, "0" or "null" id restores no
			// desk. A name is restored only with its id.
			if (!TextUtils.isEmpty(mCaterExtraInfo.getTableId()) && !"0".equals(mCaterExtraInfo.getTableId()) && !"null".equals(mCaterExtraInfo.getTableId())) {
				mSelectedDesk.setId(Integer.valueOf(mCaterExtraInfo.getTableId()));
				if (!TextUtils.isEmpty(mCaterExtraInfo.getTableName()) && !"null".equals(mCaterExtraInfo.getTableName()))
					mSelectedDesk.setDesk(mCaterExtraInfo.getTableName());
			}

			if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet)) {
				isInput = true;
			}

			convertString();
		}

		// The reply comes back as PayBean[] and sets the default payment.
		mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 2);

		orderBiz = new OrderBiz(this);
		orderBiz.setHttpListener(this);

		// Activity text for the current total, tagged 14. This call formats the total with
		// convertDecimal, while price requests use convertTwoDecimal.
		orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
		orderBiz.getActivityPoorPrice(MoneyUtil.convertDecimal(String.valueOf(totalPrice)), mySelfCommodityBean.getShop_id(), "3");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Submit is disabled while a request or payment is running. Returning to the screen
		// enables it again.
		mSubmitBtn.setEnabled(true);
	}

	/**
	 * Builds the remark line: free text first, then each non-empty tag, all comma-separated, with
	 * the trailing comma cut off. For example, free text "less salt" and tags {"no ice", ""} give
	 * "less salt,no ice". Tag order follows HashSet iteration. The local message shadows the
	 * field, so the field only changes in submit.
	 */
	private void convertString() {
		StringBuffer buff = new StringBuffer();
		if (!TextUtils.isEmpty(mEntryClaim))
			buff.append(mEntryClaim).append(",");
		for (String str : mClaimSelectSet) {
			if (!TextUtils.isEmpty(str))
				buff.append(str).append(",");
		}
		String message = "";
		if (buff.length() != 0)
			message = buff.substring(0, buff.length() - 1);
		mClaimBtn.setText(message);

	}

	/**
	 * Creates the popup once and refills its adapter from mPayDataSource on each call.
	 */
	private void showPayments() {
		if (mPaymentPop == null) {
			View mPopView = LayoutInflater.from(this).inflate(R.layout.to_shop_order_pop, null);
			ListView listView = (ListView) mPopView.findViewById(R.id.listView);
			listView.setAdapter(mPayChooseAdapter);
			listView.setOnItemClickListener(mPayChooseListener);
			mPaymentPop = new ShadowDismissPopupWindow(this, mPopView);
		}
		mPayChooseAdapter.update(mPayDataSource);
		if (mPayBean != null)
			mPayBean.getType_name();

		mPaymentPop.showAtLocation((View) findViewById(R.id.rl_first_pay_root), Gravity.BOTTOM, 0, 0);
	}

	private void clearPayPop() {
		if (mPaymentPop != null && mPaymentPop.isShowing())
			mPaymentPop.dismiss();
	}

	/**
	 * Choosing from the popup closes it, disables submit and creates a temporary order at once
	 * with the new pay type. It passes the adapter's whole list, not the filtered
	 * mSelFoodsDataLast.
	 */
	AdapterView.OnItemClickListener mPayChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PayBean mBean = (PayBean) parent.getItemAtPosition(position);
			clearPayPop();
			if (mBean != null) {
				mPayBean = mBean;
				mPayChooseAdapter.setSelect(mPayBean.getType_name());

				mSubmitBtn.setEnabled(false);

				float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
				mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people, mySelfCommodityBean.getShop_id(), totalMoneyD, table_id, mAdapter.getDataSource(),
						message, mPayBean.getType_id(), coupon_id, null);
			}
		}
	};

	/**
	 * 选择的桌台
	 */
	private DeskResponse mSelectedDesk;

	private void setSelectDesk(int desk_id, String desk_name) {
		mSelectedDesk = new DeskResponse();
		mSelectedDesk.setId(desk_id);
		mSelectedDesk.setDesk(desk_name);
	}

	/**
	 * btnSave is listed here because the SlowOnClickListener on the submit button wraps this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				submit();
				break;
			case R.id.tvClear:
				clearDialog();
				break;
			case R.id.btnContinueBrowse:
				actionFinish();
				break;
			case R.id.toshop_first_claim_rl:
				Bundle extras = new Bundle();
				extras.putString("extras_message", mEntryClaim);
				// The tag set travels as a Serializable, and the same extra keys come back in
				// onActivityResult.
				extras.putSerializable("extras_select", mClaimSelectSet);
				extras.putString("shop_id", mySelfCommodityBean.getShop_id());
				Intent intent = new Intent(this, GenerateRemarksActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, REQUEST_CODE_CLAIM);
				break;
			case R.id.toshop_first_invoices_rl:
				Bundle bundle = new Bundle();
				bundle.putString("extras_message", mInvoicesInfo);
				bundle.putInt("extras_selected", mInvoicesType);
				Intent intent1 = new Intent(this, GenerateInvoicesActivity.class);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, REQUEST_CODE_INVOICES);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CLAIM://点餐备注
					mEntryClaim = data.getStringExtra("extras_message");
					mClaimSelectSet = (HashSet<String>) data.getSerializableExtra("extras_select");
					// With neither free text nor tags the hint string is shown and the remark is
					// not sent.
					if (TextUtils.isEmpty(mEntryClaim) && Utils.isCollectionEmpty(mClaimSelectSet)) {
						isInput = false;
						mClaimBtn.setText(R.string.hint_claim_et);
					} else {
						isInput = true;
						convertString();
					}
					break;
				case REQUEST_CODE_INVOICES://发票
					mInvoicesInfo = data.getStringExtra("extras_message");
					// A missing "extras_selected" gives invoice type 2.
					mInvoicesType = data.getIntExtra("extras_selected", 2);
					mInvoicesBtn.setText(mInvoicesInfo);
					break;
				case REQUEST_CODE_LOGIN:
					submit();
					break;
				// Coupon result. It shows the deducted amount and re-requests the payable amount
				// only when a pay type is already chosen (type id not 0).
				case 111:
					coupon_id = data.getStringExtra("coupon_id");
					couponTx.setText("已抵用" + data.getStringExtra("price") + "元");
					if (mPayBean != null && mPayBean.getType_id() != 0) {
						mShopBiz111.addRequestCode(333);
						mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);
					}
					break;
			}
		}

		// about yinlian
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				msg = "支付成功！";
				handlePaySuccess();
			} else if ("fail".equalsIgnoreCase(str)) {
				msg = "支付失败！";
				mSubmitBtn.setEnabled(true);
				skip();
			} else if ("cancel".equals(str)) {
				msg = "您取消了支付";
				mSubmitBtn.setEnabled(true);
				skip();
			}

			ToastUtil.show(this, msg);
		}

	}

	/**
	 * Set when the screen came from scanning a table code. clearCaterExInfo then keeps the
	 * selected desk.
	 */
	private String mIsQcodeCom;

	/**
	 * Snapshot of the remarks, invoice, head count and desk, stored per shop bean. Desk id 0 is
	 * saved as "", and an empty or "null" desk name as "". With no desk selected, the table fields
	 * are not set.
	 */
	private void saveCaterExInfo() {
		CaterExInfo caterExInf = new CaterExInfo();
		caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
		caterExInf.setInvoicesInfo(mInvoicesInfo);
		caterExInf.setBookPeopleNumber(mPeopleEt.getText().toString().trim());
		caterExInf.setMessageSelf(mEntryClaim);
		if (mSelectedDesk != null) {
			caterExInf.setTableId(mSelectedDesk.getId() == 0 ? "" : String.valueOf(mSelectedDesk.getId()));
			caterExInf.setTableName(!TextUtils.isEmpty(mSelectedDesk.getDesk()) && !"null".equals(mSelectedDesk.getDesk()) ? String.valueOf(mSelectedDesk.getDesk()) : "");
		}
		caterExInf.setMessageSelect(DestineCommon.setToString(mClaimSelectSet).toString());

		ProductSelectCommon.getInstance(this).updateCaterEx(mySelfCommodityBean, caterExInf);
	}

	/**
	 * Resets the fields on screen. The desk is dropped only when the order did not come from a
	 * scanned table.
	 */
	private void clearCaterExInfo() {

		mClaimBtn.setText("");
		if (!Utils.isCollectionEmpty(mClaimSelectSet))
			mClaimSelectSet.clear();
		mEntryClaim = "";
		isInput = false;

		mInvoicesBtn.setText("");
		mInvoicesInfo = "";
		mInvoicesType = 0;

		if (TextUtils.isEmpty(mIsQcodeCom))
			mSelectedDesk = null;
		mPeopleEt.setText("");
		if (!Utils.isCollectionEmpty(mClaimSelectSet))
			mClaimSelectSet.clear();
	}

	/**
	 * After the user confirms, the shop's stored selection is cleared through ProductSelectCommon
	 * with (2, 2) and the local fields are reset.
	 */
	private void clearDialog() {
		DialogUtils.showDialog(this, R.string.clear_pre_select_tip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProductSelectCommon.getInstance(FirstCallPayActivity.this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 2);
				clearCaterExInfo();
			}

		}, null);
	}

	/**
	 * Checks run in order: dishes selected, then head count, which is optional but must be a
	 * positive number (for example "0" or "abc" are refused), then login. Without login it opens
	 * LoginActivity, and REQUEST_CODE_LOGIN runs submit again on return.
	 */
	private void submit() {
		if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
			ToastUtil.show(this, R.string.hint_not_selected_food);
			return;
		}
		people = "";
		people = mPeopleEt.getText().toString().trim();
		if (!TextUtils.isEmpty(people) && (!Utils.isNumeric(people) || Integer.parseInt(people) <= 0)) {
			ToastUtil.show(this, R.string.faild_people_number);
			return;
		}

		if (TextUtils.isEmpty(mDbCofnig.getUserId()) || TextUtils.isEmpty(mDbCofnig.getToken())) {
			ToastUtil.show(this, R.string.please_login);
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
			return;
		}

		message = null;
		if (isInput)
			message = mClaimBtn.getText().toString().trim();

		// With no desk, table_id is "".
		table_id = mSelectedDesk == null ? "" : String.valueOf(mSelectedDesk.getId());

		if (mPayBean.getType_id() == 0) {
			ToastUtil.show(this, "请选择支付方式");
			return;
		} else {

			// Stays disabled until onResponse or onFailure enables it again, or onResume does.
			mSubmitBtn.setEnabled(false);

			// No order id yet means a new temporary order. Otherwise only the pay type and coupon
			// of the existing order change, and the reply is a Boolean tagged
			// HTTP_TAG_CHANGE_PAYMENT_METHOD.
			if (mResponse == null || TextUtils.isEmpty(mResponse.getOrder_id())) {
				// The total goes through MoneyUtil's two-decimal string and is parsed back to a
				// float before it is sent.
				float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));

				mSelFoodsDataLast.clear();

				for (int i = 0; i < mAdapter.getDataSource().size(); i++) {
					if (mAdapter.getDataSource().get(i).getBuyNumber() != 0) {
						mSelFoodsDataLast.add(mAdapter.getDataSource().get(i));
					}
				}

				// onResponse and onFailure both hide this progress dialog first thing.
				setIsDialogProgress(true);
				mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people, mySelfCommodityBean.getShop_id(), totalMoneyD, table_id, mSelFoodsDataLast, message,
						mPayBean.getType_id(), coupon_id, null);
			} else {
				mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
				mOrderBiz.setOrderPaymentMethod(mResponse.getOrder_id(), mPayBean.getType_id() + "", coupon_id);
			}
		}

	}

	/**
	 * 获取总金额
	 */
	private void getTotal() {
		// Sums price × buy number over ProductSelectCommon's buy map. For example, 12.5 × 2 plus 3
		// × 1 gives 28.0. An exception keeps the partial sum. The finally block runs even on the
		// early return for an empty map, so the label and coupon base always get updated.
		try {
			totalPrice = 0f;
			if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
				totalPrice = 0f;
				return;
			}

			Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean);
			for (Map.Entry<String, CommodityResponse> entry : map.entrySet()) {
				totalPrice += entry.getValue().getPrice() * entry.getValue().getBuyNumber();
			}
		} catch (Exception e) {
		} finally {
			toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(totalPrice));
			tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		}
	}

	/**
	 * Adapter callback for one row. Quantity 0 removes the row, anything else replaces it. The
	 * total and list are then refreshed, and an empty list closes the screen.
	 */
	@Override
	public void process(int position, CommodityResponse resp) {
		if (null != resp && resp.getBuyNumber() == 0)
			mDataSource.remove(position);
		else
			mDataSource.set(position, resp);
		getTotal();
		mAdapter.update(mDataSource);
		if (Utils.isCollectionEmpty(mDataSource))
			actionFinish();
	}

	/**
	 * 请求结果回调
	 */
	@Override
	public void onResponse(Object response, int requestCode) {
		// Routing happens in two stages. An else-if chain on the reply's type, with the 333 check
		// last, and then a separate check on request codes 14 and HTTP_TAG_CHANGE_PAYMENT_METHOD
		// that runs after it.
		setIsDialogProgress(false);
		if (response instanceof GenerateOrderResponse) {
			// Stored even when result is false. From then on submit depends on whether this reply
			// carries an order id.
			mResponse = (GenerateOrderResponse) response;
			if (mResponse.isResult()) {
				Bundle bundle = new Bundle();
				bundle.putInt("source", 3);
				bundle.putString("data", mResponse.getOrder_id());

				// Broadcast 705 refreshes the pending-payment orders.
				sendBroadcast(705);// 刷新待付款订单

				if (mPayBean == null) {
					return;
				}

				if (confirm_order != null && confirm_order.equals("1")) {
					handlePaySuccess();
				} else {
					setIsDialogProgress(true);

					// Pay type ids as used here: 5 fetches Alipay order info, 6 fetches WeChat
					// info if the installed client is new enough, 2 starts the UnionPay plugin
					// with the tn from this reply, and 7 fetches Baidu wallet info. Any other
					// type, such as cash 4, goes straight to the detail screen.
					switch (mPayBean.getType_id()) {
						// 支付宝支付
						case 5:
							getZhifubaoPayInfo();
							break;
						case 6:// 微信
							setIsDialogProgress(false);
							IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
							// The WeChat API level is compared with 570425345. Below that, submit
							// is enabled again and a hint to install WeChat is shown.
							if (api.getWXAppSupportAPI() >= 570425345) {
								setIsDialogProgress(true);
								getWeixinPayInfo();
							} else {
								mSubmitBtn.setEnabled(true);
								ToastUtil.show(this, R.string.install_weixin_can_pay);
							}
							break;
						case 2:// 银联支付
							UPPayAssistEx.startPayByJAR(FirstCallPayActivity.this, PayActivity.class, null, null, mResponse.getTn(), "00");
							break;
						case 7: // 百度钱包支付
							if (mResponse != null) {
								mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
								mOrderBiz.getBdwalletPayOrderInfo(mResponse.getOrder_id());
							}
							break;
						default:
							setIsDialogProgress(false);
							skip();
							break;
					}
				}
			} else {
				// Prices changed on the server. The new prices go into ProductSelectCommon, and
				// then the user either reloads and resubmits, or keeps the list with patched
				// prices.
				if (mResponse.isFood_state()) {// 菜价有变,重新下单
					if (Utils.isCollectionEmpty(mResponse.getResult_list())) {
						mSubmitBtn.setEnabled(true);
						ToastUtil.show(this, R.string.faild_generate_order);
					} else {
						ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 2);
						DialogUtils.showDialog(this, R.string.generate_order_confrim_message, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mDataSource = ProductSelectCommon.getInstance(FirstCallPayActivity.this).getCommodityList(mySelfCommodityBean);
										mAdapter.update(mDataSource);
										getTotal();
										submit();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Patches prices in a copy of the adapter rows, matching
										// row id to food_id case-insensitively. For example, row
										// "A1" at 10 with reply food_id "a1" at 12 shows 12.
										// getTotal then reads the prices already updated in
										// ProductSelectCommon.
										mDataSource.clear();
										mDataSource.addAll(mAdapter.getDataSource());
										List<CommodityResponse> beanList = mResponse.getResult_list();
										int count = beanList.size();
										int size = mDataSource.size();
										for (int i = 0; i < count; i++) {
											CommodityResponse bean = beanList.get(i);
											for (int j = 0; j < size; j++) {
												CommodityResponse resp = mDataSource.get(j);
												if (resp.getId().equalsIgnoreCase(bean.getFood_id())) {
													resp.setPrice(bean.getPrice());
													mDataSource.set(j, resp);
												}
											}
										}
										mAdapter.update(mDataSource);
										getTotal();
										mSubmitBtn.setEnabled(true);
									}
								});
					}
				} else {
					mSubmitBtn.setEnabled(true);
					new AlertDialog.Builder(this).setMessage(mResponse.getMessage() + "").setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();

					// The server sent allowed quantities. Rows matching by food id take food_num
					// when it is positive, otherwise 0 with setHase(false). Each change is written
					// back to ProductSelectCommon.
					if (!Utils.isCollectionEmpty(mResponse.getFood_result_list())) {

						for (int i = 0; i < mResponse.getFood_result_list().size(); i++) {

							for (int j = 0; j < mAdapter.getDataSource().size(); j++) {

								if (mResponse.getFood_result_list().get(i).getFood_id().equals(mAdapter.getDataSource().get(j).getId())) {
									if (Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()) > 0) {
										mAdapter.getDataSource().get(j).setBuyNumber(Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()));
									} else {
										mAdapter.getDataSource().get(j).setBuyNumber(0);
										mAdapter.getDataSource().get(j).setHase(false);
									}
									ProductSelectCommon.getInstance(this).updateBuyNum(mAdapter.getDataSource().get(j));

									mAdapter.getDataSource().get(j).setItem_number(Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()));
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						// Totals the adapter's rows directly instead of ProductSelectCommon's map,
						// with the same finally block that updates the label and coupon base.
						dataSource = mAdapter.getDataSource();
						try {
							totalPrice = 0f;

							for (CommodityResponse comm : dataSource) {
								totalPrice += comm.getPrice() * comm.getBuyNumber();
							}
						} catch (Exception e) {
						} finally {
							toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(totalPrice));
							tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
						}

						// An exact 0 total means every quantity dropped to 0, so submit is
						// disabled and greyed. Otherwise activity text and payable price are
						// requested again.
						if (totalPrice == 0f) {
							mSubmitBtn.setEnabled(false);
							mSubmitBtn.setBackgroundColor(Color.parseColor("#cdcdcd"));
						} else {
							orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
							orderBiz.getActivityPoorPrice(MoneyUtil.convertDecimal(String.valueOf(totalPrice)), mySelfCommodityBean.getShop_id(), "3");

							mShopBiz111.addRequestCode(333);
							mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);

						}

					}

				}

			}

		} else if (response instanceof PayBean[]) {// 支付类型list
			// An empty array leaves everything unchanged, so mPayBean keeps type 0 and submit
			// keeps refusing. In confirm mode, any online type (2, 5, 6, 7) shows and marks the
			// online row, and type 4 shows the cash row.
			PayBean[] beans = (PayBean[]) response;
			if (!Utils.isArrayEmpty(beans)) {
				mPayDataSource.clear();
				mPayDataSource.addAll(Arrays.asList(beans));
				payAdapter.update(mPayDataSource);

				for (PayBean payBean : beans) {
					if (confirm_order != null && confirm_order.equals("1")) {
						if (payBean.getType_id() == 2 || payBean.getType_id() == 5 || payBean.getType_id() == 6 || payBean.getType_id() == 7) {
							rl_online_pay.setVisibility(View.VISIBLE);
							iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
						} else if (payBean.getType_id() == 4) {
							rl_cash_pay.setVisibility(View.VISIBLE);
						}

					}
				}

				// The first method becomes the chosen payment and its price is requested.
				mPayBean = mPayDataSource.get(0);
				payAdapter.updateSeType(mPayBean.getType_id());

				mShopBiz111.addRequestCode(333);
				mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);

			}

		} else if (response instanceof DeskListResponse[]) {// 桌台list
			// For a scanned table, every group is searched for mQcodeTableId and the last match
			// becomes the selected desk. Otherwise the list goes to the desk chooser.
			DeskListResponse[] desks = (DeskListResponse[]) response;
			if (mQcodeTableId != 0) {
				int size = desks.length;
				for (int i = 0; i < size; i++) {
					int length = desks[i].getList().size();
					for (int j = 0; j < length; j++) {
						if (mQcodeTableId == desks[i].getList().get(j).getId())
							mSelectedDesk = desks[i].getList().get(j);
					}
				}
			} else {
				mChooseDeskCommon.update(desks);
			}
		} else if (response instanceof String) {
			String payOrderInfo;
			Map<String, String> map;

			switch (requestCode) {
				// 获取支付宝订单信息
				case HTTP_TAG_GET_ZHIFUBAO_INFO:

					payOrderInfo = (String) response;
					if (TextUtils.isEmpty(payOrderInfo)) {
						ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
						return;
					}

					// 使用支付宝客户端支付
					ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
					// The Alipay result comes back through handlePayResult.
					zPutil.setZhifubaoPayHandle(this);
					zPutil.pay(payOrderInfo);
					break;

				case HTTP_TAG_GET_TN:
					if (response instanceof String) {
						String tn = (String) response;
						if (TextUtils.isEmpty(tn)) {
							ToastUtil.show(this, R.string.faild_get_tn);
							return;
						}
						// The UnionPay result returns through onActivityResult as "pay_result".
						UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "00");
					}
					break;

				case HTTP_TAG_GET_BDWALLET_INFO:
					payOrderInfo = (String) response;
					if (TextUtils.isEmpty(payOrderInfo)) {
						ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
						return;
					}
					map = new HashMap<String, String>();
					// Pays with an empty extra map. The SDK's loading dialog is hidden, and
					// results go to handlepayResult.
					BaiduPay.getInstance().doPay(this, payOrderInfo, new PayCallBack() {
						@Override
						public boolean isHideLoadingDialog() { // 设置是否隐藏SDK默认loading
							return true;
						}

						@Override
						public void onPayResult(int status, String result) {
							handlepayResult(status, result);
						}
					}, map);

					break;

			}

		} else if (response instanceof PayReq) {

			switch (requestCode) {
				// 获取微信支付订单信息
				case HTTP_TAG_GET_WEIXIN_INFO:
					// Sends the request to WeChat. Its outcome is not read here;
					// onReceiveBroadcast handles codes 708 and 709.
					PayReq payReq = (PayReq) response;
					IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
					boolean payRes = api.sendReq(payReq);
					Log.i("hbd.test", "payRes: " + payRes);
					break;

			}
		} else if (requestCode == 333) {
			if (response instanceof ActivityPrice) {

				ActivityPrice price = (ActivityPrice) response;

				if (price != null) {
					if (price.getCoupon_state().equals("1")) {

						tvTotalPrice.setText(String.format(getString(R.string.format_money), price.getAmount_payable()));

					} else {
						tvTotalPrice.setText(String.format(getString(R.string.format_money), price.getAmount_payable()));
						coupon_id = null;
						couponTx.setText("");

						toCouponPrice = price.getAmount_payable();

					}

					if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
						couponTxJian.setText("-￥" + price.getActivity_poor_price());
					} else {
						couponTxJian.setText("");
					}
				}
			}
		}

		// 14 is HTTP_TAG_GET_ACTIVITY (0x0E). Element 0 is the activity text and element 1, when
		// present, the discount shown with a minus sign.
		if (requestCode == 14) {
			if (response instanceof String[]) {//活动信息

				String[] activity = (String[]) response;
				if (activity != null && activity.length > 0) {

					if (confirm_order != null && confirm_order.equals("1")) {
						activityRl.setVisibility(View.GONE);
					} else {
						activityRl.setVisibility(View.VISIBLE);
					}

					activityTx.setText(activity[0] + "");
					if (activity.length > 1) {
						couponTxJian.setText("-" + activity[1]);
					}
				}

			}
		} else if (requestCode == HTTP_TAG_CHANGE_PAYMENT_METHOD) {// 修改支付方式

			// Reply to setOrderPaymentMethod. On true it dispatches like a fresh order, but
			// UnionPay fetches a new tn through getTN, and there is no default branch, so cash
			// does nothing here.
			boolean res = (Boolean) response;

			if (res && mPayBean != null) {
				if (confirm_order != null && confirm_order.equals("1")) {
					handlePaySuccess();
				} else {

					switch (mPayBean.getType_id()) {
						// 支付宝支付
						case 5:
							getZhifubaoPayInfo();
							break;
						case 6:// 微信
							IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
							int nowApi = api.getWXAppSupportAPI();
							Log.i("weixinLog", "nowApi : " + nowApi + " ,   BuildApi :" + 570425345);

							if (confirm_order != null && confirm_order.equals("1")) {
								getWeixinPayInfo();
							} else {

								if (api.getWXAppSupportAPI() >= 570425345) {
									getWeixinPayInfo();
								} else {
									mSubmitBtn.setEnabled(true);
									ToastUtil.show(this, R.string.install_weixin_can_pay);
								}
							}

							break;
						case 2:// 银联支付
							getTN();
							break;
						case 7:
							if (mResponse != null) {
								mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
								mOrderBiz.getBdwalletPayOrderInfo(mResponse.getOrder_id());
							}
							break;
					}
				}

			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Always hides progress and enables submit again. A failed 333 price request drops the
		// coupon without a toast, and every other failure shows the message.
		setIsDialogProgress(false);
		mSubmitBtn.setEnabled(true);

		if (requestCode == 333) {
			coupon_id = null;
			couponTx.setText("");
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void onChooseDesk(int id, String desk, String type) {
		if (mSelectedDesk == null) {
			mSelectedDesk = new DeskResponse();
		}
		mSelectedDesk.setId(id);
		mSelectedDesk.setDesk(desk);
	}

	private String order_id;

	/**
	 * getTN, getZhifubaoPayInfo and getWeixinPayInfo send only when an order reply exists, and tag
	 * the call so the reply reaches the matching case in onResponse.
	 */
	private void getTN() {
		if (mResponse != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
			mOrderBiz.getYinlianPayTN(mResponse.getOrder_id());
		}
	}

	private void getZhifubaoPayInfo() {
		if (mResponse != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(mResponse.getOrder_id());
		}
	}

	private void getWeixinPayInfo() {
		if (mResponse != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(mResponse.getOrder_id());
		}
	}

	@Override
	public void handlePayResult(boolean resultState) {
		if (resultState) {
			handlePaySuccess();
		} else {
			mSubmitBtn.setEnabled(true);
			skip();
		}
	}

	/**
	 * Clears the shop's cart with (2, 0), marks the order paid on the server, opens the detail
	 * screen with the order id and confirm flag, and finishes. Needs mResponse to be set.
	 */
	private void handlePaySuccess() {
		// 清购物车
		ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 0);

		Bundle mBundle = new Bundle();
		mBundle.putInt("source", 3);
		mBundle.putString("data", mResponse.getOrder_id());
		mBundle.putString("confirm_order", confirm_order);

		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(mResponse.getOrder_id());

		startIntent(ToShopFirstAfterDetailActivity.class, mBundle);

		finish();
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		super.onReceiveBroadcast(intent);
		if (intent == 708) { // 支付成功回调
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
		} else if (intent == 709) {
			mSubmitBtn.setEnabled(true);
			ToastUtil.show(this, "支付失败");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					skip();
				}
			}, 100);

		}
	}

	/**
	 * Exit path for failure, cancel and non-online payment. It clears the cart, opens the detail
	 * screen with order id and shop id, then finishes. Needs mResponse to be set.
	 */
	void skip() {
		// 清购物车
		ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 0);

		Bundle bundle = new Bundle();
		bundle.putString("confirm_order", confirm_order);
		bundle.putString("data", mResponse.getOrder_id());
		bundle.putString("shop_id", String.valueOf(mySelfCommodityBean.getShop_id()));
		bundle.putInt("source", 3);
		startIntent(this, ToShopFirstAfterDetailActivity.class, bundle);
		finish();
	}

	/**
	 * 百度钱包支付结果回调
	 */
	private void handlepayResult(int status, String result) {

		LogUtil.logd("payDesc=" + result + "#len=" + result.length());

		// Statuses 0 (success), 2, 6 and any unlisted value leave the screen. Statuses 1, 3, 4, 5
		// and 7 only show a toast and keep the screen open.
		switch (status) {
			case 0:
				handlePaySuccess();
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(this, "支付处理中", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				skip();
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
				skip();
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
				break;

			default:
				skip();
				Toast.makeText(this, "支付失败" + status, Toast.LENGTH_SHORT).show();
				break;
		}

	}
}
