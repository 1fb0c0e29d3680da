/*
 * Shows the dishes picked for one shop and submits them as a new order, or as extra dishes for an
 * existing order when the incoming item carries an order id. The incoming item keys the shared
 * selection store (ProductSelectCommon), which supplies the dish list, buy counts and saved extras
 * such as people, remarks, invoice and table. The adapter reports quantity changes through
 * process, which recomputes the total. Remarks, invoice, table and login come back from child
 * screens in onActivityResult, and ShopBiz replies for desk lists and orders reach onResponse.
 * Leaving the screen writes the extras back to the store.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.adapter.GenerateOrderAdapter;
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
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GenerateOrderActivity extends BaseActivity implements View.OnClickListener,
		OnGenerateOrderListener, OnHttpListener, ChooseDeskCommon.OnChooseDeskListener {
	/**
	 * Request codes that onActivityResult switches on to tell which child screen returned.
	 */
	private static final int REQUEST_CODE_CLAIM = 1;
	private static final int REQUEST_CODE_INVOICES = 2;
	private static final int REQUEST_CODE_LOGIN = 4;
	private static final int REQUEST_CODE_SELECT_TABLE = 5;

	private GenerateOrderAdapter mAdapter;
	private Button mClaimBtn, mInvoicesBtn, mSubmitBtn, mTableBtn;
	private EditText mPeopleEt;
	private ListView mListView;
	/**
	 * Sum of price times buy count over the store's selection, rebuilt from zero by every getTotal
	 * call.
	 */
	private float totalPrice = 0f;
	private TextView tvTotalPrice;
	private TextView mTitleTv;
	private TextView mTvClear;
	/**
	 * Preset remark tags; convertString joins them after mEntryClaim to form the remarks button
	 * text.
	 */
	private HashSet<String> mClaimSelectSet = new HashSet<String>();
	private ShopBiz mShopBiz;
	private SPreferenceConfig mDbConfig;
	private String mEntryClaim;// 自行填写
	private String mInvoicesInfo;
	/**
	 * Sent with the order and handed to the invoice screen; a returned result without the key
	 * falls back to 2.
	 */
	private int mInvoicesType;
	private CaterExInfo mCaterExtraInfo;
	private CommodityResponse mySelfCommodityBean;
	private List<CommodityResponse> mDataSource;
	/**
	 * Stays null until a table is known; submit refuses a new order while it is null.
	 */
	private DeskResponse mSelectedDesk;
	private ChooseDeskCommon mChooseDeskCommon;
	/**
	 * Table id that arrived without a name; when nonzero, the desk-list reply is searched for its
	 * name instead of going to the chooser.
	 */
	private int mQcodeTableId;
	/**
	 * When non-empty, clearing the extras keeps the selected table.
	 */
	private String mIsQcodeCom;
	/**
	 * True only when remarks have content, so submit never sends the hint text shown on an empty
	 * remarks button.
	 */
	private boolean isInput = false;
	/**
	 * Non-empty means dishes are added to an existing order: people and table checks are skipped
	 * and extras are not saved.
	 */
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.generate_order);
	}

	@Override
	protected void findView() {
		mClaimBtn = (Button) findViewById(R.id.claim_btn);
		mClaimBtn.setOnClickListener(this);
		mInvoicesBtn = (Button) findViewById(R.id.invoices_btn);
		mInvoicesBtn.setOnClickListener(this);
		mPeopleEt = (EditText) findViewById(R.id.etPeople);
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mTvClear = (TextView) findViewById(R.id.tvClear);
		mTvClear.setOnClickListener(this);
		mTableBtn = (Button) findViewById(R.id.mTableEt);
		mTableBtn.setOnClickListener(this);
		findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
		mSubmitBtn = (Button) findViewById(R.id.btnSave);
		mSubmitBtn.setOnClickListener(this);
		mListView = (ListViewEx) findViewById(R.id.listView);
		mAdapter = new GenerateOrderAdapter(this);
		mAdapter.setType(2);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(this);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		mDbConfig = new SPreferenceConfig(this);
	}

	/**
	 * Returns true for every key, so back always goes through actionFinish and no key falls
	 * through to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			actionFinish();
			break;
		default:
		}
		return true;
	}

	public void onBack(View v) {
		actionFinish();
	}

	/**
	 * Saves extras before finishing so they survive, and reports RESULT_OK however the user
	 * leaves.
	 */
	private void actionFinish() {
		saveCaterExInfo();
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * Without a "data" extra the screen just finishes and saves nothing; with an empty dish list
	 * it leaves through actionFinish.
	 */
	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {
			if (bundle.containsKey("is_qcode_toshop"))
				mIsQcodeCom = bundle
						.getString("is_qcode_toshop");
			mySelfCommodityBean = (CommodityResponse) bundle
					.getSerializable("data");
			mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
			mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(mySelfCommodityBean);
			if (Utils.isCollectionEmpty(mDataSource)) {
				actionFinish();
			} else {
				mAdapter.update(mDataSource);
				getTotal();
				mChooseDeskCommon = new ChooseDeskCommon(this);
				mChooseDeskCommon.setListener(this);
				mShopBiz = new ShopBiz(this);
				mShopBiz.setHttpListener(this);
				order_id = mySelfCommodityBean.getOrder_id();
				mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
				// A nonzero table id with no name triggers a desk-list request, resolved in
				// onResponse; with a name the table is shown and locked at once.
				if (mySelfCommodityBean.getTable_id() != 0) {
					if(TextUtils.isEmpty(mySelfCommodityBean.getTable_name())){
						mQcodeTableId = mySelfCommodityBean.getTable_id();
						mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
					} else {
						String table = mySelfCommodityBean.getTable_name();
						mTableBtn.setText(table);
						mTableBtn.setEnabled(false);
						setSelectDesk(mySelfCommodityBean.getTable_id(),
								mySelfCommodityBean.getTable_name());
					}
				}
				if (mCaterExtraInfo != null) {
					mPeopleEt.setText(mCaterExtraInfo.getBookPeopleNumber());
					mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
					// The saved invoice type must be numeric text, since Integer.valueOf throws on
					// anything else.
					mInvoicesType = Integer
							.valueOf(mCaterExtraInfo.getInvoicesType());
					mInvoicesBtn.setText(mInvoicesInfo);
					mEntryClaim = mCaterExtraInfo.getMessageSelf();
					// Saved tags are one comma-separated string, so "a,b" becomes {a, b}; an empty
					// string yields a single empty entry that convertString skips.
					mClaimSelectSet = new HashSet<String>(Arrays.asList(
							mCaterExtraInfo.getMessageSelect().split(",")));
					// A saved table overrides the one from the item only when its id is real;
					// saveCaterExInfo writes "" for id 0, and the literal text "null" is treated
					// as absent too.
					if(!TextUtils.isEmpty(mCaterExtraInfo.getTableId())&&!"0".equals(mCaterExtraInfo.getTableId())&&!"null".equals(mCaterExtraInfo.getTableId())){
						if(mSelectedDesk == null){
							mSelectedDesk = new DeskResponse();
						}
						mSelectedDesk.setId(Integer
								.valueOf(mCaterExtraInfo.getTableId()));
						if(!TextUtils.isEmpty(mCaterExtraInfo.getTableName())&&!"null".equals(mCaterExtraInfo.getTableName())){
							mSelectedDesk.setDesk(mCaterExtraInfo.getTableName());
							mTableBtn.setText(mCaterExtraInfo.getTableName());
						}
					}
					if (!TextUtils.isEmpty(mEntryClaim)
							|| !Utils.isCollectionEmpty(mClaimSelectSet)) {
						isInput = true;
					}
					convertString();
				}
				// Adding to an existing order locks the table, relabels the title and submit
				// button, and hides the invoice section.
				if (!TextUtils.isEmpty(order_id)) {
					mTableBtn.setEnabled(false);
					mTitleTv.setText(R.string.confirm_add_food);
					mSubmitBtn.setText(R.string.confirm_add_food);
					findViewById(R.id.invoices_ll).setVisibility(View.GONE);
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Always builds a new desk object, replacing any earlier selection.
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
		// The remarks screen gets the current free text and tag set and returns them under the
		// same keys.
		case R.id.claim_btn:
			Bundle extras = new Bundle();
			extras.putString("extras_message", mEntryClaim);
			extras.putSerializable("extras_select", mClaimSelectSet);
			Intent intent = new Intent(this, GenerateRemarksActivity.class);
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_CLAIM);
			break;
		case R.id.invoices_btn:
			Bundle bundle = new Bundle();
			bundle.putString("extras_message", mInvoicesInfo);
			bundle.putInt("extras_selected", mInvoicesType);
			Intent invoicesIntent = new Intent(this,
					GenerateInvoicesActivity.class);
			invoicesIntent.putExtras(bundle);
			startActivityForResult(invoicesIntent, REQUEST_CODE_INVOICES);
			break;
		// The table screen gets the shop id and url and returns the chosen desk under
		// "DeskResponse".
		case R.id.mTableEt:
			Intent selectTableIntent = new Intent(this,
					SelectTableActivity.class);
			Bundle bundlePro = new Bundle();
			bundlePro.putSerializable("data",
					mySelfCommodityBean.getShop_id());
			bundlePro.putSerializable("url",
					mySelfCommodityBean.getShop_url());
			selectTableIntent.putExtras(bundlePro);
			startActivityForResult(selectTableIntent, REQUEST_CODE_SELECT_TABLE);
			break;
		case R.id.btnContinueBrowse:
			actionFinish();
			break;
		}
	}

	/**
	 * Checks run in order: something selected, then for new orders valid people and a chosen
	 * table. The button is disabled before sending and re-enabled in onResponse or onFailure,
	 * which blocks double submits. Without a user id and token, the login screen opens and a
	 * successful login re-runs submit.
	 */
	private void submit() {
		Map<String, CommodityResponse> map = ProductSelectCommon
			.getInstance(this).getBuyNum(mySelfCommodityBean);
		if(Utils.isMapEmpty(map)){
			ToastUtil.show(this, R.string.hint_not_selected_food);
			return ;
		}
		String people = "";
		// Only new orders need people and a table; adding dishes sends people as "".
		if (TextUtils.isEmpty(order_id)) {
			people = mPeopleEt.getText().toString().trim();
			if (!VerifyCommon.isCorrectPeople(this, people)) {
				return;
			}
			if (mSelectedDesk == null) {
				ToastUtil.show(this, R.string.hint_table_et);
				return;
			}
		}
		String message = null;
		if (isInput) {
			message = mClaimBtn.getText().toString().trim();
		}
		mSubmitBtn.setEnabled(false);

		if (!TextUtils.isEmpty(mDbConfig.getUserId())
				&& !TextUtils.isEmpty(mDbConfig.getToken())) {
			// deskId is "" only when no table was chosen, which submit allows only for an existing
			// order.
			String deskId = mSelectedDesk == null ? "" : String
					.valueOf(mSelectedDesk.getId());
			// The total goes through MoneyUtil's two-decimal text form and is parsed back to a
			// float before sending.
			float totalMoneyD = Float.valueOf(MoneyUtil
					.convertTwoDecimal(String.valueOf(totalPrice)));
			mShopBiz.addGoShopOrder(
					mInvoicesType, mInvoicesInfo, people,
					mySelfCommodityBean.getShop_id(), totalMoneyD, deskId, mAdapter.getDataSource(), message, order_id);
		} else {
			ToastUtil.show(this, R.string.please_login);
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
		}
	}

	/**
	 * Sums over the store's selection map, not the adapter list; for example 8.5 × 2 plus 3 × 1
	 * gives 20.0. An exception keeps whatever was summed so far, and the finally block always
	 * refreshes the label.
	 */
	private void getTotal() {
		try {
			totalPrice = 0f;
			Map<String, CommodityResponse> map = ProductSelectCommon
					.getInstance(this).getBuyNum(mySelfCommodityBean);
			if (Utils.isMapEmpty(map)) {
				totalPrice = 0;
				return;
			}

			for (Map.Entry<String, CommodityResponse> entry : map
					.entrySet()) {
				totalPrice = entry.getValue().getPrice()
						* entry.getValue().getBuyNumber() + totalPrice;
			}
		} catch (Exception e) {
			// 出错时仍显示已累计的金额
		} finally {
			tvTotalPrice.setText(String.format(getString(R.string.format_money),
					MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
		}
	}

	/**
	 * A count of 0 removes the row, otherwise the row is replaced; the total is recomputed from
	 * the store, and an emptied list closes the screen.
	 */
	@Override
	public void process(int position, CommodityResponse entity) {
		if (entity != null && entity.getBuyNumber() == 0) {
			mDataSource.remove(position);
		} else {
			mDataSource.set(position, entity);
		}
		getTotal();
		mAdapter.update(mDataSource);
		if (Utils.isCollectionEmpty(mDataSource)) {
			actionFinish();
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Any reply re-enables submit, including a failed order that ends in a dialog.
		mSubmitBtn.setEnabled(true);
		if (response instanceof GenerateOrderResponse) {
			final GenerateOrderResponse mResponse = (GenerateOrderResponse) response;
			if (mResponse.isResult()) {
				if (!TextUtils.isEmpty(order_id)) {
					// Adding to an order sends broadcast 707 in addition to the 705 that every
					// successful order sends.
					sendBroadcast(707);
					ToastUtil.show(this, R.string.success_add_order_info);
				} else {
					ToastUtil.show(this, R.string.order_status_start);
				}
				// Clears this shop's selection so the cart starts empty, then opens the order
				// detail with source 3 and the returned order id and closes this screen.
				ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 0);
				Bundle bundle = new Bundle();
				bundle.putInt("source", 3);
				bundle.putString("data", mResponse.getOrder_id());
				sendBroadcast(705);
				startIntent(ToShopOrderDetailActivity.class, bundle);
				finish();
			} else {
				// A failed order that lists items has changed prices: the store takes the new
				// prices, then the dialog either resubmits as-is or copies the prices into the
				// shown list.
				if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
					ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 2);
					DialogUtils.showDialog(this,
							R.string.generate_order_confrim_message,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 继续下单
									submit();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 购物车修改价格
									mDataSource.clear();
									mDataSource.addAll(mAdapter
											.getDataSource());
									List<CommodityResponse> beanList = mResponse
											.getResult_list();
									int count = beanList.size();
									int size = mDataSource.size();
									for (int i = 0; i < count; i++) {
										CommodityResponse bean = beanList.get(i);
										for (int j = 0; j < size; j++) {
											CommodityResponse resp = mDataSource.get(j);
											if (resp.getId().equalsIgnoreCase(bean.getFood_id())){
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
		} else if (response instanceof DeskListResponse[]) {
			DeskListResponse[] mResponse = (DeskListResponse[]) response;
			// Desks come grouped; every group is scanned, and a matching desk becomes the locked
			// selection. No match leaves the selection unchanged.
			if (mQcodeTableId != 0) {
				int size = mResponse.length;
				for (int i = 0; i < size; i++) {
					int length = mResponse[i].getList().size();
					for (int j = 0; j < length; j++) {
						if (mQcodeTableId == mResponse[i].getList().get(j)
								.getId()) {
							mTableBtn.setText(mResponse[i].getList().get(j).getDesk());
							mTableBtn.setEnabled(false);
							mSelectedDesk = mResponse[i].getList().get(j);
						}
					}
				}
			} else {
				// Without a pending table id, the lists go to the chooser, which reports a pick
				// through onChooseDesk.
				mChooseDeskCommon.update(mResponse);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		mSubmitBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	/**
	 * Free text comes first, then each non-empty tag, comma-joined with the last comma cut; "less
	 * spicy" with {"no onion"} gives "less spicy,no onion". Tag order follows HashSet iteration,
	 * and nothing at all gives empty text.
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
			message = buff.substring(0, buff.length() - 1);
		}
		mClaimBtn.setText(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CLAIM:
				mEntryClaim = data.getStringExtra("extras_message");
				mClaimSelectSet = (HashSet<String>) data
						.getSerializableExtra("extras_select");
				// When both parts are empty, the hint is restored and the break skips
				// convertString.
				if (TextUtils.isEmpty(mEntryClaim)
						&& Utils.isCollectionEmpty(mClaimSelectSet)) {
					isInput = false;
					mClaimBtn.setText(R.string.hint_claim_et);
					break;
				} else {
					isInput = true;
				}
				convertString();
				break;
			case REQUEST_CODE_INVOICES:
				mInvoicesInfo = data.getStringExtra("extras_message");
				mInvoicesType = data.getIntExtra("extras_selected", 2);
				mInvoicesBtn.setText(mInvoicesInfo);
				break;
			// A successful login retries submit with the button kept disabled; a cancelled login
			// re-enables it below.
			case REQUEST_CODE_LOGIN:
				mSubmitBtn.setEnabled(false);
				submit();
				break;
			case REQUEST_CODE_SELECT_TABLE:
				DeskResponse desk = (DeskResponse) data
						.getSerializableExtra("DeskResponse");
				if (desk != null) {
					mSelectedDesk = desk;
					mTableBtn.setText(mSelectedDesk.getDesk());
				}
				break;
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				mSubmitBtn.setEnabled(true);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs only for new orders and stores a fresh snapshot of the extras. Desk id 0 is saved as ""
	 * so initialize ignores it, and with no desk the table fields stay unset.
	 */
	protected void saveCaterExInfo() {
		
		if (TextUtils.isEmpty(order_id)) {
			CaterExInfo caterExInf = new CaterExInfo();
			caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
			caterExInf.setInvoicesInfo(mInvoicesInfo);
			caterExInf
					.setBookPeopleNumber(mPeopleEt.getText().toString().trim());
			caterExInf.setMessageSelf(mEntryClaim);
			caterExInf.setMessageSelect(DestineCommon.setToString(
					mClaimSelectSet).toString());
			if (mSelectedDesk != null) {
				caterExInf.setTableId(mSelectedDesk.getId() == 0 ? "" : String
						.valueOf(mSelectedDesk.getId()));
				caterExInf
						.setTableName(TextUtils.isEmpty(mSelectedDesk.getDesk()) ? ""
								: String.valueOf(mSelectedDesk.getDesk()));
			}
			ProductSelectCommon.getInstance(this).updateCaterEx(mySelfCommodityBean,
					caterExInf);
		}
	}
	
	/**
	 * Remarks are always cleared; invoice, people and table are reset only for new orders, and the
	 * table is kept when mIsQcodeCom is set.
	 */
	private void clearCaterExInfo(){
		mClaimBtn.setText("");
		if(!Utils.isCollectionEmpty(mClaimSelectSet))
			mClaimSelectSet.clear();
		mEntryClaim = "";
		isInput = false;
		if (TextUtils.isEmpty(order_id)) {
			mInvoicesBtn.setText("");
			mInvoicesInfo = "";
			mInvoicesType = 0;
			if(TextUtils.isEmpty(mIsQcodeCom)){
				mTableBtn.setText("");
				mSelectedDesk = null;
			}
			mPeopleEt.setText("");
			if(!Utils.isCollectionEmpty(mClaimSelectSet))
				mClaimSelectSet.clear();
		}
	}
	
	/**
	 * Only the confirm button acts: it clears the shop's stored selection first, then the screen's
	 * extras.
	 */
	private void clearDialog(){
		DialogUtils.showDialog(this, R.string.clear_pre_select_tip, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProductSelectCommon.getInstance(GenerateOrderActivity.this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 2);
				clearCaterExInfo();
			}
		}, null);
	}
	
	/**
	 * Reuses the current desk object when there is one, updating its id and name in place.
	 */
	@Override
	public void onChooseDesk(int id, String desk,
			String type) {
		if (mSelectedDesk == null) {
			mSelectedDesk = new DeskResponse();
		}
		mSelectedDesk.setId(id);
		mSelectedDesk.setDesk(desk);
		mTableBtn.setText(desk);
	}
}
