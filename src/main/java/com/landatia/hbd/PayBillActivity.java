/*
 * Lists nearby shops that accept bill payment, paged by the device's position, and lets the user
 * look up an order by number or open the code scanner. Coordinates come either from saved
 * preferences in initialize or from the first usable Baidu fix in onReceiveLocation. Both write
 * mLongitude and mLatitude, which onRefresh and onLoad need to be non-zero before they send a
 * request. Each request goes through mPaybillBiz, tagged by addRequestCode just before the call.
 * onResponse branches on that tag: refresh replaces mDataSource, load-more appends to it, and 111
 * opens the order detail.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.adapter.PaybillShopAdapter;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.PayBillRecord;
import com.landatia.hbd.model.QrcodeShopResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserLocation;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class acts as its own listener for clicks, location fixes, HTTP results, row taps and
 * pull-to-refresh/load-more, so every callback shares the fields below.
 */
public class PayBillActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, OnHttpListener, AdapterView.OnItemClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener // 我要买单页
{

	private AutoListView mListView;

	private LocationClient mLocationClient = null;

	/**
	 * Page index sent with each list request: onRefresh sets it to START_PAGE and onLoad
	 * increments it before asking, so after a refresh the first load asks for page 2.
	 */
	private int mCurrentPage = 0;

	private int mPageCount = Constants.PAGE_SIZE;

	/**
	 * Zero means no position is known yet; onRefresh and onLoad then send nothing and only
	 * complete the list's pending state.
	 */
	private double mLongitude, mLatitude;

	/**
	 * Single backing list for the adapter: a refresh clears and refills it, load-more appends to
	 * it, and the whole list is passed to update each time.
	 */
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();

	private PaybillShopAdapter mShopAdapter;

	private SPreferenceConfig mDbConfig;

	private DbUserLocation mUserLocationDB;

	private UserLocation userLocation;

	private View mNotExistView;

	private TextView mNotExistsTv;

	private PayBillBiz mPaybillBiz;

	private PayBillRecord mPaybillResp;

	private EditText mEtPayAmount;

	private static final int START_PAGE = 1;

	/**
	 * Tags registered with addRequestCode so onResponse can tell a first-page result from an
	 * appended page.
	 */
	private static final int HTTP_REQUEST_CODE_REFRESH = 1;

	private static final int HTTP_REQUEST_CODE_MORE = 2;

	/**
	 * Set when saved coordinates were loaded, so the list was already requested with them and the
	 * first live fix does not request it a second time.
	 */
	private Boolean isLongitude = false;

	@Override
	protected void onCreate(Bundle savedInstanceState, String localClassName) {
		setContentView(R.layout.paybill_shops_frement);
	}

	@Override
	protected void findView() {
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		mEtPayAmount = (EditText) findViewById(R.id.et_paybill_consume_amount);
		mEtPayAmount.addTextChangedListener(mAmounthWatcher);
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
		findViewById(R.id.rl_paybill_qcode).setOnClickListener(this);
		findViewById(R.id.rl_to_records).setOnClickListener(this);
		mListView = (AutoListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);
		mShopAdapter = new PaybillShopAdapter(PayBillActivity.this);
		mListView.setAdapter(mShopAdapter);
	}

	@Override
	protected void initialize() {
		mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		mPaybillBiz = new PayBillBiz(this);
		mPaybillBiz.setHttpListener(this);
		mPaybillBiz.unReceiverBroadcast();

		mUserLocationDB = new DbUserLocation(this);
		mDbConfig = new SPreferenceConfig(this);
		// Saved coordinates are stored as strings and must parse as doubles, otherwise
		// Double.valueOf throws.
		if (!TextUtils.isEmpty(mDbConfig.getLongitude()) && !TextUtils.isEmpty(mDbConfig.getLatitude())) {
			mLongitude = Double.valueOf(mDbConfig.getLongitude());
			mLatitude = Double.valueOf(mDbConfig.getLatitude());
			isLongitude = true;
		}
		showLoadingProgressDialog();
		// Requests page 1 only if coordinates were restored above; otherwise the first list
		// request waits for onReceiveLocation.
		onRefresh();

	}

