package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.UserResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 * 登录界面：登录成功后 setResult(RESULT_OK)
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener {

	private static final int REQUEST_CODE_REGISTER = 1;

	private EditText mMobileEt;
	private EditText mPasswordEt;
	private Button mLoginBtn;

	private UserBiz mUserBiz;
	private SPreferenceConfig mDbCofnig;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.login);
	}

	@Override
	protected void findView() {
		mMobileEt = (EditText) findViewById(R.id.mobile_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
		findViewById(R.id.to_register_btn).setOnClickListener(this);
		findViewById(R.id.forget_password_btn).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mDbCofnig = new SPreferenceConfig(this);
		mMobileEt.setText(mDbCofnig.getUserMobile());
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String phone = mMobileEt.getText().toString().trim();
			password = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(phone) || !Utils.isTel(phone)) {
				ToastUtil.show(this, "请输入正确的手机号码");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, "请输入密码");
				return;
			}
			mLoginBtn.setEnabled(false);
			mUserBiz.login(phone, password);
			break;
		case R.id.to_register_btn:
			startActivityForResult(RegisterActivity.class, REQUEST_CODE_REGISTER);
			break;
		case R.id.forget_password_btn:
			startIntent(BackPasswordActivity.class);
			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		mLoginBtn.setEnabled(true);
		if (response instanceof UserResponse) {
			UserResponse bean = (UserResponse) response;
			ToastUtil.show(this, "登录成功");
			// 保存信息
			mDbCofnig.updateUserInfo(bean);
			mDbCofnig.setPassword(password);
			ProductSelectCommon.getInstance(this).updateMyself(
					String.valueOf(bean.getId()));
			// 重置token
			mUserBiz.resetToken(bean.getToken());
			sendBroadcast(706);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		mLoginBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功即已登录
		if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
