/*
 * Lets the user register with a mobile number, an SMS verification code and a password. A send
 * request locks the send button for a two-minute countdown. Each timer tick stores the time left
 * and posts a message, and the handler turns it into the button label. Every UserBiz call is
 * tagged with a request code through addRequestCode, and onResponse and onFailure branch on that
 * tag. When registration succeeds, the user info, password and token are stored, RESULT_OK is set
 * and the screen closes.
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
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.UserResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener {

	private EditText mMobileEt;
	private Button mSendAuthCodeBtn;
	private Button mSubmitBtn;
	private EditText mVerificationCodeEt;
	private EditText mPasswordEt;

	private UserBiz mUserBiz;
	private CountDownTimer mCountDownTimer;
	/**
	 * Label shown during the countdown; %s is filled with the whole seconds left.
	 */
	private String pattern = "%s秒后重发";
	/**
	 * True when a new code may be requested. startCountdown sets it false and endCountdown sets it
	 * true again.
	 */
	private boolean isTryAgain = true;
	/**
	 * 重新请求验证码时长:2分钟
	 */
	private static final long MAX_TYR_AGAIN_TIME = 2 * 60 * 1000;
	/**
	 * Last remaining time reported by the timer; 0 tells the handler the countdown is idle.
	 */
	private long milliseconds = MAX_TYR_AGAIN_TIME;

	/**
	 * 计时器间隔:1秒
	 */
	private static final long COUNT_DOWN_INTERVAL = 1000;

	private static final int HANDLER_CODE_TIMING = 1;
	/**
	 * 验证码类型:1为注册
	 */
	private static final int SECURITY_CODE_REGIST_TYPE = 1;

	/**
	 * These tags must match the cases in onResponse and onFailure, or the result is ignored.
	 */
	private static final int HTTP_REQUEST_CODE_SEND = 1;
	private static final int HTTP_REQUEST_CODE_REGISTER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.register);
	}

	@Override
	protected void findView() {
		mMobileEt = (EditText) findViewById(R.id.mobile_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		mVerificationCodeEt = (EditText) findViewById(R.id.etVerificationCode);
		mSendAuthCodeBtn = (Button) findViewById(R.id.send_auth_code_btn);
		mSendAuthCodeBtn.setOnClickListener(this);
		mSubmitBtn = (Button) findViewById(R.id.register_btn);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Converts milliseconds to whole seconds, for example 119500 / 1000 = 119, which gives
		// "119秒后重发". At 0 it restores the normal label and sets the button's enabled state from
		// isTryAgain.
		public void dispatchMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HANDLER_CODE_TIMING:
				if (milliseconds != 0) {
					mSendAuthCodeBtn.setText(String.format(pattern,
							milliseconds / COUNT_DOWN_INTERVAL + ""));
				} else {
					mSendAuthCodeBtn.setText(R.string.get_verification_code);
					mSendAuthCodeBtn.setEnabled(isTryAgain);
				}
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * Clears isTryAgain before the timer starts, so further clicks during the 120000 ms countdown
	 * are ignored.
	 */
	private void startCountdown() {
		isTryAgain = false;
		mCountDownTimer = new CountDownTimer(MAX_TYR_AGAIN_TIME,
				COUNT_DOWN_INTERVAL) {
			@Override
			public void onFinish() {
				endCountdown();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				milliseconds = millisUntilFinished;
				handler.sendEmptyMessage(HANDLER_CODE_TIMING);
			}
		}.start();
	}

	/**
	 * milliseconds and isTryAgain are reset before the message is posted, so the handler shows the
	 * normal label with the button enabled.
	 */
	private void endCountdown() {
		mSendAuthCodeBtn.setEnabled(true);
		milliseconds = 0;
		isTryAgain = true;
		handler.sendEmptyMessage(HANDLER_CODE_TIMING);
	}

	@Override
	public void onClick(View v) {
		// The phone number is checked before the switch, so both buttons need a valid number.
		String phone = mMobileEt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(RegisterActivity.this,
					R.string.faild_register_empty_phone);
			return;
		}
		if (!Utils.isTel(phone)) {
			ToastUtil.show(RegisterActivity.this,
					R.string.faild_register_pattern_phone);
			return;
		}
		switch (v.getId()) {
		case R.id.send_auth_code_btn:
			if (isTryAgain) {
				// The tag is set before the request so its result reaches the
				// HTTP_REQUEST_CODE_SEND branch. startCountdown has already made isTryAgain false,
				// so setEnabled then disables the button.
				mUserBiz.addRequestCode(HTTP_REQUEST_CODE_SEND);
				mUserBiz.sendAuthCode(phone, SECURITY_CODE_REGIST_TYPE);
				startCountdown();
				mSendAuthCodeBtn.setEnabled(isTryAgain);
			}
			break;
		case R.id.register_btn:
			String verificationCode = mVerificationCodeEt.getText().toString()
					.trim();
			// The code must be exactly 6 digits.
			if (TextUtils.isEmpty(verificationCode)
					|| !Utils.isNumeric(verificationCode)
					|| verificationCode.length() != 6) {
				ToastUtil.show(RegisterActivity.this,
						R.string.hint_register_verificationCode);
				return;
			}
			// Kept in a field so onResponse can save it after a successful registration; its
			// length must be 6 to 12.
			password = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(RegisterActivity.this,
						R.string.hint_register_password);
				return;
			}
			if (password.length() < 6 || password.length() > 12) {
				ToastUtil.show(RegisterActivity.this,
						R.string.hint_register_password);
				return;
			}
			mUserBiz.addRequestCode(HTTP_REQUEST_CODE_REGISTER);
			mUserBiz.register(phone, "", mPasswordEt.getText().toString(),
					verificationCode);
			// Submitting stays disabled until onResponse or onFailure enables it again.
			mSubmitBtn.setEnabled(false);
			break;
		default:
			break;
		}
	}

	private String password;

	@Override
	public void onResponse(Object object, int requestCode) {
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEND:
			if (object instanceof Boolean) {
				Boolean data = (Boolean) object;
				// A false result shows the already-registered message and leaves the countdown
				// running.
				if (!data) {
					ToastUtil.show(RegisterActivity.this,
							R.string.faild_regist_have_registed);
					break;
				}
				// isTryAgain is still false during the countdown, so the button stays disabled.
				mSendAuthCodeBtn.setEnabled(isTryAgain);
			}
			break;
		case HTTP_REQUEST_CODE_REGISTER:
			mSubmitBtn.setEnabled(true);
			if (object instanceof UserResponse) {
				UserResponse bean = (UserResponse) object;
				ToastUtil.show(this, R.string.success_register);
				sendBroadcast(706);
				SPreferenceConfig mDbCofnig = new SPreferenceConfig(this);
				mDbCofnig.updateUserInfo(bean);
				mDbCofnig.setPassword(password);
				ProductSelectCommon.getInstance(this).updateMyself(
						String.valueOf(bean.getId()));
				mUserBiz.resetToken(bean.getToken());
				setResult(RESULT_OK);
				RegisterActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String message, int httpCode, int requestCode) {
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEND:
			// endCountdown unlocks the button right away, and cancel stops the timer so onFinish
			// does not fire later.
			endCountdown();
			mCountDownTimer.cancel();
			break;
		case HTTP_REQUEST_CODE_REGISTER:
			mSubmitBtn.setEnabled(true);
			break;
		default:
			break;
		}
		// The failure message is shown for every request code.
		ToastUtil.show(RegisterActivity.this, message);
	}

}
