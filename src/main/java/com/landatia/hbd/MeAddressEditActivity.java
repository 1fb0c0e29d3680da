/*
 * Shows an address passed in the starting Intent's "data" extra and lets the user edit the name,
 * phone and address text, toggle the default flag, or fill the address from a Baidu location fix.
 * Edit and delete requests go through AddressBiz. initialize must run after findView because it
 * fills the views found there; with no extras the screen finishes without creating the biz or
 * location client. Each request sets a request code before calling AddressBiz, and onResponse uses
 * that code to return status 1 with the updated address or status 2 for a deletion. Buttons are
 * disabled while a request is out and re-enabled by either callback.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 * @decription 修改地址界面
 */
public class MeAddressEditActivity extends BaseActivity implements
		View.OnClickListener, BDLocationListener, OnHttpListener {
	/**
	 * Request codes handed to AddressBiz before each call and read back in onResponse to tell an
	 * edit result from a delete result.
	 */
	private static final int HTTP_REQUEST_CODE_EDIT = 1; // 编辑地址
	private static final int HTTP_REQUEST_CODE_DELETE = 2; // 删除地址

	private ImageView isDefaultIv;
	private EditText mUserNameEt, mLocationEt, etPhone;
	private Button mAddBtn, mDeleteBtn;

	/**
	 * Address received from the caller; its id is sent with edit and delete requests and copied
	 * into the returned result.
	 */
	private AddressResponse resp;
	private AddressBiz mAddressBiz;
	// 百度定位
	private LocationClient mLocationClient = null;

	/**
	 * Values captured when save is tapped; onResponse builds the returned address from these
	 * rather than from the fields' current text.
	 */
	private String userName, address, phone;
	private int isDefault = 0; // 是否默认收货地址，0为非，1为默认

	@Override
	protected void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.me_address_edit);
	}

	@Override
	protected void findView() {
		findViewById(R.id.startLocate_iv).setOnClickListener(this); // 开始定位
		mUserNameEt = (EditText) findViewById(R.id.userName_et);
		findViewById(R.id.me_shop_rllayout).setOnClickListener(this);
		findViewById(R.id.clear_btn).setOnClickListener(this);
		isDefaultIv = (ImageView) findViewById(R.id.isDefault_iv); // 是否为默认地址

		// 手机和地址
		mLocationEt = (EditText) findViewById(R.id.location_et);
		mLocationEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Warns once the text reaches 50 characters but does not trim it; the hard limit
				// is checked on save, where only more than 50 is rejected.
				if (s.length() > 49) {
					ToastUtil.show(MeAddressEditActivity.this,
							R.string.faild_address_len_upper_limit);
				}
			}
		});

		etPhone = (EditText) findViewById(R.id.etPhone);
		mAddBtn = (Button) findViewById(R.id.btnSave);
		mAddBtn.setOnClickListener(this);
		mDeleteBtn = (Button) findViewById(R.id.deleteBtn);
		mDeleteBtn.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			// The caller must put an AddressResponse under "data"; every field below is read from
			// it.
			resp = (AddressResponse) bundle.getSerializable("data");
			etPhone.setText(resp.getPhone());
			mLocationEt.setText(resp.getAddress());
			mUserNameEt.setText(resp.getDelivery_name());
			isDefault = resp.getIs_default();
			isDefaultIv
					.setBackgroundResource(resp.getIs_default() == 0 ? R.drawable.choose_address_default_ic
							: R.drawable.choose_address_selected_ic);

			// The location client is created here but only started when the locate icon is tapped.
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
			mAddressBiz = new AddressBiz(this);
			mAddressBiz.setHttpListener(this);
		}
	}

	/** 开始定位 */
	private void startLocate() {
		// Starts only when a client exists and is not already running; otherwise the
		// already-positioning message is shown.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
			findViewById(R.id.base_progress_gif_iv).setVisibility(View.VISIBLE);
		} else {
			ToastUtil.show(this, R.string.is_positioning);
		}
	}

	/** 停止百度定位服务 */
	private void stopBaiduLocate() {
		if (mLocationClient == null) {
			mLocationClient = BaiduCommon.initBaiduLocate(this, this);
		}

		// Stops only a running client, then clears the field and hides the progress animation
		// shown by startLocate.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
			findViewById(R.id.base_progress_gif_iv).setVisibility(View.GONE);
		}
	}

	/** 按键点击分发 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave: // 保存按钮
			// Checks run in the order name, address, phone; the first failure shows its message
			// and nothing is sent.
			userName = mUserNameEt.getText().toString().trim();

			// 验证收货人合法性
			if (VerifyCommon.isCorrectUserName(this, userName)) {
				address = mLocationEt.getText().toString().trim();

				if (TextUtils.isEmpty(address)) {
					ToastUtil.show(this, R.string.faild_input_addres);
					return;
				} else if (address.length() > 50) {
					ToastUtil.show(this, R.string.faild_input_length_addres);
					return;
				}

				phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(this, R.string.faild_input_phone);
					return;
				} else if (!Utils.isTel(phone)) {
					ToastUtil.show(this, R.string.faild_addr_input_phone);
					return;
				}

				// Stays disabled until onResponse or onFailure re-enables it, so a second tap
				// cannot send a duplicate edit.
				mAddBtn.setEnabled(false);
				mAddressBiz.addRequestCode(HTTP_REQUEST_CODE_EDIT);
				mAddressBiz.editAddressInfo(userName, phone, address, isDefault,
						resp.getId());
			}
			break;
		case R.id.clear_btn:
			etPhone.setText("");
			mLocationEt.setText("");
			mUserNameEt.setText("");
			// Clearing also resets the default flag to 0 and its icon.
			isDefault = 0;
			isDefaultIv
					.setBackgroundResource(R.drawable.choose_address_default_ic);
			break;
		case R.id.startLocate_iv: // 开始定位
			startLocate();
			break;
		case R.id.me_shop_rllayout: // 默认地址
			// Flips 0 to 1 and 1 to 0; only the local flag changes, and it is sent with the next
			// save.
			isDefault = isDefault == 0 ? 1 : 0; // 是否为默认地址
			isDefaultIv
					.setBackgroundResource(isDefault == 0 ? R.drawable.choose_address_default_ic
							: R.drawable.choose_address_selected_ic);
			break;
		case R.id.deleteBtn: // 删除按钮
			// Delete is sent without a confirmation step or field checks, using only the id of the
			// passed-in address.
			mDeleteBtn.setEnabled(false);
			mAddressBiz.addRequestCode(HTTP_REQUEST_CODE_DELETE);
			mAddressBiz.delAddressInfo(resp.getId());
			break;
		default:
			break;
		}
	}

	/** 销毁时停止百度定位服务 */
	@Override
	protected void onDestroy() {
		// Stopping location here keeps updates from continuing after the screen closes.
		super.onDestroy();
		stopBaiduLocate();
	}

	/** 百度定位回调 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only a fix with non-zero latitude and a street name fills the address field; locating
		// then stops, so one fix is applied.
		if (location != null && location.getLatitude() != 0.0
				&& location.getLatitude() != 0.0
				&& !TextUtils.isEmpty(location.getStreet())) {
			mLocationEt.setText(location.getStreet());
			stopBaiduLocate();
		}
	}

	/** http请求成功回调 */
	@Override
	public void onResponse(Object response, int requestCode) {
		mDeleteBtn.setEnabled(true);
		mAddBtn.setEnabled(true);

		// Only a Boolean true counts as success; any other response object leaves the screen open
		// with buttons re-enabled.
		if (response instanceof Boolean && (Boolean) response) {
			Intent intent = new Intent();

			switch (requestCode) {
			case HTTP_REQUEST_CODE_EDIT: // 编辑地址
				// The returned address is rebuilt from the values captured when save was tapped
				// plus the original id.
				AddressResponse bean = new AddressResponse();
				bean.setAddress(address);
				bean.setPhone(phone);
				bean.setIs_default(isDefault);
				bean.setId(resp.getId());
				bean.setDelivery_name(userName);

				intent.putExtra("data", bean);
				// Status 1 tells the caller the address was edited, status 2 that it was deleted.
				intent.putExtra("status", 1);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case HTTP_REQUEST_CODE_DELETE: // 删除地址
				intent.putExtra("status", 2);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/** http请求失败回调 */
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Failure re-enables both buttons whichever request failed and shows the message given by
		// the callback.
		mDeleteBtn.setEnabled(true);
		mAddBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}
}
