/*
 * Resets a password in two stages for the phone number passed in the mobile extra. The user first
 * requests an SMS code (request code 1), and a successful send starts a 120 s countdown that
 * blocks resending. The six-digit code is then checked (code 4); on success the code views are
 * hidden and the new-password panel is shown. The new password is sent under code 2, and once the
 * server accepts it is stored in SPreferenceConfig and the screen closes. isTryAgain and
 * milliseconds are shared by the click handler, the CountDownTimer and the Handler that redraws
 * the send button.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 * 
 * @ClassName: ChangePasswordActivity
 * @Description: 忘记密码(修改密码)
 */
public class ChangePasswordActivity extends BaseActivity implements OnClickListener, OnHttpListener {
	/**
	 * 120000 ms, so the resend countdown lasts 120 s with one tick per second.
	 */
	private static final long MAX_TYR_AGAIN_TIME = 120000;
	private static final long COUNT_DOWN_INTERVAL = 1000; // 倒计时间隔
	/** 短信验证码注册 */
	private static final int SECURITY_CODE_REGIST_TYPE = 2;
	/** handler */
	private static final int HANDLER_CODE_TIMING = 1;
	/** 请求码 - 发送验证码 */
	private static final int HTTP_REQUEST_CODE_SEND = 1;
	/** 请求码 - 修改密码 */
	private static final int HTTP_REQUEST_CODE_CHANGE = 2;
	/** 请求码 - 验证短信 */
	private static final int HTTP_REQUEST_CHECK_MESSAGE = 4;
	private TextView have_verified_phone;
	private EditText mNewPwd1;
	private EditText mNewPwd2;
	private UserBiz mUserBiz;
	private String mobile; // 手机号
	/**
	 * True while a new SMS code may be requested; startCountdown clears it and endCountdown sets
	 * it again.
	 */
	private boolean isTryAgain = true;
	/**
	 * Confirmation text kept from the change request so onResponse can save it once the server
	 * accepts.
	 */
	private String newPwd;
	private SPreferenceConfig sPreferenceConfig;