	/**
	 * Stops the client only when it is running and then drops it, so onReceiveLocation and
	 * onDestroy can both call this and later calls do nothing.
	 */
	private void stopBaiduLocate() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is used only if it has a non-zero latitude and a non-empty address; other fixes
		// are ignored and the client keeps running for the next one.
		if (location != null && location.getLatitude() != 0 && location.getLatitude() != 0 && !TextUtils.isEmpty(location.getAddrStr())) {
			stopBaiduLocate();
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();

			userLocation = new UserLocation();
			userLocation.setLatitude(mLatitude);
			userLocation.setLongitude(mLongitude);
			userLocation.setCity(location.getCity());
			userLocation.setAddrStr(location.getAddrStr());
			userLocation.setStreet(location.getStreet());
			mUserLocationDB.addUserLocaiton(userLocation); // 记录本地
			// Without saved coordinates this is the first chance to load the list; with them, the
			// new position is only used by the next refresh or load.
			if (!isLongitude)
				onRefresh();
			// Saved after the refresh so the next launch can start listing at once from these
			// values.
			mDbConfig.setLongitude(String.valueOf(mLongitude));
			mDbConfig.setLatitude(String.valueOf(mLatitude));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// Only emptiness is checked; the typed text is sent as the order number, and the toast
			// asks for the last six digits of the order.
			if (TextUtils.isEmpty(mEtPayAmount.getText().toString())) {
				ToastUtil.show(this, "请输入订单后六位数字");
				return;
			}
			// Tag 111 routes the lookup result to the matching case in onResponse, which opens the
			// order detail.
			mPaybillBiz.addRequestCode(111);
			mPaybillBiz.getOrderByNumber(mEtPayAmount.getText().toString());
			break;
		case R.id.rl_to_records:
			startIntent(PayBillRecordsActivity.class);
			break;
		case R.id.rl_paybill_qcode:
			Bundle bundle = new Bundle();
			ShopResponse shopRes = new ShopResponse();
			// The scanner screen gets an empty ShopResponse under "data" and the value 2 under
			// "to_zxing".
			bundle.putSerializable("data", shopRes);
			bundle.putInt("to_zxing", 2);
			startIntent(ZxingActivity.class, bundle);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		stopBaiduLocate();
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroy();
		stopBaiduLocate();
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Both list states are completed because the failed request may have been either a refresh
		// or a load-more.
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
		dismissProgressDialog();
		ToastUtil.show(this, msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item is skipped, so tapping a row without data opens nothing.
		ShopResponse bean = (ShopResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			QrcodeShopResponse qrcodeRes = new QrcodeShopResponse();
			Bundle bundle = new Bundle();
			qrcodeRes.setShop_id(bean.getId());
			// The table id is converted to a string because QrcodeShopResponse stores it as text.
			qrcodeRes.setTable_id(String.valueOf(bean.getTable_id()));
			qrcodeRes.setShop_url(bean.getShop_url());
			qrcodeRes.setShop_name(bean.getName());
			bundle.putSerializable("data", qrcodeRes);
			bundle.putInt("id", bean.getId());
			bundle.putString("shopName", bean.getName());
			bundle.putString("shopLogo", bean.getLogo());
			bundle.putString("shopAddress", bean.getAddress());
			startIntent(PaybillPayActivity.class, bundle);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// The empty-state view is hidden on every response and shown again only by
		// clearDistanceAdapter.
		dismissProgressDialog();
		mListView.onRefreshComplete();
		mNotExistView.setVisibility(View.GONE);
		switch (requestCode) {

		case HTTP_REQUEST_CODE_REFRESH:
			// A first page that is not a ShopResponse array, or is empty, empties the list and
			// shows the no-data message.
			if (response instanceof ShopResponse[]) {
				ShopResponse[] shopListResponse = (ShopResponse[]) response;
				if (Utils.isArrayEmpty(shopListResponse))
					clearDistanceAdapter();
				else {
					mDataSource.clear();
					mDataSource.addAll(Arrays.asList(shopListResponse));
					mShopAdapter.update(mDataSource);
				}
			} else
				clearDistanceAdapter();
			break;
		case HTTP_REQUEST_CODE_MORE:
			mListView.onLoadComplete();
			if (response instanceof ShopResponse[]) {
				ShopResponse[] shopListResponse = (ShopResponse[]) response;
				// An empty or non-array extra page adds no rows and reports a result size of zero
				// to the list.
				if (Utils.isArrayEmpty(shopListResponse))
					mListView.setResultSize(0);
				else {
					mDataSource.addAll(Arrays.asList(shopListResponse));
					mShopAdapter.update(mDataSource);
				}
			} else
				mListView.setResultSize(0);
			break;
		case 111:
			// Any other response type under tag 111 is ignored and opens nothing.
			if (response instanceof PayBillRecord) {
				mPaybillResp = (PayBillRecord) response;
				Bundle bundle = new Bundle();
				bundle.putString("data", mPaybillResp.getOrder_id());
				startIntent(ToShopFirstAfterDetailActivity.class, bundle);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Empties the data source and adapter and shows the no-data text, so old shops never stay
	 * visible after an empty refresh.
	 */
	private void clearDistanceAdapter() {
		mDataSource.clear();
		mShopAdapter.update(mDataSource);
		mNotExistsTv.setText(R.string.no_data_for_filter);
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoad() {
		// Loading more needs a known position and at least one row already shown; otherwise it
		// only ends the loading state.
		if (mLongitude == 0 || mLatitude == 0 || mDataSource.size() == 0)
			mListView.onLoadComplete();
		else {
			mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
			mCurrentPage++;
			mPaybillBiz.getPaybillShops(mLongitude, mLatitude, mCurrentPage, mPageCount);
		}
	}

	@Override
	public void onRefresh() {
		if (mLongitude == 0 || mLatitude == 0)
			mListView.onRefreshComplete();
		else {
			mPaybillBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
			// Resets paging so the response replaces the list from page 1.
			mCurrentPage = START_PAGE;
			mPaybillBiz.getPaybillShops(mLongitude, mLatitude, mCurrentPage, mPageCount);
		}
	}

	/**
	 * Text before the latest edit, kept so an invalid edit can be rolled back.
	 */
	String beforeStr = "";
	/**
	 * Accepts digits with at most one dot and up to two digits after it: "", "12", "12." and
	 * "12.34" match, while "12.345" and "1.2.3" do not.
	 */
	Pattern p = Pattern.compile("\\d*([.]\\d{0,2})?");

	// 输入不符合格式(最多两位小数)时恢复为修改前的内容
	private TextWatcher mAmounthWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			beforeStr = s + "";
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				Matcher m = p.matcher(s.toString());
				if (!m.matches()) {
					// setText fires the watcher again, but the restored text passed the check
					// before, so it matches and the rollback stops there.
					mEtPayAmount.setText(beforeStr);
					// Moves the cursor to the end, since setText would otherwise reset its
					// position.
					mEtPayAmount.setSelection(mEtPayAmount.getText().toString().length());
				}
			}

		}

	};
}
