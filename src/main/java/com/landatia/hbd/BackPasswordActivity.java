/*
 * Resets a password by phone number. Send requests a verification code and starts a two-minute
 * countdown that disables its button, and Submit sends the phone, new password and code through
 * UserBiz. Both buttons first check the phone number. isTryAgain and milliseconds carry the
 * countdown state, and the handler turns them into the button's label and enabled state.
 * onResponse and onFailure branch on the request code set before each call.
 */
package com.landatia.hbd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landatia.hbd.biz.UserBiz;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 * 找回密码
 */
@SuppressLint("HandlerLeak")
public class BackPasswordActivity extends BaseActivity implements
		View.OnClickListener, OnHttpListener {

	/**
	 * 倒数计时间隔
	 */
	private static final long COUNT_DOWN_INTERVAL = 1000;

	/**
	 * 最多重试时间
	 */
	private static final long MAX_TYR_AGAIN_TIME = 2 * 60 * 1000;

	/**
	 * 处理到时事件
	 */
	private static final int HANDLER_CODE_TIMING = 1;

	/**
	 * 发送验证码请求
	 */
	private static final int HTTP_REQUEST_CODE_SEND = 1;

	/**
	 * 修改密码请求
	 */
	private static final int HTTP_REQUEST_CODE_MODIFY = 2;

	/**
	 * 修改密码的验证码类型用2
	 */
	private static final int SECURITY_CODE_AULTPWD_TYPE = 2;

	/**
	 * 手机号
	 */
	private EditText mMobileEt;

	/**
	 * 验证数字 edit
	 */
	private EditText verificationCodeEt;

	/**
	 * 登录密码
	 */
	private EditText mPasswordEt;

	/**
	 * 提交按钮
	 */
	private Button mSubmitBtn;

	/**
	 * 发送验证码
	 */
	private Button mSendAuthCodeBtn;

	/**
	 * 倒数计时
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * 获取验证码 格式
	 */
	private String pattern = "%s秒后重发";

	/**
	 * 获取验证码时间
	 */
	private long milliseconds = MAX_TYR_AGAIN_TIME;

	/**
	 * 验证码时间超过2分钟标识
	 */
	private boolean isTryAgain = true;

	private UserBiz mUserBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.back_password);
	}

	@Override
	protected void findView() {
		mMobileEt = (EditText) findViewById(R.id.mobile_et);
		verificationCodeEt = (EditText) findViewById(R.id.verificationCode_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);

		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(this);

		mSendAuthCodeBtn = (Button) findViewById(R.id.send_auth_code_btn);
		mSendAuthCodeBtn.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// Cleared before the timer starts, so onClick refuses a second send until endCountdown
		// sets it again.
		isTryAgain = false;
		mCountDownTimer = new CountDownTimer(MAX_TYR_AGAIN_TIME,
				COUNT_DOWN_INTERVAL) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick stores the remaining time and posts to the handler, which updates the
				// label; for example, 119500 ms shows as 119 seconds.
				milliseconds = millisUntilFinished;
				handler.sendEmptyMessage(HANDLER_CODE_TIMING);
			}

			@Override
			public void onFinish() {
				endCountdown();
			}

		}.start();
	}

	/**
	 * 结束倒计时
	 */
	private void endCountdown() {
		mSendAuthCodeBtn.setEnabled(true);
		// Zero milliseconds tells the handler to restore the default label instead of showing a
		// countdown.
		milliseconds = 0;
		isTryAgain = true;
		handler.sendEmptyMessage(HANDLER_CODE_TIMING);
	}

	Handler handler = new Handler() {
		// Overriding dispatchMessage and then calling super keeps normal handleMessage delivery
		// working.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_CODE_TIMING:
				if (milliseconds != 0) {
					mSendAuthCodeBtn.setText(String.format(pattern,
							String.valueOf(milliseconds / 1000)));
				} else {
					mSendAuthCodeBtn.setText(R.string.get_verification_code);
					mSendAuthCodeBtn.setEnabled(isTryAgain);
				}
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		String phone = mMobileEt.getText().toString();

		// The phone checks run for both buttons, so Submit also needs a valid number.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, R.string.faild_register_empty_phone);
			return;
		}

		if (!Utils.isTel(phone)) {
			ToastUtil.show(this, R.string.faild_register_pattern_phone);
			return;
		}
		switch (v.getId()) {

		case R.id.send_auth_code_btn:
			if (isTryAgain) {
				mUserBiz.addRequestCode(HTTP_REQUEST_CODE_SEND);
				mUserBiz.sendAuthCode(phone, SECURITY_CODE_AULTPWD_TYPE);
				startCountdown();
				// isTryAgain is now false, so this disables the button for the length of the
				// countdown.
				mSendAuthCodeBtn.setEnabled(isTryAgain);
			}
			break;

		case R.id.submit_btn:

			String authCode = verificationCodeEt.getText().toString().trim();
			// The code must be exactly six digits, so 12345 and 12a456 are both rejected.
			if (TextUtils.isEmpty(authCode) || !Utils.isNumeric(authCode)
					|| authCode.length() != 6) {
				ToastUtil.show(this, R.string.hint_register_verificationCode);
				return;
			}

			String password = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, R.string.hint_register_password);
				return;
			}

			// Password length must be 6 to 12 characters inclusive; an empty password and an
			// out-of-range one show the same hint.
			if (password.length() < 6 || password.length() > 12) {
				ToastUtil.show(this, R.string.hint_register_password);
				return;
			}

			mUserBiz.addRequestCode(HTTP_REQUEST_CODE_MODIFY);
			mUserBiz.changePassword(phone, password, authCode);
			// Stays disabled until onResponse or onFailure for the modify request re-enables it.
			mSubmitBtn.setEnabled(false);

			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEND:
			// A successful send keeps the button disabled while the countdown runs, because
			// isTryAgain stays false until it ends.
			mSendAuthCodeBtn.setEnabled(isTryAgain);
			break;

		case HTTP_REQUEST_CODE_MODIFY:
			mSubmitBtn.setEnabled(true);
			// A non-Boolean response re-enables Submit without any message.
			if (response instanceof Boolean) {
				if ((Boolean) response) {
					ToastUtil.show(this, R.string.success_modify_password);
					finish();
				} else {
					ToastUtil.show(this, R.string.faild_modify_password);
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {

		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEND:
			// A failed send ends the countdown at once so the user can retry. Cancelling
			// afterwards stops later ticks from overwriting the restored label.
			endCountdown();
			mCountDownTimer.cancel();
			break;

		case HTTP_REQUEST_CODE_MODIFY:
			mSubmitBtn.setEnabled(true);
			break;
		}
		ToastUtil.show(this, msg);
	}

}
