/*
 * Form for a new delivery address. onClick checks the consignee name, address and phone in that
 * order and stops at the first bad field with its own message. It then sends the address through
 * AddressBiz with the button disabled. The AddressResponse from the reply goes back to the caller
 * as "data" with RESULT_OK.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 * 新增收货地址：成功后把新地址放在 "data" 里 setResult(RESULT_OK)
 */
public class MeAddressAddActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener {

	private EditText mUserNameEt, mLocationEt, etPhone;
	private CheckBox mDefaultCb;
	private Button mAddBtn;
	private AddressBiz mAddressBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.me_address_add);
	}

	@Override
	protected void findView() {
		mUserNameEt = (EditText) findViewById(R.id.userName_et);
		etPhone = (EditText) findViewById(R.id.etPhone);
		mLocationEt = (EditText) findViewById(R.id.location_et);
		mDefaultCb = (CheckBox) findViewById(R.id.isDefault_cb);
		mAddBtn = (Button) findViewById(R.id.btnSave);
		mAddBtn.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mAddressBiz = new AddressBiz(this);
		mAddressBiz.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		String userName = mUserNameEt.getText().toString().trim();
		// 验证收货人合法性
		if (!VerifyCommon.isCorrectUserName(this, userName)) {
			// VerifyCommon shows its own error, so this method just stops.
			return;
		}
		String address = mLocationEt.getText().toString().trim();
		// The trimmed length must be 1 to 50 characters. For example, 51 characters gets the same
		// message as an empty field.
		if (TextUtils.isEmpty(address) || address.length() > 50) {
			ToastUtil.show(this, "请输入50字以内的收货地址");
			return;
		}
		String phone = etPhone.getText().toString().trim();
		if (!Utils.isTel(phone)) {
			ToastUtil.show(this, "请输入正确的手机号码");
			return;
		}
		mAddBtn.setEnabled(false);
		// The checkbox is sent as 1 for the default address and 0 otherwise.
		mAddressBiz.addAddressInfo(userName, phone, address, mDefaultCb.isChecked() ? 1 : 0);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// The button is re-enabled on any reply, so a reply that is not an address leaves the form
		// open for another try.
		mAddBtn.setEnabled(true);
		if (response instanceof AddressResponse) {
			Intent intent = new Intent();
			intent.putExtra("data", (AddressResponse) response);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		mAddBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}
}
