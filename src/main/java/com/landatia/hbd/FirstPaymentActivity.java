/*
 * Runs the checkout screen for a dine-in order, listing the selected dishes from
 * ProductSelectCommon with a running total and collecting party size, table, remarks and invoice
 * details. Submitting validates the input, fetches the shop's payment methods, shows them in a
 * popup, and on a pick places a temporary order through ShopBiz. Every server reply returns to
 * onResponse and is routed by response type: a placed order branches to the UnionPay,
 * ZhifubaoPayCommon or WeChat SDK flow. Payment outcomes arrive through onActivityResult,
 * handlePayResult or broadcasts, and all successes end in handlePaySuccess. Extra details are
 * saved on every exit through actionFinish and restored in initialize.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatia.hbd.adapter.GenerateOrderAdapter;
import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.ChooseDeskCommon;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.PayBean;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener for the order adapter, all three biz objects, the desk chooser
 * and the Zhifubao payment helper, so every callback lands on this one instance and its shared
 * fields.
 */
public class FirstPaymentActivity extends BaseActivity implements View.OnClickListener,
		OnGenerateOrderListener, OnHttpListener,
		ChooseDeskCommon.OnChooseDeskListener, ZhifubaoPayCommon.IZhifubaoPayHandle {

	/**
	 * Tags attached to OrderBiz requests so onResponse can tell apart String or PayReq replies
	 * that share a type; ORDER_CHANGE_ORDER is set before changePayStatus, whose reply is not
	 * matched here.
	 */
	private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 1;
	private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;
	private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;

	private ListView mListView;
	private GenerateOrderAdapter mAdapter;
	private TextView tvTotalPrice;
	/**
	 * Sum of price times buy number over the selected dishes, rebuilt from scratch by getTotal
	 * after each change.
	 */
	private float totalPrice = 0.00f;

	private Button mClaimBtn, mInvoicesBtn, mSubmitBtn, mTableBtn;

	private EditText mPeopleEt;

	/**
	 * The dishes shown in the list; process edits it by position, and when it becomes empty the
	 * screen closes.
	 */
	private List<CommodityResponse> mDataSource;

	/**
	 * Preset remark choices; convertString joins them with mEntryClaim into the claim button text.
	 */
	private HashSet<String> mClaimSelectSet = new HashSet<String>();

	/**
	 * Request codes for onActivityResult; they share values with the HTTP tags but are used on a
	 * separate channel.
	 */
	private static final int REQUEST_CODE_CLAIM = 1;
	private static final int REQUEST_CODE_INVOICES = 2;
	private static final int REQUEST_CODE_LOGIN = 3;

	/**
	 * The commodity passed in as "data"; it keys all ProductSelectCommon lookups and supplies the
	 * shop id, shop URL and QR table fields.
	 */
	private CommodityResponse mySelfCommodityBean;

	//记录用户是否输入了信息
	private boolean isInput = false;

	private CaterExInfo mCaterExtraInfo;

	private String mInvoicesInfo;
	private int mInvoicesType;
	private String mEntryClaim;

	/**
	 * The last order reply, kept because the payment info requests and handlePaySuccess read its
	 * order id after the reply has been handled.
	 */
	private GenerateOrderResponse mResponse;

	/**
	 * The chosen payment method; its type id picks the payment flow once the order is placed.
	 */
	private PayBean mPayBean;
	private List<PayBean> mPayDataSource = new ArrayList<PayBean>();

	private ChooseDeskCommon mChooseDeskCommon;
	private DeskResponse mSelectedDesk;
	private TextView mTvClear;
	/**
	 * Non-zero only when a table id arrived without a name; the desk list reply is then searched
	 * for this id instead of being shown for choosing.
	 */
	private int mQcodeTableId;
	/**
	 * When set, clearCaterExInfo keeps the current table.
	 */
	private String mIsQcodeCom;

	private ShopBiz mShopBiz;
	private OrderBiz mOrderBiz;
	private NoShopUrlBiz mNoShopUrlBiz;
	private PayChooseAdapter mPayChooseAdapter;
	private SPreferenceConfig mDbCofnig;

	/**
	 * Built once on first showPayments and reused; only the adapter data is refreshed on later
	 * calls.
	 */
	private PopupWindow mPaymentPop;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.first_payment);
	}

	@Override
	protected void findView() {
		mTvClear = (TextView) findViewById(R.id.tvClear);
		mTvClear.setOnClickListener(this);
		mClaimBtn = (Button) findViewById(R.id.claim_btn);
		mClaimBtn.setOnClickListener(this);
		mInvoicesBtn = (Button) findViewById(R.id.invoices_btn);
		mInvoicesBtn.setOnClickListener(this);
		mPeopleEt = (EditText) findViewById(R.id.etPeople);
		mTableBtn = (Button) findViewById(R.id.mTableEt);
		mTableBtn.setOnClickListener(this);
		findViewById(R.id.btnContinueBrowse).setOnClickListener(this);

		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);

		// The layout's list is a ListViewEx, assigned through the plain ListView type.
		mListView = (ListViewEx) findViewById(R.id.listView);
		mAdapter = new GenerateOrderAdapter(this);
		mAdapter.setType(2);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(this);

		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
	}

	/**
	 * Returns true for every key, so all key events are consumed here and only Back does anything,
	 * closing through actionFinish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				actionFinish();
				break;
			default:

				break;
		}
		return true;
	}

	public void onBack(View view) {
		actionFinish();
	}

	/**
	 * Saves the entered extras before finishing so initialize can restore them next time, and
	 * always reports RESULT_OK to the caller.
	 */
	private void actionFinish() {
		saveCaterExInfo();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void initialize() {
		// Without a "data" extra the screen finishes at once without saving, since there is no
		// commodity to key the saved extras on.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {

			if (bundle.containsKey("is_qcode_toshop")) {
				mIsQcodeCom = bundle.getString("is_qcode_toshop");
			}
			mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
			mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
			mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(mySelfCommodityBean);
			// Nothing selected means nothing to pay for, so the screen closes before any biz
			// object is created.
			if (Utils.isCollectionEmpty(mDataSource)) {
				actionFinish();
			} else {
				mAdapter.update(mDataSource);
				mPayChooseAdapter = new PayChooseAdapter(this);
				if (mPayBean == null) {
					mPayBean = new PayBean();
				}
				getTotal();
				mChooseDeskCommon = new ChooseDeskCommon(this);
				mChooseDeskCommon.setListener(this);
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);
				mNoShopUrlBiz = new NoShopUrlBiz(this);
				mNoShopUrlBiz.setHttpListener(this);
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
				mDbCofnig = new SPreferenceConfig(this);

				mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
				// A non-zero table id with a name fixes the table immediately and locks the
				// button; without a name the desks are fetched and the name is matched later in
				// onResponse.
				if (mySelfCommodityBean.getTable_id() != 0) {
					if (TextUtils.isEmpty(mySelfCommodityBean.getTable_name())) {
						mQcodeTableId = mySelfCommodityBean.getTable_id();
						mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
					} else {
						String table = mySelfCommodityBean.getTable_name();
						mTableBtn.setText(table);
						mTableBtn.setEnabled(false);
						setSelectDesk(mySelfCommodityBean.getTable_id(), mySelfCommodityBean.getTable_name());
					}
				}
				// Restores what saveCaterExInfo stored; table ids of "", "0" or "null" are the
				// forms saveCaterExInfo and a missing value can produce, and all three mean no
				// table.
				if (mCaterExtraInfo != null) {

					mPeopleEt.setText(mCaterExtraInfo.getBookPeopleNumber());
					mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
					mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
					mInvoicesBtn.setText(mInvoicesInfo);
					mEntryClaim = mCaterExtraInfo.getMessageSelf();
					// Splits the stored selection back into a set on commas; empty pieces can
					// appear and convertString skips them.
					mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo.getMessageSelect().split(",")));
					if (!TextUtils.isEmpty(mCaterExtraInfo.getTableId()) && !"0".equals(mCaterExtraInfo.getTableId()) && !"null".equals(mCaterExtraInfo.getTableId())) {
						if (mSelectedDesk == null) {
							mSelectedDesk = new DeskResponse();
						}
						mSelectedDesk.setId(Integer.valueOf(mCaterExtraInfo.getTableId()));
						if (!TextUtils.isEmpty(mCaterExtraInfo.getTableName()) && !"null".equals(mCaterExtraInfo.getTableName())) {
							mSelectedDesk.setDesk(mCaterExtraInfo.getTableName());
							mTableBtn.setText(mCaterExtraInfo.getTableName());
						}
					}

					// Either a typed remark or a preset choice marks the claim text as real input,
					// so submit will send it.
					if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet)) {
						isInput = true;
					}
					convertString();
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Re-enables submit whenever the screen becomes visible again, because it is disabled while an
	 * order is being placed and a payment screen may return without a result.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mSubmitBtn.setEnabled(true);
	}

	/**
	 * Builds the claim text with the typed remark first, then each non-empty preset, comma
	 * separated; for remark "less salt" and set {"no onion", ""} the text is "less salt,no onion".
	 * Set order is not fixed.
	 */
	private void convertString() {
		StringBuffer buff = new StringBuffer();
		if (!TextUtils.isEmpty(mEntryClaim)) {
			buff.append(mEntryClaim).append(",");
		}
		for (String str : mClaimSelectSet) {
			if (!TextUtils.isEmpty(str)) {
				buff.append(str).append(",");
			}
		}
		String message = "";
		if (buff.length() != 0) {
			// Drops the trailing comma added after the last part; an empty buffer leaves the text
			// empty.
			message = buff.substring(0, buff.length() - 1);
		}
		mClaimBtn.setText(message);
	}

	/**
	 * Shows the payment methods from the latest pay list reply anchored at the bottom of the root
	 * layout.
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

		if (mPayBean != null) {
			mPayBean.getType_name();
		}
		mPaymentPop.showAtLocation((View) findViewById(R.id.rl_first_pay_root), Gravity.BOTTOM, 0, 0);
	}

	private void clearPayPop() {
		if (mPaymentPop != null && mPaymentPop.isShowing()) {
			mPaymentPop.dismiss();
		}
	}

	/**
	 * Picking a method disables submit and places a temporary order using the people, message and
	 * table_id values that submit stored just before it requested the payment list.
	 */
	AdapterView.OnItemClickListener mPayChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			PayBean mBean = (PayBean) parent
					.getItemAtPosition(position);
			clearPayPop();
			if (mBean != null) {
				mPayBean = mBean;
				mPayChooseAdapter.setSelect(mBean.getType_name());
				mSubmitBtn.setEnabled(false);

				// Rounds the float total to two decimals through its string form before sending
				// it, so 33.333f is sent as 33.33.
				float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
				mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people, mySelfCommodityBean.getShop_id(), totalMoneyD, table_id, mAdapter.getDataSource(), message, mPayBean.getType_id(), null, null);
			}
		}
	};

	/**
	 * Builds a fresh desk, replacing any earlier one, for the case where the table is fixed by the
	 * caller.
	 */
	private void setSelectDesk(int desk_id, String desk_name) {
		mSelectedDesk = new DeskResponse();
		mSelectedDesk.setId(desk_id);
		mSelectedDesk.setDesk(desk_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				submit();
				break;
			case R.id.tvClear:
				clearDialog();
				break;
			case R.id.claim_btn://其他要求
				Bundle extras = new Bundle();
				extras.putString("extras_message", mEntryClaim);
				// Passes the current remark and choices so the remarks screen opens with them;
				// they come back under the same keys in onActivityResult.
				extras.putSerializable("extras_select", mClaimSelectSet);
				Intent intent = new Intent(this,
						GenerateRemarksActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent,
						REQUEST_CODE_CLAIM);
				break;
			case R.id.invoices_btn://发票
				Bundle bundle = new Bundle();
				bundle.putString("extras_message", mInvoicesInfo);
				bundle.putInt("extras_selected", mInvoicesType);
				Intent intent1 = new Intent(this,
						GenerateInvoicesActivity.class);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, REQUEST_CODE_INVOICES);
				break;

			case R.id.mTableEt:
				// Desk list replies are handled in onResponse; with mQcodeTableId still zero they
				// go to the desk chooser, which calls onChooseDesk.
				mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
				break;
			case R.id.btnContinueBrowse:
				actionFinish();
				break;
			default:
				break;
		}
	}

	/**
	 * Values captured by submit and read later by mPayChooseListener when the order is placed.
	 */
	private String people = "";
	private String message = "";
	private String table_id = "";

	/**
	 * Checks run in order: dishes selected, valid party size, table chosen, user logged in; the
	 * first failure shows a hint and stops.
	 */
	private void submit() {

		if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
			ToastUtil.show(this, R.string.hint_not_selected_food);
		} else {
			people = "";
			people = mPeopleEt.getText().toString().trim();

			if (VerifyCommon.isCorrectPeople(this, people)) {
				if (mSelectedDesk == null) {
					ToastUtil.show(this, R.string.hint_table_et);
				} else if (TextUtils.isEmpty(mDbCofnig.getUserId()) || TextUtils.isEmpty(mDbCofnig.getToken())) {
					ToastUtil.show(this, R.string.please_login);
					// After a successful login, onActivityResult calls submit again, so the checks
					// rerun with the new credentials.
					startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
				} else {
					// Null means no remark is sent; the button text is only used once isInput
					// confirms it holds entered text rather than a hint.
					message = null;

					if (isInput) {
						message = mClaimBtn.getText().toString().trim();
					}

					// If the method already chosen is type 6, a WeChat app whose supported API
					// level is below the fixed threshold stops submission with an install hint.
					if (mPayBean.getType_id() == 6) {
						IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
						if (api.getWXAppSupportAPI() < 570425345) {
							ToastUtil.show(this, R.string.install_weixin_can_pay);
							return;
						}
					}

					table_id = mSelectedDesk == null ? "" : String.valueOf(mSelectedDesk.getId());
					// Requests the shop's payment methods; the PayBean array reply opens the
					// payment popup.
					mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 2);
				}
			}
		}
	}

	/**
	 * For prices 12.5 × 2 and 8 × 1 the total is 33.0; an exception leaves the sum reached so far,
	 * and the finally block still shows it formatted.
	 */
	private void getTotal() {
		try {
			totalPrice = 0.00f;
			if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
				totalPrice = 0.00f;
			} else {
				Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean);
				for (Map.Entry<String, CommodityResponse> entry : map.entrySet()) {
					float item = entry.getValue().getPrice();
					totalPrice += item * entry.getValue().getBuyNumber();
				}
			}
		} catch (Exception e) {

		} finally {
			tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		}
	}

	/**
	 * Adapter callback for a quantity change: a buy number of zero removes the row, otherwise the
	 * row is replaced; the total and list are then refreshed.
	 */
	@Override
	public void process(int position, CommodityResponse resp) {
		if (resp != null && resp.getBuyNumber() == 0) {
			mDataSource.remove(position);
		} else {
			mDataSource.set(position, resp);
		}
		getTotal();
		mAdapter.update(mDataSource);
		// Removing the last dish closes the screen through actionFinish, which also saves the
		// extras.
		if (Utils.isCollectionEmpty(mDataSource)) {
			actionFinish();
		}
	}

	/**
	 * Single entry for every HTTP reply, routed by the reply object's type and, for String and
	 * PayReq, by the request tag.
	 */
	@Override
	public void onResponse(Object response, int requestCode) {
			if (response instanceof GenerateOrderResponse) {
				mResponse = (GenerateOrderResponse) response;
				// A successful order starts payment by the chosen type id: 2 opens UnionPay with
				// the returned tn, 5 fetches Zhifubao order info, 6 fetches WeChat pay info.
				if (mResponse.isResult()) {

					Bundle bundle = new Bundle();
					bundle.putInt("source", 3);
					bundle.putString("data", mResponse.getOrder_id());
					sendBroadcast(705);

					if (mPayBean != null) {
						switch (mPayBean.getType_id()) {
							case 2://银联支付
								UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, mResponse.getTn(), "00");
								break;
							case 5://支付宝支付
								getZhifubaoPayInfo();
								break;
							case 6:
								IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
								// The WeChat version is checked again here; on failure submit is
								// re-enabled because the order step had disabled it.
								if (api.getWXAppSupportAPI() < 570425345) {
									//微信版本过低
									mSubmitBtn.setEnabled(true);
									ToastUtil.show(this, R.string.install_weixin_can_pay);
									return;
								} else {
									getWeixinPayInfo();
								}
								break;
							default:
								break;
						}
					}
				} else {

					//判断是否价格有差别
					if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
						// A failed order that carries a result list means prices changed on the
						// server; the stored prices are updated before the user chooses to
						// resubmit or review.
						ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 2);
						//弹出提示
						DialogUtils.showDialog(this, R.string.generate_order_confrim_message, new
								DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Resubmitting restarts the whole flow from validation and
										// fetching the payment list.
										submit();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Reloads the rows from the adapter, then copies each new
										// price onto the row whose id matches the returned food
										// id, ignoring case, so the list and total show the new
										// prices.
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
									}
								});
					} else {
						ToastUtil.show(this, R.string.faild_generate_order);
					}
				}
			} else if (response instanceof PayBean[]) {
				// An empty method list leaves the popup closed.
				PayBean[] beans = (PayBean[]) response;
				if (!Utils.isArrayEmpty(beans)) {
					mPayDataSource.clear();
					mPayDataSource.addAll(Arrays.asList(beans));
					showPayments();
				}
			} else if (response instanceof DeskListResponse[]) {
				DeskListResponse[] desks = (DeskListResponse[]) response;
				// Looks through every desk group for the QR table id; a match fills in and locks
				// the table button.
				if (mQcodeTableId != 0) {
					int size = desks.length;
					for (int i = 0; i < size; i++) {
						int length = desks[i].getList().size();
						for (int j = 0; j < length; j++) {
							if (mQcodeTableId == desks[i].getList().get(j).getId()) {
								mTableBtn.setText(desks[i].getList().get(j).getDesk());
								mTableBtn.setEnabled(false);
								mSelectedDesk = desks[i].getList().get(j);
							}
						}
					}
				} else {
					mChooseDeskCommon.update(desks);
				}

			} else if (response instanceof String) {
				// A String reply is used only for the Zhifubao info request; an empty string means
				// no order info and shows a failure toast.
				if (requestCode == HTTP_TAG_GET_ZHIFUBAO_INFO) {
					String zhifubaoOrderInfo = (String) response;
					if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
						ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
					} else {
						ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
						zPutil.setZhifubaoPayHandle(this);
						zPutil.pay(zhifubaoOrderInfo);
					}
				}
			} else if (response instanceof PayReq && requestCode == HTTP_TAG_GET_WEIXIN_INFO) {
				PayReq payReq = (PayReq) response;

				// Hands the server-built PayReq to the WeChat app; the result is expected back
				// through broadcasts 708 and 709.
				IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");

				boolean payRes = msgApi.sendReq(payReq);
				Log.i("hbd.test", "payRes: " + payRes);
			}
	}

	/**
	 * Any failed request re-enables submit so the user can try again.
	 */
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		mSubmitBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	/**
	 * Results from the remarks, invoice and login screens are handled first; any returned data is
	 * then also checked for a UnionPay style "pay_result".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CLAIM:
					mEntryClaim = data.getStringExtra("extras_message");
					// An empty remark and no choices reset the button to its hint and clear
					// isInput, so no message is sent.
					mClaimSelectSet = (HashSet<String>) data.getSerializableExtra("extras_select");
					if (TextUtils.isEmpty(mEntryClaim) && Utils.isCollectionEmpty(mClaimSelectSet)) {
						isInput = false;
						mClaimBtn.setText(R.string.hint_claim_et);
					} else {
						isInput = true;
						convertString();
					}
					break;
				case REQUEST_CODE_INVOICES:
					mInvoicesInfo = data.getStringExtra("extras_message");
					// Uses type 2 when the invoice screen returns none.
					mInvoicesType = data.getIntExtra("extras_selected", 2);
					mInvoicesBtn.setText(mInvoicesInfo);
					break;
				case REQUEST_CODE_LOGIN:
					submit();
					break;
				default:
					break;
			}
		}
		// The result is "success", "fail" or "cancel"; success finishes through handlePaySuccess,
		// while fail and cancel re-enable submit.
		if (data != null) {
			String message = "";
			String str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				message = "支付成功！";
				handlePaySuccess();
			} else if ("fail".equalsIgnoreCase(str)) {
				message = "支付失败！";
				mSubmitBtn.setEnabled(true);
			} else if ("cancel".equals(str)) {
				message = "您取消了支付";
				mSubmitBtn.setEnabled(true);
			}
			ToastUtil.show(this, message);
		}
	}

	/**
	 * Stores the current extras against the commodity in ProductSelectCommon; initialize reads
	 * them back in the same string forms.
	 */
	private void saveCaterExInfo() {
		CaterExInfo caterExInf = new CaterExInfo();
		caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
		caterExInf.setInvoicesInfo(mInvoicesInfo);
		caterExInf.setBookPeopleNumber(mPeopleEt.getText().toString().trim());
		caterExInf.setMessageSelf(mEntryClaim);
		if (mSelectedDesk != null) {

			// A desk id of 0 is stored as empty, and a missing or "null" name as empty, which
			// initialize treats as no table.
			caterExInf.setTableId(mSelectedDesk.getId() == 0 ? "" : String.valueOf(mSelectedDesk.getId()));
			caterExInf.setTableName(!TextUtils.isEmpty(mSelectedDesk.getDesk()) && !"null".equals(mSelectedDesk.getDesk()) ? String.valueOf(mSelectedDesk.getDesk()) : "");
		}
		caterExInf.setMessageSelect(DestineCommon.setToString(mClaimSelectSet).toString());
		ProductSelectCommon.getInstance(this).updateCaterEx(mySelfCommodityBean, caterExInf);
	}

	/**
	 * Resets every extra field and input; the set is emptied because other code reads it even
	 * after the button text is cleared.
	 */
	private void clearCaterExInfo() {
		mClaimBtn.setText("");
		if (!Utils.isCollectionEmpty(mClaimSelectSet)) {
			mClaimSelectSet.clear();
		}
		mEntryClaim = "";
		isInput = false;

		mInvoicesBtn.setText("");
		mInvoicesInfo = "";
		mInvoicesType = 0;

		// A table fixed through the QR flag is kept, since the user cannot pick another.
		if (TextUtils.isEmpty(mIsQcodeCom)) {
			mTableBtn.setText("");
			mSelectedDesk = null;
		}
		mPeopleEt.setText("");
		if (!Utils.isCollectionEmpty(mClaimSelectSet)) {
			mClaimSelectSet.clear();
		}
	}

	private void clearDialog() {
		DialogUtils.showDialog(this, R.string.clear_pre_select_tip, new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the user's selection for this shop in ProductSelectCommon before
						// resetting the fields on screen.
						ProductSelectCommon.getInstance(FirstPaymentActivity.this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 2);
						clearCaterExInfo();
					}
				}, null);
	}

	/**
	 * Desk chooser callback; reuses the existing desk object when there is one.
	 */
	@Override
	public void onChooseDesk(int id, String desk, String type) {
		if (mSelectedDesk == null) {
			mSelectedDesk = new DeskResponse();
		}
		mSelectedDesk.setId(id);
		mSelectedDesk.setDesk(desk);
		mTableBtn.setText(desk);
	}

	/**
	 * 访问服务器获得支付宝支付信息
	 */
	private void getZhifubaoPayInfo() {
		// Needs the placed order's id; with no order reply nothing is requested.
		if (mResponse != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
			mOrderBiz.getZhifubaoPayOrderInfo(mResponse.getOrder_id());
		}
	}


	/**
	 * The PayReq reply tagged HTTP_TAG_GET_WEIXIN_INFO is sent to the WeChat app in onResponse.
	 */
	private void getWeixinPayInfo() {
		if (mResponse != null) {
			mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
			mOrderBiz.getWeixinPayOrderInfo(mResponse.getOrder_id());
		}
	}

	/**
	 * Callback from ZhifubaoPayCommon; failure just re-enables submit so the user can pay again.
	 */
	@Override
	public void handlePayResult(boolean resultState) {
		if (resultState) {
			handlePaySuccess();
		} else {
			mSubmitBtn.setEnabled(true);
		}
	}

	/**
	 * Shared end point for all payment flows: clears the shop selection, reports the paid status,
	 * opens the order detail for this order and closes the screen.
	 */
	private void handlePaySuccess() {
		ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("source", 3);
		bundle.putString("data", mResponse.getOrder_id());
		mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
		mOrderBiz.changePayStatus(mResponse.getOrder_id());
		// The bundle carries source 3 and the order id for the detail screen.
		startIntent(ToShopOrderDetailActivity.class, bundle);
		finish();
	}

	/**
	 * Broadcast ids 708 and 709 carry WeChat payment success and failure back to this screen.
	 */
	@Override
	protected void onReceiveBroadcast(int messageId) {
		super.onReceiveBroadcast(messageId);
		if (messageId == 708) {
			handlePaySuccess();
			ToastUtil.show(this, "支付成功");
		} else if (messageId == 709) {
			mSubmitBtn.setEnabled(true);
			ToastUtil.show(this, "支付失败");
		}
	}
}
