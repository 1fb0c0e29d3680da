/*
 * Lets a user pay a bill to a shop reached by QR code. The screen loads the shop's payment
 * methods, coupon prices and activity offer, accepts an amount with at most two decimals, creates
 * a bill record on the server and passes its tn token to the chosen payment SDK. Every request
 * made here reports back through onResponse or onFailure, and onResponse tells replies apart by
 * runtime type or request code, so the order of its branches matters. The chosen method
 * (mPayBean), the coupon picked in OrderCouponActivity (coupon_id) and the created record
 * (mPaybillResp) are shared across these callbacks. Results from SDKs, activity results and
 * broadcasts all end in handlePaySuccess or noSuccess, which open the same detail screen and close
 * this one.
 */
package com.landatia.hbd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.google.gson.Gson;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.DigitalCouponResponse;
import com.landatia.hbd.model.FavourableResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.PayBillOrderDetail;
import com.landatia.hbd.model.PayBillRecord;
import com.landatia.hbd.model.QrcodeShopResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.paybill.PayBillWaitDetailActivity;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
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
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the HTTP listener for every biz object it creates and as the Alipay helper's result
 * handler, so one object receives all asynchronous results.
 */
public class PaybillPayActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		OnHttpListener, ZhifubaoPayCommon.IZhifubaoPayHandle {
	/**
	 * Request code for the login screen; a RESULT_OK reply with it runs submit again.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;

	public static final String EXTRAS_MESSAGE = "extras_message";
	public static final String EXTRAS_SELECT = "extras_select";
	/**
	 * Tags the payment-method request, but the reply is recognised in onResponse by its PayBean[]
	 * type, not by this tag.
	 */
	private static final int HTTP_TAG_GET_PAYMENT_LIST = 3;
	private ListView mListView;
	private ChoosePayMethodAdapter mAdapter;
	/**
	 * Backing list for the adapter; it is refilled from each server reply and filtered to type ids
	 * 2, 5, 6 and 7.
	 */
	private List<PayBean> mPayBeans = new ArrayList<PayBean>();
	private TextView mTvTitle;
	private EditText mEtPayAmount;
	private TextView mTvPayAmount;
	private SPreferenceConfig mDbCofnig;
	private PayBillBiz mPayBiz;
	private Button mBtnPay;
	/**
	 * Currently chosen method; null until a row is tapped or the method list arrives, and submit
	 * refuses to run while it is null.
	 */
	private PayBean mPayBean;
	private QrcodeShopResponse mPaybillShop;
	/**
	 * Tags the QR shop-info request; a 500 failure on it closes the screen.
	 */
	private static final int REQUEST_GET_SHOPINFO = 5;
	/**
	 * Set from the PayBillRecord reply; its order id and tn feed the SDKs and the detail screen,
	 * so the success and failure paths need it set.
	 */
	private PayBillRecord mPaybillResp;
	private String mYuan;
	private RelativeLayout rl_shopprofile_activity_privilege;
	private TextView activity_privilege_tx;
	private TextView shopAddress_tv;
	private ImageView shopLogo_iv;


	private String shopName;// --店铺名称
	private String shopLogo;// --图片
	private String shopAddress;// --地址
	private RelativeLayout rllayout_to_shop_detail;
	private int shop_id;
	private ShopBiz shopBiz;
	private TextView shopName_tv;
	private PayBean ourPayBean;
	private RelativeLayout rel_coupon;
	private TextView paybill_coupon_tx;
	private RelativeLayout favourable_time;
	private RelativeLayout favourable_hui;
	private RelativeLayout favourable_fu;
	private RelativeLayout favourable_xian;

