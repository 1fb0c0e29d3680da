/*
 * Shows one shop's restaurant cart for review, lets the user set remarks, invoice, delivery
 * address and payment type, and submits the order. initialize reads the commodity from the
 * intent's "data" extra and loads the chosen items and any saved CaterExInfo from the
 * ProductSelectCommon singleton, then restores the button texts. Buttons open child screens with
 * startActivityForResult, and onActivityResult writes their results back into the fields. Every
 * network reply arrives in onResponse, which tells replies apart by their runtime type.
 * actionFinish saves the current choices through saveCaterExInfo, so they are restored the next
 * time this screen opens.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatia.hbd.adapter.GenerateOrderAdapter;
import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.modul.takeout.activity.TakeoutDetailActivity;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RestaurantGenerateActivity extends BaseActivity implements
		View.OnClickListener, OnGenerateOrderListener, OnHttpListener {

	/**
	 * These request codes tell onActivityResult which child screen returned, so each must stay
	 * distinct.
	 */
	private static final int REQUEST_CODE_CLAIM = 1;
	private static final int REQUEST_CODE_INVOICES = 2;
	private static final int REQUEST_CODE_CHOOSE_ADDRESS = 3;
	private static final int REQUEST_CODE_LOGIN = 4;

	private GenerateOrderAdapter mAdapter;
	private ListView mListView;
	private Button mClaimBtn;
	private Button mInvoicesBtn;
	private Button mAddressBtn;
	private Button mSubmitBtn;
	private Button mPayBtn;

	private CommodityResponse mySelfCommodityBean;
	private AddressBiz mAddressBiz;
	private ShopBiz mShopBiz;
	private NoShopUrlBiz mNoShopUrlBiz;

	private SPreferenceConfig mDbConfig;

	/**
	 * Holds the sum of price times buy count over the selected items. getTotal recomputes it and
	 * isNormal compares it with the shop's start price.
	 */
	private float totalPrice = 0f;
	/**
	 * Holds the preset remark tags picked in the remarks screen. When saved info is restored, the
	 * set is rebuilt from a comma-joined string.
	 */
	private HashSet<String> mClaimSelectSet = new HashSet<String>();
	/**
	 * Set when a typed remark or any tag exists. submit sends the remark text only while this is
	 * true, and sends null otherwise.
	 */
	private boolean isInput = false;
	private AddressResponse mAddressResponse;
	private List<CommodityResponse> mDataSource;
	private CaterExInfo mCaterExtraInfo;
	private String mInvoicesInfo;
	/**
	 * Holds the invoice type code. It is parsed from saved info, falls back to 2 when the invoice
	 * screen returns without one, and is reset to 0 by clearCaterExInfo.
	 */
	private int mInvoicesType;
	private String mEntryClaim;

	/**
	 * Holds the payment types from the latest pay-list reply and backs the payment popup list.
	 */
	private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
	private PayBean mPayBean;
	private PayChooseAdapter mPayChooseAdapter;
	/**
	 * Built on the first showPayments call and reused after that.
	 */
	private PopupWindow mPaymentPop;

	private TextView mTvClear;

	private TextView tvTotalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState, String title) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.restaurant_generate);
	}

	@Override
	protected void findView() {
		mPayBtn = (Button) findViewById(R.id.payment_list_btn);
		mPayBtn.setOnClickListener(this);
		mTvClear = (TextView) findViewById(R.id.tvRestaurantClear);
		mTvClear.setOnClickListener(this);
		mClaimBtn = (Button) findViewById(R.id.claim_btn);
		mClaimBtn.setOnClickListener(this);
		mInvoicesBtn = (Button) findViewById(R.id.invoices_btn);
		mInvoicesBtn.setOnClickListener(this);
		mAddressBtn = (Button) findViewById(R.id.mAddressBtn);
		mAddressBtn.setOnClickListener(this);
		findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);
		mListView = (ListViewEx) findViewById(R.id.listView);
		mAdapter = new GenerateOrderAdapter(this);
		mAdapter.setType(1);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(this);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		mDbConfig = new SPreferenceConfig(this);
	}
	
	
	/**
	 * The back key saves the choices and leaves with RESULT_OK. True is returned for every key
	 * code, so no key event reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		 case KeyEvent.KEYCODE_BACK:
			 saveCaterExInfo();
			 actionFinish();
			break;
		 
		}
		return true;
	}

	public void onBack(View view) {
		actionFinish();
	}

	/**
	 * Saves the choices before finishing so the next visit restores them, and hands RESULT_OK to
	 * the caller.
	 */
	private void actionFinish() {
		saveCaterExInfo();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void initialize() {
		// Without a "data" extra there is no commodity, so the screen closes with a plain finish()
		// and skips saveCaterExInfo, which needs mySelfCommodityBean.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {
			mySelfCommodityBean = (CommodityResponse) bundle
					.getSerializable("data");
			mDataSource = ProductSelectCommon.getInstance(this)
					.getCommodityList(mySelfCommodityBean);
			mCaterExtraInfo = ProductSelectCommon.getInstance(this)
					.getCaterExtraInfo(mySelfCommodityBean);

			// An empty cart leaves at once and saves whatever extra info is currently held.
			if (Utils.isCollectionEmpty(mDataSource)) {
				actionFinish();
			} else {
				mAdapter.update(mDataSource);
				mAddressBiz = new AddressBiz(this);
				mAddressBiz.setHttpListener(this);
				mPayChooseAdapter = new PayChooseAdapter(this);
				getTotal();
				if (mCaterExtraInfo != null) {
					mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
					// Integer.valueOf throws on a non-numeric value. saveCaterExInfo stores
					// String.valueOf of an int, so values it wrote parse back.
					mInvoicesType = Integer.valueOf(mCaterExtraInfo
							.getInvoicesType());
					mInvoicesBtn.setText(mInvoicesInfo);
					mEntryClaim = mCaterExtraInfo.getMessageSelf();
					// The address is restored only when an id was saved, because saveCaterExInfo
					// writes an empty id when no address was chosen.
					if (!TextUtils.isEmpty(mCaterExtraInfo.getAddressId())) {
						mAddressResponse = new AddressResponse(mCaterExtraInfo
								.getAddressId(), mCaterExtraInfo
								.getAddressName());
						mAddressBtn.setText(mCaterExtraInfo.getAddressName());
					}
					// From this point mPayBean can be non-null even though no type id has been set
					// on it.
					if (mPayBean == null) {
						mPayBean = new PayBean();
					}
					// Both an empty string and the literal text "null" count as no saved payment
					// type. Only other values are parsed as an int id.
					if (!TextUtils.isEmpty(mCaterExtraInfo.getPayTypeId())
							&& !"null".equals(mCaterExtraInfo.getPayTypeId())) {
						mPayBean.setType_id(Integer.valueOf(mCaterExtraInfo
								.getPayTypeId()));
						if (!TextUtils.isEmpty(mCaterExtraInfo
								.getPayTypeName())
								&& !"null".equals(mCaterExtraInfo
										.getPayTypeName())) {
							mPayBean.setType_name(mCaterExtraInfo
									.getPayTypeName());
							mPayBtn.setText(mCaterExtraInfo.getPayTypeName());
						}
					}

					// Splits the saved tags on commas, so "a,b" gives {"a","b"}. An empty string
					// gives a set holding one empty string, which counts as non-empty below but is
					// skipped by convertString.
					mClaimSelectSet = new HashSet<String>(Arrays
							.asList(mCaterExtraInfo.getMessageSelect().split(
									",")));
					if (!TextUtils.isEmpty(mEntryClaim)
							|| !Utils.isCollectionEmpty(mClaimSelectSet)) {
						isInput = true;
					}
					convertString(); // 转换为 String 类型
				}
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);
				mNoShopUrlBiz = new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
				// Hands mShopBiz the shop url before any order request is sent through it.
				mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());

				// The default address is fetched only when isPos_state is true. The reply lands in
				// the AddressResponse branch of onResponse.
				if (mySelfCommodityBean.isPos_state()) {
					mAddressBiz.getDefaultAddress();
				}
			}
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btnSave:
			// isNormal(true) shows a toast and blocks submit when the total is below the shop's
			// start price.
			if (isNormal(true)) {
				submit();
			}
			break;
		case R.id.claim_btn:
			bundle = new Bundle();
			bundle.putString("extras_message", mEntryClaim);
			bundle.putSerializable("extras_select", mClaimSelectSet);
			intent = new Intent(this, GenerateRemarksActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_CLAIM);
			break;
		case R.id.invoices_btn:
			bundle = new Bundle();
			bundle.putString("extras_message", mInvoicesInfo);
			bundle.putInt("extras_selected", mInvoicesType);
			intent = new Intent(this, GenerateInvoicesActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_INVOICES);
			break;
		case R.id.btnContinueBrowse:
			// 继续浏览
			actionFinish();
			break;
		case R.id.tvRestaurantClear:
			clearDialog();
			break;
		case R.id.mAddressBtn:
			Intent data = new Intent(this, ChooseAddressActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("data", mAddressResponse);
			data.putExtras(mBundle);
			startActivityForResult(data, REQUEST_CODE_CHOOSE_ADDRESS);
			break;
		case R.id.payment_list_btn:
			// This only requests the list. The popup opens when the PayBean[] reply arrives in
			// onResponse, and stays closed if that array is empty.
			mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 1);
			break;
		}
	}

	/**
	 * Closes the popup first, then stores the tapped bean, shows its name and marks it selected by
	 * name.
	 */
	AdapterView.OnItemClickListener mPayChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PayBean mBean = (PayBean) parent.getItemAtPosition(position);
			clearPayPop();
			if (mBean != null) {
				mPayBean = mBean;
				mPayBtn.setText(mBean.getType_name());
				mPayChooseAdapter.setSelect(mBean.getType_name());
			}
		}
	};

	private void clearPayPop() {
		if (mPaymentPop != null && mPaymentPop.isShowing()) {
			mPaymentPop.dismiss();
		}
	}

	/**
	 * Joins the typed remark and each non-empty tag with commas, then drops the trailing comma.
	 * For example, remark "x" and tags {"a"} give "x,a". Tag order follows the HashSet's iteration
	 * order.
	 */
	private void convertString() {
		StringBuffer buff = new StringBuffer();
		if (!TextUtils.isEmpty(mEntryClaim)) {
			buff.append(mEntryClaim).append(",");
		}
		for (String str : mClaimSelectSet) {
			if (!TextUtils.isEmpty(str))
				buff.append(str).append(",");
		}
		String message = "";
		if (buff.length() != 0)
			message = buff.substring(0, buff.length() - 1);
		mClaimBtn.setText(message);
	}

	private void showPayments() {
		if (mPaymentPop == null) {
			View mPopView = LayoutInflater.from(this).inflate(
					R.layout.to_shop_order_pop, null);
			ListView listView = (ListView) mPopView
					.findViewById(R.id.listView);
			listView.setAdapter(mPayChooseAdapter);
			listView.setOnItemClickListener(mPayChooseListener);
			mPaymentPop = new ShadowDismissPopupWindow(this, mPopView);
		}
		// The adapter is refreshed on every call so the newest list shows, and the current choice
		// is matched by type name.
		mPayChooseAdapter.update(mPayDataSource);
		if (mPayBean != null) {
			mPayChooseAdapter.setSelect(mPayBean.getType_name());
		}
		mPaymentPop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Checks run in this order: items, then address, then payment type. Each failing check shows a
	 * toast and returns before the button is disabled. The remark sent is the text on the claim
	 * button, which is the string built by convertString.
	 */
	private void submit() {
		if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(
				mySelfCommodityBean))) {
			ToastUtil.show(this, R.string.hint_not_selected_food);
			return;
		}
		if (mAddressResponse == null
				|| TextUtils.isEmpty(mAddressResponse.getId())) {
			ToastUtil.show(this, R.string.faild_empty_address);
			return;
		}

		String message = null;
		if (isInput) {
			message = mClaimBtn.getText().toString().trim();
		}
		if (mPayBean == null || mPayBean.getType_id() == 0) {
			ToastUtil.show(this, R.string.hint_please_chhose_pay);
			return;
		}

		// The button stays disabled until onResponse or onFailure turns it back on, or until login
		// returns without success.
		mSubmitBtn.setEnabled(false); // 生成订单期间置灰
		if (!TextUtils.isEmpty(mDbConfig.getUserId())
				&& !TextUtils.isEmpty(mDbConfig.getToken())) {
			// The total goes through MoneyUtil.convertTwoDecimal as a string and is parsed back to
			// a float before sending.
			float totalMoneyD = Float.valueOf(MoneyUtil
					.convertTwoDecimal(String.valueOf(totalPrice)));
			mShopBiz.addRestauranOrder(mInvoicesType, mInvoicesInfo, mAddressResponse
					.getId(), mySelfCommodityBean.getShop_id(),
					totalMoneyD, mAdapter.getDataSource(),
					message, mPayBean.getType_id(), 0,null,null);
		} else {
			ToastUtil.show(this, com.landatia.hbd.R.string.please_login);
			// When login returns RESULT_OK, onActivityResult calls submit again.
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
		}
	}

	/**
	 * Resets the total, then adds price times buy number for each entry in the buy-number map. For
	 * example, two of 12.5 and one of 8 give 33. An exception stops the loop and keeps the partial
	 * sum. The finally block always updates the label and reruns the start-price check silently.
	 */
	private void getTotal() {
		try {
			totalPrice = 0f;
			if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this)
					.getBuyNum(mySelfCommodityBean))) {
				totalPrice = 0f;
				return;
			}

			Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(
					this).getBuyNum(mySelfCommodityBean);

			for (Iterator<Map.Entry<String, CommodityResponse>> it = map
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, CommodityResponse> entry = it.next();
				totalPrice += entry.getValue().getPrice()
						* entry.getValue().getBuyNumber();
			}
		} catch (Exception e) {
			// 出错时仍显示已累计的合计
		} finally {
			tvTotalPrice.setText(String.format(getString(R.string.format_money),
					MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
			isNormal(false);
		}
	}

	/**
	 * Fails only when the total is strictly below the start price. A total of 19.9 against 20
	 * fails, and a total of exactly 20 passes.
	 */
	private boolean isNormal(boolean isShowing) {
		boolean isNormal = true;
		if (totalPrice < mySelfCommodityBean.getStart_price()) {
			if (isShowing) {
				ToastUtil.show(this, R.string.hint_not_selected_enough);
			}
			isNormal = false;
		}
		return isNormal;
	}

	/**
	 * This adapter callback removes the row when its buy number drops to 0 and otherwise replaces
	 * the row. A null resp is stored at the position as-is. The total and list are then refreshed,
	 * and the screen leaves once no rows remain.
	 */
	@Override
	public void process(final int position, CommodityResponse resp) {
		if (resp != null && resp.getBuyNumber() == 0) {
			mDataSource.remove(position);
		} else {
			mDataSource.set(position, resp);
		}
		getTotal();
		mAdapter.update(mDataSource);
		if (Utils.isCollectionEmpty(mDataSource)) {
			actionFinish();
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// The button is re-enabled for every reply type, including address and pay-list replies.
		mSubmitBtn.setEnabled(true);
		if (response instanceof GenerateOrderResponse) {
			final GenerateOrderResponse mResponse = (GenerateOrderResponse) response;
			// On success, the stored selection for this shop is cleared and the order detail
			// screen opens with the order id under "data". This screen then finishes without
			// saving extra info.
			if (mResponse.isResult()) {
				// 生成订单
				ProductSelectCommon.getInstance(this).clearUserSelect(
						mySelfCommodityBean.getShop_id(), 1, 0);
				Bundle bundle = new Bundle();
				bundle.putInt("source", 3);
				bundle.putString("data", mResponse.getOrder_id());
				ToastUtil.show(this, R.string.order_status_start);
				sendBroadcast(705);
				startIntent(TakeoutDetailActivity.class, bundle);
				finish();
			} else {
				// A failed reply with no item list only shows a toast. Otherwise the returned
				// prices are written to the store, and a dialog asks whether to resubmit.
				if (Utils.isCollectionEmpty(mResponse.getResult_list())) {
					ToastUtil.show(this, R.string.faild_generate_order);
				} else {
					ProductSelectCommon.getInstance(this).batchUpdatePrice(
							mResponse.getResult_list(), 1);
					DialogUtils.showDialog(this,
							R.string.generate_order_confrim_message,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
										int which) {
									// The positive button simply runs submit again.
									submit();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The negative button rebuilds mDataSource from the adapter's
									// list, applies the returned prices, then refreshes the list
									// and the total.
									mDataSource.clear();
									mDataSource.addAll(mAdapter.getDataSource());
									List<CommodityResponse> beanList = mResponse
											.getResult_list();
									int count = beanList.size();
									int size = mDataSource.size();
									for (int i = 0; i < count; i++) {
										CommodityResponse bean = beanList
												.get(i);
										// Every returned bean is compared with every row. Each row
										// whose id equals the bean's food_id, ignoring case, takes
										// the new price.
										for (int j = 0; j < size; j++) {
											CommodityResponse resp = mDataSource
													.get(j);
											if (resp.getId()
													.equalsIgnoreCase(
															bean.getFood_id())) {
												resp
														.setPrice(bean
																.getPrice());
												mDataSource.set(j, resp);
											}
										}
									}
									mAdapter.update(mDataSource);
									getTotal();
								}
							});
				}
			}
		} else if (response instanceof PayBean[]) {
			PayBean[] beans = (PayBean[]) response;
			if (!Utils.isArrayEmpty(beans)) {
				mPayDataSource.clear();
				mPayDataSource.addAll(Arrays.asList(beans));
				showPayments();
			}
		} else if (response instanceof AddressResponse) {
			AddressResponse addressResponse = (AddressResponse) response;
			// The default address applies only while none is set, so a late reply does not
			// overwrite a restored or picked address.
			if (mAddressResponse == null) {
				mAddressResponse = addressResponse;
				mAddressBtn.setText(mAddressResponse.getAddress());
			}
		}
	}

	@Override
	public void onFailure(String msg, int errorNo, int requestCode) {
		// Re-enables the button and shows the server message for any failed request.
		mSubmitBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CLAIM:
				mEntryClaim = data.getStringExtra("extras_message");
				mClaimSelectSet = (HashSet<String>) data
						.getSerializableExtra("extras_select");
				// An empty remark with no tags puts back the hint text and clears isInput, so
				// submit will send a null message.
				if (TextUtils.isEmpty(mEntryClaim)
						&& Utils.isCollectionEmpty(mClaimSelectSet)) {
					isInput = false;
					mClaimBtn.setText(R.string.hint_claim_et);
				} else {
					isInput = true;
					convertString();
				}
				break;
			case REQUEST_CODE_INVOICES:
				mInvoicesInfo = data.getStringExtra("extras_message");
				// Falls back to 2 when the invoice screen sets no type.
				mInvoicesType = data.getIntExtra("extras_selected", 2);
				mInvoicesBtn.setText(mInvoicesInfo);
				break;
			case REQUEST_CODE_CHOOSE_ADDRESS:
				mAddressResponse = (AddressResponse) data
						.getSerializableExtra("data");
				mAddressBtn.setText(mAddressResponse.getAddress());
				break;
			case REQUEST_CODE_LOGIN: // 用户登录后继续提交订单
				// A successful login resumes the pending submit.
				mSubmitBtn.setEnabled(false);
				submit();
				break;
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				mSubmitBtn.setEnabled(true); // 未登录返回时恢复按钮可点击
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a snapshot of the current choices. A missing payment type or address is stored as
	 * empty strings, which initialize treats as nothing saved. Tags are joined through
	 * DestineCommon.setToString.
	 */
	private void saveCaterExInfo() {
		CaterExInfo caterExInf = new CaterExInfo();
		caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
		caterExInf.setInvoicesInfo(mInvoicesInfo);
		caterExInf.setPayTypeId(mPayBean == null ? ""
				: String.valueOf(mPayBean.getType_id()));
		caterExInf.setPayTypeName(mPayBean == null ? "" : mPayBean
				.getType_name());
		caterExInf.setAddressId(mAddressResponse == null ? ""
				: mAddressResponse.getId());
		caterExInf.setAddressName(mAddressResponse == null ? ""
				: mAddressResponse.getAddress());
		caterExInf.setMessageSelf(mEntryClaim);
		caterExInf.setMessageSelect(DestineCommon
				.setToString(mClaimSelectSet).toString());
		ProductSelectCommon.getInstance(this).updateCaterEx(
				mySelfCommodityBean, caterExInf);
	}

	/**
	 * Resets every order choice and its button text. The invoice type returns to 0, and mPayBean
	 * becomes null, so submit will ask for a payment type again.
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
		mAddressBtn.setText("");
		mAddressResponse = null;
		mPayBean = null;
		mPayBtn.setText("");
		if (!Utils.isCollectionEmpty(mClaimSelectSet))
			mClaimSelectSet.clear();
	}

	/**
	 * After confirmation, the stored selection for this shop is cleared first and then the local
	 * choices. The cancel button gets no listener.
	 */
	private void clearDialog() {
		DialogUtils.showDialog(this, R.string.clear_pre_select_tip,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						ProductSelectCommon.getInstance(RestaurantGenerateActivity.this)
								.clearUserSelect(
										mySelfCommodityBean.getShop_id(), 1,
										2);
						clearCaterExInfo();
					}
				}, null);
	}

}
