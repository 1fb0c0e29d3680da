/*
 * Binds a third-party login profile to a mobile number. The nickname, avatar URL, sex, unionid and
 * type come in through the launching intent's extras. The user first requests a registration
 * verification code, then submits the phone number, password and code together with that profile
 * through UserBiz. Both network calls answer through onResponse or onFailure and are told apart by
 * request code. A successful send starts a 120-second countdown that relabels the send button
 * through a Handler. A successful register saves the user locally, calls sendBroadcast(706) and
 * finishes with RESULT_OK.
 */
package com.landatia.hbd;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.UserResponse;
import com.landatia.hbd.widget.CircularImage;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.vendor.library.utils.imageloader.core.DisplayImageOptions;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class ThirdPartyActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener {
	/**
	 * 控件
	 */
	private CircularImage third_party_photo_iv;
	private TextView third_party_userName_tv;
	private EditText mMobileEt;
	private EditText mPasswordEt;
	private EditText mVerificationCodeEt;
	private Button mSendAuthCodeBtn;
	private Button mSubmitBtn;

	/**
	 * Each UserBiz call is tagged with one of these through addRequestCode so onResponse and
	 * onFailure know which call answered.
	 */
	private static final int HTTP_REQUEST_CODE_SEND = 1;
	private static final int HTTP_REQUEST_CODE_REGISTER = 2;

	/**
	 * 验证码类型:注册类型
	 */
	private static final int SECURITY_CODE_REGIST_TYPE = 1;

	/**
	 * 网络请求的对象
	 */
	private UserBiz mUserBiz;
	/**
	 * 重发验证码句式
	 */
	private String pattern = "%s秒后重发";
	/**
	 * 计算重发间隔
	 */
	private static final long COUNT_DOWN_INTERVAL = 1000L;

	/**
	 * 120 * 1000 = 120000 ms, the time before another code can be requested.
	 */
	private static final long MAX_TYR_AGAIN_TIME = 120 * 1000L;

	/**
	 * 倒计时
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * 是否可以重新获取验证码
	 */
	private boolean isTryAgain = true;

	/**
	 * Remaining countdown time in ms, written by the timer and read by the handler; 0 makes the
	 * handler show the resend label instead of seconds.
	 */
	private long milliseconds = MAX_TYR_AGAIN_TIME;

	private static final int HANDLER_CODE_TIMING = 1;
	private String sex;
	private String nickname;
	private String headimgurl;
	private String type;
	private String password;
	private String unionid;

	private DisplayImageOptions imageOptiions;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.thirdparty);
	}

	@Override
	protected void findView() {
		third_party_photo_iv = (CircularImage) findViewById(R.id.third_party_photo_iv);
		third_party_userName_tv = (TextView) findViewById(R.id.third_party_userName_tv);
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
		// The default avatar is shown while loading, when the URL is empty and when loading fails.
		imageOptiions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.my_default_avatar)
				.showImageOnFail(R.drawable.my_default_avatar)
				.showImageOnLoading(R.drawable.my_default_avatar).build();
		Bundle mBundle = this.getIntent().getExtras();
		// The profile fields and mUserBiz are set only when all five extras are present; if any
		// key is missing, nothing past that point is assigned.
		if (mBundle != null && mBundle.containsKey("nickname")) {
			nickname = mBundle.getString("nickname");
			if (mBundle != null && mBundle.containsKey("headimgurl")) {
				headimgurl = mBundle.getString("headimgurl");
				if (mBundle != null && mBundle.containsKey("sex")) {
					sex = mBundle.getString("sex");
					if (mBundle != null && mBundle.containsKey("unionid")) {
						unionid = mBundle.getString("unionid");
						if (mBundle != null && mBundle.containsKey("type")) {
							type = mBundle.getString("type");
							third_party_userName_tv.setText(String.valueOf(nickname));
							ImageLoader.getInstance().displayImage(headimgurl,
									third_party_photo_iv, imageOptiions);
							mUserBiz = new UserBiz(this);
							mUserBiz.setHttpListener(this);
						}
					}
				}
			}
		}
	}

	/**
	 * 开启倒计时
	 */
	private void startCountdown() {
		// Clearing isTryAgain makes onClick ignore the send button until endCountdown sets it
		// again.
		isTryAgain = false;
		mSendAuthCodeBtn.setBackgroundColor(Color.parseColor("#cccccc"));
		// Ticks every 1000 ms over 120000 ms; each tick stores the remaining time and posts to the
		// handler so the label changes on the main thread.
		mCountDownTimer = new CountDownTimer(MAX_TYR_AGAIN_TIME,
				COUNT_DOWN_INTERVAL) {

			@Override
			public void onTick(long millisUntilFinished) {
				milliseconds = millisUntilFinished;
				handler.sendEmptyMessage(HANDLER_CODE_TIMING);
			}

			@Override
			public void onFinish() {
				endCountdown();
			}
		};

		mCountDownTimer.start();
	}

	/**
	 * 结束验证码倒计时
	 */
	private void endCountdown() {
		// Setting milliseconds to 0 before posting sends the handler into its reset branch.
		mSendAuthCodeBtn.setEnabled(true);
		milliseconds = 0L;
		isTryAgain = true;
		handler.sendEmptyMessage(HANDLER_CODE_TIMING);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HANDLER_CODE_TIMING:
				// With 95400 ms left, 95400 / 1000 = 95 and the label reads "95秒后重发".
				if (milliseconds != 0L) {
					mSendAuthCodeBtn.setText(String.format(pattern,
							String.valueOf(milliseconds / 1000)));
				} else {
					mSendAuthCodeBtn.setText("重新获取验证码");
					// Enabled follows isTryAgain, which is true only after endCountdown.
					mSendAuthCodeBtn.setEnabled(isTryAgain);
					mSendAuthCodeBtn.setBackgroundColor(Color
							.parseColor("#F2CF66"));
				}
				break;

			default:
				break;
			}
			super.dispatchMessage(msg);
		};

	};

	@Override
	public void onClick(View v) {
		// The phone number is checked before either button acts, so neither sending nor
		// registering happens without a valid number.
		String phone = mMobileEt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, R.string.faild_register_empty_phone);
		} else if (!Utils.isTel(phone)) {
			ToastUtil.show(this, R.string.faild_register_pattern_phone);
		} else {
			switch (v.getId()) {
			case R.id.send_auth_code_btn:
				// Taps during the countdown do nothing.
				if (isTryAgain) {
					mUserBiz.addRequestCode(HTTP_REQUEST_CODE_SEND);
					mUserBiz.sendAuthCode(phone, SECURITY_CODE_REGIST_TYPE);
				}

				break;
			case R.id.register_btn:

				String authCode = mVerificationCodeEt.getText().toString()
						.trim();
				// The code must be exactly six digits; "12345" and "12a456" are both rejected.
				if (TextUtils.isEmpty(authCode) || !Utils.isNumeric(authCode)
						|| authCode.length() != 6) {
					ToastUtil.show(this, R.string.hint_register_verificationCode);
				} else {
					password = mPasswordEt.getText().toString();
					if (TextUtils.isEmpty(password)) {
						ToastUtil.show(this, R.string.hint_register_password);
					} else {
						// Accepted password length is 6 to 12 characters inclusive.
						if (password.length() < 6 || password.length() > 12) {
							ToastUtil
									.show(this, R.string.hint_register_password);
						} else {
							mUserBiz.addRequestCode(HTTP_REQUEST_CODE_REGISTER);
							mUserBiz.register(phone,mPasswordEt.getText().toString(),sex,nickname,headimgurl,unionid,type,authCode);
							// Submit stays disabled until onResponse or onFailure re-enables it,
							// so a second register request cannot be sent while one is pending.
							mSubmitBtn.setEnabled(false);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEND:
			// A false result is reported as the number already being registered, and no countdown
			// starts.
			if (response instanceof Boolean) {
				Boolean result = (Boolean) response;
				if (!result) {
					ToastUtil.show(this, R.string.faild_regist_have_registed);
				} else {
					startCountdown();
					// isTryAgain was just cleared by startCountdown, so this disables the button
					// for the countdown.
					mSendAuthCodeBtn.setEnabled(isTryAgain);
				}
			}

			break;
		case HTTP_REQUEST_CODE_REGISTER:
			// 还原按钮可点击
			mSubmitBtn.setEnabled(true);
			// Any other response type leaves the screen open with submit re-enabled.
			if (response instanceof UserResponse) {
				UserResponse bean = (UserResponse) response;
				ToastUtil.show(this, R.string.success_binding_mobile);
				sendBroadcast(706);

				// 保存信息
				SPreferenceConfig mDbCofnig = new SPreferenceConfig(this);
				mDbCofnig.updateUserInfo(bean);
				mDbCofnig.setPassword(password);

				ProductSelectCommon.getInstance(this).updateMyself(
						String.valueOf(bean.getId()));
				// 重置token
				mUserBiz.resetToken(bean.getToken());
				// RESULT_OK tells the caller the binding succeeded.
				setResult(RESULT_OK);
				finish();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {

		switch (requestCode) {
		case HTTP_REQUEST_CODE_REGISTER:
			// 还原按钮可点击
			mSubmitBtn.setEnabled(true);
			break;

		default:
			break;
		}
		// The failure message is shown for every request code, not just register.
		ToastUtil.show(this, msg);
	}

}