	private TextView me_favourable_time_tv;
	private TextView me_favourable_hui_tv;
	private TextView me_favourable_fu_tv;
	private TextView me_favourable_xian_tv;
	private ImageView me_favourable_time_ic;
	private ImageView me_favourable_hui_ic;
	private ImageView me_favourable_fu_ic;
	private ImageView me_favourable_xian_ic;
	private PopupWindow popupWhindow;
	/**
	 * Set each time the activity popup is built; the popup-close case in onClick reads its views
	 * through these fields.
	 */
	private View inflate;
	private int height;
	/**
	 * Prevents a second activity popup while one is showing; the popup's dismiss listener resets
	 * it.
	 */
	private boolean isOpen = false;
	/**
	 * Request code for the coupon picker.
	 */
	private static final int ACTIVITY_INFO = 111;

	/**
	 * Null until a coupon is picked; it is passed unchanged to price requests, the bill record and
	 * the detail screen.
	 */
	private String coupon_id;
	private String payAmount;
	/**
	 * Read from the order detail; the value "1" treats the bill as paid as soon as the record is
	 * created, without any SDK.
	 */
	private String confirm_order;
	private PayBillOrderDetail mPayBillOrderDetail;
	private int id_shop;
	private String price;
	/**
	 * Coupon prices joined with "/", used as the fixed amount or in the hint.
	 */
	private String mMppend;
	private ShadowDismissPopupWindow sexPopWin;
	/**
	 * Serves coupons, activity info and the price request after a coupon pick.
	 */
	private ShopBiz mShopBiz;
	/**
	 * Replaced on each valid amount edit to request a fresh price.
	 */
	private ShopBiz mShopBiz111;
	private static final int HTTP_TAG_GET_PRICE = 333;
	private String amount_payable;
	private NoShopUrlBiz mNoShopUrlBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.paybill_pay);
	}

	@Override
	protected void findView() {
		rl_shopprofile_activity_privilege = (RelativeLayout) findViewById(R.id.rl_shopprofile_activity_privilege);
		activity_privilege_tx = (TextView) findViewById(R.id.activity_privilege_tx);
		rel_coupon = (RelativeLayout) findViewById(R.id.rel_coupon);
		rel_coupon.setOnClickListener(this);
		paybill_coupon_tx = (TextView) findViewById(R.id.paybill_coupon_tx);

		rllayout_to_shop_detail = (RelativeLayout) findViewById(R.id.rllayout_to_shop_detail);
		rllayout_to_shop_detail.setOnClickListener(this);
		shopName_tv = (TextView) findViewById(R.id.shopName_tv);
		shopAddress_tv = (TextView) findViewById(R.id.shopAddress_tv);
		shopLogo_iv = (ImageView) findViewById(R.id.shopLogo_iv);

		// Puts focus on the back button so the amount field does not take it on entry.
		findViewById(R.id.back_btn).requestFocus();
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mEtPayAmount = (EditText) findViewById(R.id.et_paybill_consume_amount);
		// The watcher keeps the amount to two decimals and requests a new price after each edit.
		mEtPayAmount.addTextChangedListener(mAmounthWatcher);
		mTvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
		mBtnPay = (Button) findViewById(R.id.btn_paybill_pay);

		// Pay taps reach onClick through SlowOnClickListener, built with a 2500 ms interval.
		mBtnPay.setOnClickListener(new SlowOnClickListener(this, 2500));
		findViewById(R.id.ib_shop_to_profile).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_paybill_payways);
		mListView.setOnItemClickListener(this);
		mAdapter = new ChoosePayMethodAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initialize() {
		// Extras must hold a QrcodeShopResponse under "data"; without it the screen closes at
		// once.
		Bundle bundle = getIntent().getExtras();
		mPaybillShop = (QrcodeShopResponse) bundle.getSerializable("data");

		if (mPaybillShop == null) {
			finish();
		} else {
			// id_shop is read on its own, apart from the shop object's id, and drives the shop
			// link, coupons and activity info.
			id_shop = bundle.getInt("id");
			shopName = bundle.getString("shopName");
			shopLogo = bundle.getString("shopLogo");
			shopAddress = bundle.getString("shopAddress");

			shopName_tv.setText(shopName);
			shopAddress_tv.setText(shopAddress);
			ImageLoader.getInstance().displayImage(
					"http://www.paybill-shop.example" + shopLogo, shopLogo_iv);

			shopBiz =new ShopBiz(this);
			shopBiz.setHttpListener(this);
			if (mPaybillShop != null) {
				// The activity check is skipped when the shop id is 0.
				if (mPaybillShop.getShop_id() != 0) {
					shopBiz.getCheckShopActivify(String.valueOf(mPaybillShop
							.getShop_id()));
				}
			}


			if (!TextUtils.isEmpty(mPaybillShop.getShop_name())) {
				mTvTitle.setText(mPaybillShop.getShop_name());
			}
			mYuan = getResources().getString(R.string.yuan);
			mDbCofnig = new SPreferenceConfig(this);
			mPayBiz = new PayBillBiz(this);
			// The shop URL is set before any mPayBiz request and set again when the QR shop info
			// arrives.
			mPayBiz.setShopUrl(mPaybillShop.getShop_url());
			mPayBiz.setHttpListener(this);
			// Binds the still-empty list so the ListView has an adapter before the method list
			// arrives.
			mAdapter.update(mPayBeans);

			mNoShopUrlBiz = new NoShopUrlBiz(this);
			mNoShopUrlBiz.setHttpListener(this);
			mNoShopUrlBiz.addRequestCode(HTTP_TAG_GET_PAYMENT_LIST);
			mNoShopUrlBiz.getPayList(String.valueOf(mPaybillShop.getShop_id()),
					0);
			// Only entries coming from a QR scan fetch shop info again; the reply replaces
			// mPaybillShop.
			if (bundle.containsKey("is_qcode_topaybill")) {
				mPayBiz.addRequestCode(REQUEST_GET_SHOPINFO);
				mPayBiz.getQcodeShopInfo(mPaybillShop.getShop_id());
			}
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);
			mShopBiz.getElectronCouponByShop(id_shop);//优惠券

			// The amount stays locked until a PayBillOrderDetail reply either fills it or enables
			// it.
			mEtPayAmount.setEnabled(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// submit disables the button, so returning to this screen makes paying possible again.
		mBtnPay.setEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPayBean = (PayBean) parent.getItemAtPosition(position);
		// Picking a method does not request a new price; the total shown changes on the next
		// amount edit or coupon pick.
		mAdapter.updateSeType(mPayBean.getType_id());
		// A failure to hide the keyboard is ignored and only leaves it open.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtPayAmount.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the shop profile for the QR shop and closes this screen.
		case R.id.ib_shop_to_profile:
			if (mPaybillShop != null) {
				ShopResponse shopRes = new ShopResponse();
				shopRes.setId(mPaybillShop.getShop_id());
				Bundle bundlePro = new Bundle();
				bundlePro.putSerializable("data", shopRes);
				startIntent(ShopProfileActivity.class, bundlePro);
				finish();
			}
			break;
		case R.id.btn_paybill_pay:
			submit();
			break;
		// Opens the profile for id_shop with CLEAR_TOP and NEW_TASK, and does not finish this
		// screen.
		case R.id.rllayout_to_shop_detail:
			ShopResponse bean = new ShopResponse();
			bean.setId(id_shop);
			Intent i = new Intent(this, ShopProfileActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("data", bean);
			i.putExtras(bundle1);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		// This id belongs to the popup's close icon, so popupWhindow is already set when it is
		// clicked.
		case R.id.me_favourable_close_ic:
			popupWhindow.dismiss();
			break;
		// Activity info is requested on every tap, while the popup is built only when none is
		// showing; the FavourableResponse reply fills its text views.
		case R.id.rl_shopprofile_activity_privilege:

			//活动信息
			mShopBiz.getShopActivityInfo(id_shop);
			if (isOpen == false) {
				isOpen = true;
				inflate = LayoutInflater.from(this).inflate(
						R.layout.favourable_activity_detail, null);
				favourable_time = (RelativeLayout) inflate
						.findViewById(R.id.favourable_time);

				me_favourable_time_tv = (TextView) inflate
						.findViewById(R.id.me_favourable_time_tv);
				me_favourable_time_ic = (ImageView) inflate
						.findViewById(R.id.me_favourable_time_ic);
				me_favourable_hui_ic = (ImageView) inflate
						.findViewById(R.id.me_favourable_hui_ic);
				me_favourable_fu_ic = (ImageView) inflate
						.findViewById(R.id.me_favourable_fu_ic);
				me_favourable_xian_ic = (ImageView) inflate
						.findViewById(R.id.me_favourable_xian_ic);

				favourable_hui = (RelativeLayout) inflate
						.findViewById(R.id.favourable_hui);

				me_favourable_hui_tv = (TextView) inflate
						.findViewById(R.id.me_favourable_hui_tv);

				favourable_fu = (RelativeLayout) inflate
						.findViewById(R.id.favourable_fu);
				me_favourable_fu_tv = (TextView) inflate
						.findViewById(R.id.me_favourable_fu_tv);

				favourable_xian = (RelativeLayout) inflate
						.findViewById(R.id.favourable_xian);
				me_favourable_xian_tv = (TextView) inflate
						.findViewById(R.id.me_favourable_xian_tv);

				inflate.findViewById(R.id.me_favourable_close_ic)
						.setOnClickListener(this);
				// The popup fills the screen and is anchored to the root view rrr.
				popupWhindow = DialogUtils.getPopupWhindow(this, inflate,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popupWhindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								isOpen = false;
							}
						});
				popupWhindow.showAtLocation(
						(RelativeLayout) findViewById(R.id.rrr), Gravity.FILL,
						0, 0);
			}
			break;
		// The coupon picker needs a positive amount; the watcher's pattern means Double.valueOf
		// only sees strings such as "5." or "0.5", and "0.00" is rejected as zero.
		case R.id.rel_coupon:
			if (TextUtils.isEmpty(mEtPayAmount.getText().toString())) {
				ToastUtil.show(this, R.string.please_enter_pay_amount);
			} else if (".".equals(mEtPayAmount.getText().toString()) || Double.valueOf(mEtPayAmount.getText().toString()) == 0) {
				ToastUtil.show(this, R.string.please_enter_pay_amount);
			} else {
				// Sends the amount at two decimals, type "4" and the shop id; the picker returns
				// coupon_id and price with RESULT_OK.
				Intent intent = new Intent(this, OrderCouponActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price",
						MoneyUtil.convertTwoDecimal(mEtPayAmount
								.getText().toString()));
				bundle.putString("type", "4");
				bundle.putString("shop_id",
						String.valueOf(mPaybillShop.getShop_id()));
				intent.putExtras(bundle);
				startActivityForResult(intent, ACTIVITY_INFO);
			}

			break;
		}
	}




	/**
	 * Checks run in order (method, non-empty amount, non-zero amount, login), and the first one
	 * that fails shows its toast and stops.
	 */
	private void submit() {
		if (mPayBean == null) {
			ToastUtil.show(this, R.string.paybill_sel_pay_way);
		} else if (TextUtils.isEmpty(mEtPayAmount.getText().toString())) {
			ToastUtil.show(this, R.string.please_enter_pay_amount);
		} else if (".".equals(mEtPayAmount.getText().toString()) || Double.valueOf(mEtPayAmount.getText().toString()) == 0) {
			ToastUtil.show(this, R.string.please_enter_pay_amount);
		}else if (TextUtils.isEmpty(mDbCofnig.getUserId())||TextUtils.isEmpty(mDbCofnig.getToken())) {
			ToastUtil.show(this, R.string.please_login);
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
		} else {
			// 6: WeChat pay
			if (mPayBean.getType_id() == 6) {
				IWXAPI api = WXAPIFactory.createWXAPI(this,"YOUR_WEIXIN_APP_ID");
				// minimum WeChat SDK version that supports payment
				if(api.getWXAppSupportAPI() < 570425345){
					ToastUtil.show(this, R.string.install_weixin_can_pay);
					return;
				}
			}
			// The button stays disabled until onStart, onFailure or the last branch of onResponse
			// enables it again.
			mBtnPay.setEnabled(false);
			payAmount = MoneyUtil.convertTwoDecimal(mEtPayAmount
					.getText().toString());
			setIsDialogProgress(true);
			// The PayBillRecord reply starts the chosen SDK in onResponse.
			mPayBiz.createPayBillRecord(mPaybillShop.getShop_id(), payAmount,
					mPayBean.getType_id(), coupon_id);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a coupon pick, the label shows the coupon value and, if a method with a non-zero
		// id is chosen, the discounted price is requested under HTTP_TAG_GET_PRICE.
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_INFO) {
			coupon_id = data.getStringExtra("coupon_id");
			paybill_coupon_tx.setText("已抵用" + data.getStringExtra("price")
					+ "元");
			if (mPayBean != null) {
				if (mPayBean.getType_id() != 0) {
					mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
					mShopBiz.getActivityPrice(MoneyUtil
							.convertTwoDecimal(mEtPayAmount
									.getText().toString()), coupon_id,
							String.valueOf(mPaybillShop.getShop_id()), "4",
							String.valueOf(mPayBean.getType_id()), null);
				}
			}
		} else {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
			submit();
		}
		// Any other result with data is read as an SDK outcome under "pay_result"; "success" and
		// "fail" compare without case, "cancel" exactly, and any other value only shows an empty
		// toast.
		if (data != null) {
			String message = "";
			String str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				message="支付成功！";
				handlePaySuccess();
			} else if ("fail".equalsIgnoreCase(str)) {
				message="支付失败！";
				noSuccess();
			} else if ("cancel".equals(str)) {
				message="您取消了支付";
				noSuccess();
			}
			ToastUtil.show(this,message);
		}
	}
	}

	/**
	 * FavourableResponse and the price tag are tested before String, and only the final else
	 * branch enables the pay button again.
	 */
	@Override
	public void onResponse(Object response, int requestCode) {
		setIsDialogProgress(false);
		if (response instanceof FavourableResponse) {// 活动优惠
			FavourableResponse favourableResponse = (FavourableResponse) response;
			if (favourableResponse != null) {
				String start_time = favourableResponse.getStart_time();
				String end_time = favourableResponse.getEnd_time();
				me_favourable_time_tv.setText("活动时间:" + start_time + "至"
						+ end_time);
				me_favourable_hui_tv.setText("优惠活动:"
						+ favourableResponse.getPoor_price());
				me_favourable_fu_tv.setText("参加活动支付方式:"
						+ favourableResponse.getPay_method());
				me_favourable_xian_tv.setText("参加次数:"
						+ favourableResponse.getUse_number());
				
				me_favourable_time_ic.setVisibility(View.VISIBLE);
				me_favourable_hui_ic.setVisibility(View.VISIBLE);
				me_favourable_fu_ic.setVisibility(View.VISIBLE);
				me_favourable_xian_ic.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == HTTP_TAG_GET_PRICE) {
			ActivityPrice price = (ActivityPrice) response;
			if (price != null) {
				mTvPayAmount.setText(MoneyUtil.convertTwoDecimal(price
						.getCoupon_price()) + mYuan);
				// State "1" shows amount_payable at two decimals; any other state passes it
				// unrounded through format_money.
				if (price.getCoupon_state().equals("1")) {
					amount_payable = price.getAmount_payable();
					mTvPayAmount
							.setText(MoneyUtil
									.convertTwoDecimal(amount_payable) + mYuan);
				} else {
					mTvPayAmount.setText(String.format(
							getString(R.string.format_money),
							price.getAmount_payable()));
				}
			}

		} else if (response instanceof String) {// 活动信息
			// Any String reply is treated as activity info and shows the tappable banner.
			String activity_info2 = (String) response;
			if (activity_info2 != null) {
				rl_shopprofile_activity_privilege.setVisibility(View.VISIBLE);
				rl_shopprofile_activity_privilege.setOnClickListener(this);
				activity_privilege_tx.setText(activity_info2);
			}
		} else if (response instanceof PayBillOrderDetail) {
			PayBillOrderDetail detailResponse = (PayBillOrderDetail) response;
			mPayBillOrderDetail = detailResponse;
			if (mPayBillOrderDetail != null) {
				confirm_order = mPayBillOrderDetail.getConfirm_order();
				StringBuilder stringBuilder = new StringBuilder();
				if (!Utils.isCollectionEmpty(mPayBillOrderDetail
						.getElectron_list())) {
					List<DigitalCouponResponse> electron_list = mPayBillOrderDetail
							.getElectron_list();
					for (int i = 0; i < electron_list.size(); i++) {
						price = electron_list.get(i).getPrice();
						if (i != electron_list.size() - 1) {
							stringBuilder.append(String.valueOf(price) + "/");
						} else {
							stringBuilder.append(price);
						}
					}
					mMppend = stringBuilder.toString();

					if (electron_list.size() == 1) {
						mEtPayAmount
								.setInputType(InputType.TYPE_CLASS_TEXT);
						// setText runs the amount watcher, so a price that does not match the
						// two-decimal pattern is replaced by the previous text.
						mEtPayAmount.setText(mMppend);
						// The field keeps the disabled state set in initialize, so the fixed price
						// cannot be edited.
						mEtPayAmount.setFocusableInTouchMode(false);
					} else {
						mEtPayAmount.setHint("请填写" + mMppend + "金额");
						mEtPayAmount.setEnabled(true);
					}
				} else {
					mEtPayAmount.setEnabled(true);
				}
			}
		} else {
			mBtnPay.setEnabled(true);
			if (response instanceof QrcodeShopResponse) {
				QrcodeShopResponse qrcodeResponse = (QrcodeShopResponse) response;
				mPaybillShop = qrcodeResponse;
				mPayBiz.setShopUrl(mPaybillShop.getShop_url());
				if (!TextUtils.isEmpty(mPaybillShop.getShop_name())) {
					mTvTitle.setText(mPaybillShop.getShop_name());
				}
			} else if (response instanceof PayBean[]) {
				PayBean[] beans = (PayBean[]) response;
				mPayBeans.clear();
				if (!Utils.isArrayEmpty(beans)) {
					mPayBeans.addAll(Arrays.asList(beans));
					// keep only UnionPay (2), Alipay (5), WeChat (6) and Baidu wallet (7)
					for (int i = mPayBeans.size() - 1; i >= 0; i--) {
						PayBean payBeanT = mPayBeans.get(i);
						if (payBeanT.getType_id() != 2
								&& payBeanT.getType_id() != 5
								&& payBeanT.getType_id() != 6
								&& payBeanT.getType_id() != 7) {
							mPayBeans.remove(payBeanT);
						}
					}

				}
				else {
					ToastUtil.show(this, R.string.no_pay_method_tip);
				}
				mAdapter.update(mPayBeans);

				// Walks backwards and keeps overwriting, so the first entry with a non-zero id
				// ends up chosen; for ids [5, 6], 5 is chosen.
				for (int i = mPayBeans.size() - 1; i >= 0; i--) {
					ourPayBean = mPayBeans.get(i);
					if (ourPayBean != null) {
						if (ourPayBean.getType_id() != 0) {
							mAdapter.updateSeType(ourPayBean.getType_id());
							mPayBean = ourPayBean;
						}
					}
				}

			} else if (response instanceof PayBillRecord) {
				PayBillRecord recordResponse = (PayBillRecord) response;
				mPaybillResp = recordResponse;
				Bundle bundle = new Bundle();
				bundle.putInt("source", 3);
				bundle.putString("data", mPaybillResp.getOrder_id());
				// Broadcast 705 goes out before any payment starts.
				sendBroadcast(705);
				if (mPayBean != null) {
					// When confirm_order is "1", the bill counts as paid with no SDK call.
					if (confirm_order != null && confirm_order.equals("1")) {
						handlePaySuccess();
					} else {
						switch (mPayBean.getType_id()) {
						case 2: // UnionPay
							UPPayAssistEx.startPayByJAR(this,
									PayActivity.class, null, null,
									mPaybillResp.getTn(), "00");
							break;
						case 5: // Alipay
							ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(
									this);
							zPutil.setZhifubaoPayHandle(this);
							zPutil.pay(mPaybillResp.getTn());
							break;
						case 6: // WeChat pay
							// For WeChat the tn holds a JSON PayReq that Gson parses.
							String wxPayStr = mPaybillResp.getTn();
							PayReq payReq = new Gson().fromJson(wxPayStr,
									PayReq.class);
							IWXAPI api = WXAPIFactory.createWXAPI(this,
									"YOUR_WEIXIN_APP_ID");
							boolean payres = api.sendReq(payReq);
							Log.i("hbd.test", "payRes: " + payres);
							break;
						case 7: // Baidu wallet
							String bdwallet = mPaybillResp.getTn();
							// An empty wallet token only shows a toast; no payment starts.
							if (TextUtils.isEmpty(bdwallet)) {
								ToastUtil
										.show(this,
												R.string.faild_get_zhifubao_orderInfo);
								break;
							} else {
								Map<String, String> map = new HashMap<String, String>();
								// The wallet reports back through handlepayResult; the map passes
								// no extra parameters.
								BaiduPay.getInstance().doPay(this,
										bdwallet, new PayCallBack() {
											@Override
											public void onPayResult(
													int stateCode,
													String payDesc) {
												handlepayResult(stateCode,
														payDesc);
											}

											@Override
											public boolean isHideLoadingDialog() {
												return true;
											}
										}, map);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Every failure clears the progress dialog, enables paying again and shows the message; only a
	 * 500 on the QR shop-info request closes the screen.
	 */
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		setIsDialogProgress(false);
		mBtnPay.setEnabled(true);
		ToastUtil.show(this, msg);
		if (requestCode == REQUEST_GET_SHOPINFO
				&& responseCode == 500) {
			finish();
		}
	}

	/**
	 * Called by the Alipay helper with the outcome of its payment.
	 */
	@Override
	public void handlePayResult(boolean resultState) {
		if (resultState) {
			handlePaySuccess();
		} else {
			noSuccess();
		}
	}

	/**
	 * Opens PayBillWaitDetailActivity with the order id, coupon, two-decimal amount, shop id and
	 * confirm flag, then closes; mPaybillResp must already be set.
	 */
	private void handlePaySuccess() {
		Bundle bundle = new Bundle();
		bundle.putString("data", mPaybillResp.getOrder_id());
		bundle.putString("coupon_id", coupon_id);
		bundle.putString("price", MoneyUtil
				.convertTwoDecimal(mEtPayAmount.getText().toString()));
		bundle.putString("shop_id", String.valueOf(mPaybillShop.getShop_id()));
		bundle.putString("confirm_order", confirm_order);
		startIntent(PayBillWaitDetailActivity.class, bundle);
		finish();
	}

	/**
	 * Sends the same extras as handlePaySuccess, so no flag in them tells the two outcomes apart.
	 */
	private void noSuccess() {
		Bundle bundle = new Bundle();
		bundle.putString("data", mPaybillResp.getOrder_id());
		bundle.putString("coupon_id", coupon_id);
		bundle.putString("price", MoneyUtil
				.convertTwoDecimal(mEtPayAmount.getText().toString()));
		bundle.putString("shop_id", String.valueOf(mPaybillShop.getShop_id()));
		bundle.putString("confirm_order", confirm_order);
		startIntent(PayBillWaitDetailActivity.class, bundle);
		finish();
	}

	@Override
	protected void onReceiveBroadcast(int intent) {
		super.onReceiveBroadcast(intent);
		// Broadcast 708 ends the payment as success and 709 as failure.
		switch (intent) {
		case 708: // payment succeeded
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
			break;
		case 709: // payment failed
			final Handler handler = new Handler();
			// noSuccess runs 100 ms later, after the failure toast is shown.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					noSuccess();
				}
			}, 100);
			ToastUtil.show(this, "支付失败");
			break;
		}
	}

	/**
	 * State 0 means success and 2 and 6 mean cancel and failure, and these close the screen; 1, 3,
	 * 4, 5 and 7 only show a toast and leave it open; any other code counts as failure.
	 */
	private void handlepayResult(int stateCode, String payDesc) {
		LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());

		switch (stateCode) {
		case 0:
			// 支付成功
			handlePaySuccess();
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			break;
		case 6:
			noSuccess();
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			// 支付失败
			break;
		case 2:
			noSuccess();
			Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
			// 支付取消
			break;
		case 3:
			Toast.makeText(this, "不支持该种支付方式", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "支付处理中", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(this, "无效的登陆状态", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
			break;
		default:
			noSuccess();
			Toast.makeText(this, "支付失败" + stateCode, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 10.3 * 2 + 0.5 = 21.1, which
	 * truncates to 21.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Text before the latest edit, put back when the new text fails the pattern.
	 */
	String beforeStr = "";

	/**
	 * Matches digits with an optional point and up to two decimals: "", "12", "12.", ".", and
	 * "12.34" match; "12.345" and "1.2.3" do not, so "." needs its own checks.
	 */
	Pattern p = Pattern.compile("\\d*([.]\\d{0,2})?");
	/**
	 * 小数点后两位
	 */
	private TextWatcher mAmounthWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			beforeStr = s + "";
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s != null) {
				Matcher m = p.matcher(s.toString());
				if (!m.matches()) {

					// setText runs this watcher again; the restored text matches, and the cursor
					// is moved to the end.
					mEtPayAmount.setText(beforeStr);
					mEtPayAmount.setSelection(mEtPayAmount.getText()
							.toString().length());

				}
			}
			// With a method chosen, the previous mShopBiz111 loses its listener so its late price
			// reply is ignored, and a new request is sent for the current amount.
			if (!mEtPayAmount.getText().toString().equals("") && !".".equals(mEtPayAmount.getText().toString())) {
		if (mPayBean != null) {
					if (mShopBiz111!=null) {
						mShopBiz111.setHttpListener(null);
						mShopBiz111=null;
					}
					mShopBiz111 = new ShopBiz(PaybillPayActivity.this);
					mShopBiz111.setHttpListener(PaybillPayActivity.this);
					mShopBiz111.addRequestCode(HTTP_TAG_GET_PRICE);
					mShopBiz111.getActivityPrice(MoneyUtil
							.convertTwoDecimal(mEtPayAmount
									.getText().toString()), coupon_id,
							mPaybillShop.getShop_id() + "", "4", mPayBean
									.getType_id() + "", null);
				
					}
						// The plain amount is shown at once and is replaced when the price reply
						// arrives.
						mTvPayAmount.setText(String.format(
								getString(R.string.format_money),
								MoneyUtil
										.convertTwoDecimal(mEtPayAmount
												.getText().toString())));
				} else {
					// An empty field or a lone point shows a zero amount.
					mTvPayAmount.setText("\uffe50.00");
				}

		}
	};	

}