	private EditText etVerificationCode;
	private LinearLayout set_new_password_lllayout;
	private RelativeLayout verified_phone_lllayout;
	private Button send_auth_code_btn;
	private Button next_btn;
	private Button register_btn;
	private TextView tv_text;
	/**
	 * Remaining countdown time, written by onTick and read by the handler; 0 means the countdown
	 * is over.
	 */
	private long milliseconds = MAX_TYR_AGAIN_TIME;
	private String pattern = "%s秒后重发";
	private CountDownTimer mCountDownTimer;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Each HANDLER_CODE_TIMING message redraws the send button from milliseconds.
			switch (msg.what) {
			case HANDLER_CODE_TIMING:
				if (milliseconds != 0) {
					// Whole seconds left, truncated: 119600 ms shows "119秒后重发".
					send_auth_code_btn.setText(String.format(pattern, String.valueOf(milliseconds / 1000)));
				} else {
					// At zero the button gets its retry label and takes its enabled state from
					// isTryAgain, which endCountdown sets to true before posting.
					send_auth_code_btn.setText("重新获取验证码");
					send_auth_code_btn.setEnabled(isTryAgain);
					send_auth_code_btn.setBackgroundColor(Color.parseColor("#F2CF66"));
				}
				break;

			default:
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.change_password);
	}

	@Override
	protected void findView() {
		verified_phone_lllayout = (RelativeLayout) findViewById(R.id.verified_phone_lllayout);
		set_new_password_lllayout = (LinearLayout) findViewById(R.id.set_new_password_lllayout);
		etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
		mNewPwd1 = (EditText) findViewById(R.id.password_et);
		mNewPwd2 = (EditText) findViewById(R.id.password_et2);
		tv_text = (TextView) findViewById(R.id.tv_text);

		have_verified_phone = (TextView) findViewById(R.id.have_verified_phone);

		send_auth_code_btn = (Button) findViewById(R.id.send_auth_code_btn);
		send_auth_code_btn.setOnClickListener(this);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);

	}

	@Override
	protected void initialize() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("mobile")) {
				mobile = mBundle.getString("mobile");
				// Masks characters 3 to 6 of the number, e.g. 12345678901 shows as 123****8901;
				// StringBuffer.replace throws if the number is shorter than 3 characters.
				StringBuffer mobileMasked = new StringBuffer(mobile).replace(3, 7, "****");
				have_verified_phone.setText(mobileMasked);
				sPreferenceConfig = new SPreferenceConfig(this);
				// UserBiz and the preferences are created only in this branch, so the handlers
				// below need the mobile extra to have been passed.
				mUserBiz = new UserBiz(this);
				mUserBiz.setHttpListener(this);

				// 先隐藏
				mNewPwd1.setVisibility(View.GONE);

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_auth_code_btn:
			// Clicks are ignored while the countdown runs.
			if (isTryAgain) {
				mUserBiz.addRequestCode(HTTP_REQUEST_CODE_SEND);
				mUserBiz.sendAuthCode(mobile, SECURITY_CODE_REGIST_TYPE);
			}
			break;
		case R.id.next_btn:
			String authCode = etVerificationCode.getText().toString().trim();
			// The code must be exactly six digits before it is sent for checking.
			if (TextUtils.isEmpty(authCode) || !Utils.isNumeric(authCode) || authCode.length() != 6) {
				ToastUtil.show(this, R.string.hint_register_verificationCode);
				return;
			}
			// 请求验证短信
			mUserBiz.addRequestCode(HTTP_REQUEST_CHECK_MESSAGE);
			mUserBiz.checkMessage(mobile, authCode);

			// 继续执行下面的新密码检查
		case R.id.register_btn:

			String newpwd = mNewPwd1.getText().toString().trim();

			// An empty field skips all checks with no message, which is what happens on the
			// fall-through from next_btn while the password panel is still hidden.
			if (!TextUtils.isEmpty(newpwd)) {
				// Length is counted on the untrimmed field text and must be 6 to 12; the two
				// fields must then match after trimming.
				if (mNewPwd1.length() >= 6 && mNewPwd1.length() <= 12) {
					if (TextUtils.isEmpty(newpwd)) {
						ToastUtil.show(this, "输入新密码");
					} else {
						newPwd = mNewPwd2.getText().toString().trim();
						if (!newpwd.equals(newPwd)) {
							ToastUtil.show(this, "请输入相同新密码");
						} else {
							// Disabled until any response or failure re-enables it, so only one
							// change request is pending at a time.
							register_btn.setEnabled(false);
							mUserBiz.addRequestCode(HTTP_REQUEST_CODE_CHANGE);
							mUserBiz.changePassword(newPwd);
						}
					}
				} else {
					ToastUtil.show(this, R.string.hint_register_password);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Blocks resending and greys the button, then runs a 120 s timer that ticks each second;
	 * onTick stores the remaining time and posts a redraw, and onFinish calls endCountdown.
	 */
	private void startCountdown() {
		isTryAgain = false;
		send_auth_code_btn.setBackgroundColor(Color.parseColor("#cccccc"));
		mCountDownTimer = new CountDownTimer(MAX_TYR_AGAIN_TIME, COUNT_DOWN_INTERVAL) {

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
	 * milliseconds is zeroed and isTryAgain set before the message is posted, so the handler shows
	 * the retry state.
	 */
	private void endCountdown() {
		send_auth_code_btn.setEnabled(true);
		milliseconds = 0;
		isTryAgain = true;
		handler.sendEmptyMessage(HANDLER_CODE_TIMING);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response re-enables the change button, whichever request it answers.
		register_btn.setEnabled(true);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SEND:
			// isTryAgain is still true before any countdown starts, so a failed send leaves the
			// button usable.
			send_auth_code_btn.setEnabled(isTryAgain);
			if (response instanceof Boolean) {
				Boolean result = (Boolean) response;
				if (!result) {
					ToastUtil.show(this, R.string.faild_regist_have_registed);
				} else {
					// startCountdown clears isTryAgain, so the setEnabled call below disables the
					// send button until endCountdown runs.
					startCountdown();
					// 显示短信的提示语
					tv_text.setVisibility(View.VISIBLE);
					// 设置重发验证码按钮可以点击
					send_auth_code_btn.setEnabled(isTryAgain);
				}
			}
			break;
		case HTTP_REQUEST_CODE_CHANGE:
			if (response instanceof Boolean) {
				Boolean result = (Boolean) response;
				if (result) {
					ToastUtil.show(this, "修改密码成功");
					// Stores the confirmed new password locally only after the server accepts it.
					sPreferenceConfig.setPassword(newPwd);
					finish();
				} else {
					ToastUtil.show(this, R.string.faild_modify_password);
				}
			}
			break;
		case HTTP_REQUEST_CHECK_MESSAGE:
			if (response instanceof Boolean) {
				Boolean result = (Boolean) response;
				// A correct code hides the verification views and shows the password fields and
				// register button; a wrong code changes nothing on screen.
				if (result) {// 验证码正确
					tv_text.setVisibility(View.GONE);
					next_btn.setVisibility(View.GONE);
					etVerificationCode.setVisibility(View.GONE);
					verified_phone_lllayout.setVisibility(View.GONE);
					register_btn.setVisibility(View.VISIBLE);
					mNewPwd1.setVisibility(View.VISIBLE);
					mNewPwd2.setVisibility(View.VISIBLE);
					set_new_password_lllayout.setVisibility(View.VISIBLE);

				}
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Any failed request re-enables the change button and shows the server message.
		switch (requestCode) {
		default:
			register_btn.setEnabled(true);
			ToastUtil.show(this, msg);
			break;
		}
	}
}
