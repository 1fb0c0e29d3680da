/*
 * Walks the user through changing the bound phone number in two steps. First an SMS code sent to
 * the current number, taken from the "mobile" extra, is checked. Then a new number gets its own
 * code, and the old number, new number and code are submitted together through
 * UserBiz.changeBindingMobile. Each click tags its UserBiz request with a request code, and
 * onResponse switches on that code to advance the layout, start a resend countdown or store the
 * returned user data. Two CountDownTimers, one per send button, post messages to the handler,
 * which redraws the button text from the shared milliseconds field.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.UserResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

public class MobileBindingActivity extends BaseActivity implements View.OnClickListener,OnHttpListener {

	private Button phone_send_auth_code_btn,mobile_send_auth_code_btn;
	private TextView have_phone,new_phone_tv;
	private Button phone_next_btn,mobile_next_btn,send_auth_code_btn,register_btn,next_btn;
	private EditText phone_etVerificationCode,etVerificationCode,mNewPwd1,mNewPwd2;
	private EditText mobile_et,mobile_etVerificationCode;
	private TextView mobile_binding_line_one,mobile_binding_line_two,tv_text;
	private ImageView mobile_binding_phone,mobile_binding_finish;
	private LinearLayout verified_lllayout,verified_mobile_lllayout;
	private RelativeLayout verified_phone_lllayout,change_succeed_rlllayout;
	
	// 请求验证码类型
	private static final int SECURITY_CODE_REGIST_TYPE = 2;
	// 请求验证码类型
	private static final int SECURITY_CODE_REGIST_TYPE_TWO = 1;
	// 两分钟
	private static final long MAX_TYR_AGAIN_TIME = 120000;
	// Handler信息码
	private static final int HANDLER_CODE_TIMING = 1;
	/**
	 * Code 1 redraws the current-number send button and code 2 the new-number one; each timer
	 * posts only its own code.
	 */
	private static final int HANDLER_CODE_TIMING_TWO = 2;
	// 定时器监听间隔
	private static final long COUNT_DOWN_INTERVAL = 1000;
	
	// 发送验证码
	private static final int HTTP_REQUEST_CODE_PHONE_SEND = 1;
	/**
	 * Both sendAuthCode calls answer with a Boolean, so only these two codes tell onResponse which
	 * button the reply belongs to.
	 */
	private static final int HTTP_REQUEST_CODE_MOBILE_SEND = 2;
	// 换绑手机信息
	private static final int HTTP_REQUEST_CODE_BINDING = 3;
	// 验证短信
	private static final int HTTP_REQUEST_CHECK_MESSAGE = 4;
	
	// 更换手机
	private UserBiz mUserBiz;
	/**
	 * mobile is the current number from the launch extras; newMobile is set when the second step
	 * is submitted and is shown on the success screen.
	 */
	private String mobile,newMobile;
	//上一次是否已重发验证码
	private boolean isTryAgain = true;
	//上一次是否已重发验证码
	private boolean isAgain = true;
	// 重发时间
	private long milliseconds = MAX_TYR_AGAIN_TIME;
	/**
	 * Filled with whole seconds left, so 65 gives "65秒后重发".
	 */
	private String pattern = "%s秒后重发";
	/**
	 * mCountDownTimer drives the current-number button and mCountDownTimer2 the new-number button;
	 * both write the single milliseconds field, and each start builds a new timer.
	 */
	private CountDownTimer mCountDownTimer2,mCountDownTimer;
	
	private SPreferenceConfig sPreferenceConfig;
	private String newPwd;
	
	// Handler 通信
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the looper of the thread that built the activity. While milliseconds is non-zero
		// the button shows the seconds left, truncated by integer division (65400 ms shows 65). At
		// zero it gets the retry text and the yellow background back. In both branches the enabled
		// state follows isTryAgain or isAgain, not the countdown itself.
		public void dispatchMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HANDLER_CODE_TIMING:
				if (milliseconds != 0L) {
					// 已经在重发验证码等待中
					phone_send_auth_code_btn.setText(String.format(pattern,
							String.valueOf(milliseconds / 1000)));
					phone_send_auth_code_btn.setEnabled(isTryAgain);
				} else {
					// 停止计时
					phone_send_auth_code_btn.setText("重新获取验证码");
					phone_send_auth_code_btn.setEnabled(isTryAgain);
					phone_send_auth_code_btn.setBackgroundColor(Color.parseColor("#F2CF66"));
				}
				break;
			case HANDLER_CODE_TIMING_TWO:
				if (milliseconds != 0L) {
					// 已经在重发验证码等待中
					mobile_send_auth_code_btn.setText(String.format(pattern,
							String.valueOf(milliseconds / 1000)));
					mobile_send_auth_code_btn.setEnabled(isAgain);
				} else {
					// 停止计时
					mobile_send_auth_code_btn.setText("重新获取验证码");
					mobile_send_auth_code_btn.setEnabled(isAgain);
					mobile_send_auth_code_btn.setBackgroundColor(Color.parseColor("#F2CF66"));
				}
				break;
			default:
				break;
			}
			// The base call still passes the message on to handleMessage, which is not overridden
			// here.
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.mobile_binding);
		
	}

	@Override
	protected void findView() {
		//**************设置手机******************//
		//手机验证界面
		verified_phone_lllayout = (RelativeLayout)findViewById(R.id.verified_phone_lllayout);
		//提示信息（已有手机号xxxxxxxxx）
		have_phone = (TextView)findViewById(R.id.have_phone);
		//发送验证码
		phone_send_auth_code_btn = (Button)findViewById(R.id.phone_send_auth_code_btn);
		phone_send_auth_code_btn.setOnClickListener(this);
		//验证码编辑框
		phone_etVerificationCode = (EditText)findViewById(R.id.phone_etVerificationCode);
		//底部提示
		tv_text = (TextView)findViewById(R.id.tv_text);
		//下一步
		phone_next_btn = (Button)findViewById(R.id.phone_next_btn);
		phone_next_btn.setOnClickListener(this);
		
		//手机号认证
		verified_mobile_lllayout = (LinearLayout)findViewById(R.id.verified_mobile_lllayout);
		//手机号编辑框
		mobile_et = (EditText)findViewById(R.id.mobile_et);
		//发送验证码
		mobile_send_auth_code_btn = (Button)findViewById(R.id.mobile_send_auth_code_btn);
		mobile_send_auth_code_btn.setOnClickListener(this);
		//验证码编辑框
		mobile_etVerificationCode = (EditText)findViewById(R.id.mobile_etVerificationCode);
		//下一步
		mobile_next_btn = (Button)findViewById(R.id.mobile_next_btn);
		mobile_next_btn.setOnClickListener(this);
		
		//更改完成
		verified_lllayout = (LinearLayout)findViewById(R.id.verified_lllayout);
		change_succeed_rlllayout = (RelativeLayout)findViewById(R.id.change_succeed_rlllayout);

		new_phone_tv = (TextView)findViewById(R.id.new_phone_tv);
		mobile_binding_line_one = (TextView)findViewById(R.id.mobile_binding_line_one);
		mobile_binding_phone = (ImageView)findViewById(R.id.mobile_binding_phone);
		mobile_binding_line_two = (TextView)findViewById(R.id.mobile_binding_line_two);
		mobile_binding_finish = (ImageView)findViewById(R.id.mobile_binding_finish);
		

	}

	@Override
	protected void initialize() {
		Bundle mBundle = getIntent().getExtras();
		// mUserBiz, sPreferenceConfig and the enabled send button are all set up only when the
		// extras carry "mobile"; every click handler relies on mUserBiz.
		if(mBundle != null && mBundle.containsKey("mobile")){
			mobile = mBundle.getString("mobile");
			// Masks characters 3 to 6, so "12345678901" becomes "123****8901"; a number shorter
			// than three characters makes replace throw.
			StringBuffer replace2 = new StringBuffer(mobile).replace(3,7,"****");
			have_phone.setText(replace2);
			sPreferenceConfig = new SPreferenceConfig(this);
			mUserBiz = new UserBiz(this);
			mUserBiz.setHttpListener(this);
			phone_send_auth_code_btn.setEnabled(true);
			// The new-number field stays hidden until the current number's code is confirmed.
			mobile_et.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_send_auth_code_btn:
			// Tags the request so onResponse routes the Boolean reply to the current-number
			// button.
			mUserBiz.addRequestCode(HTTP_REQUEST_CODE_PHONE_SEND);
			mUserBiz.sendAuthCode(mobile,SECURITY_CODE_REGIST_TYPE);
			break;
		case R.id.phone_next_btn:
			String auth_code = phone_etVerificationCode.getText().toString().trim();
			// Accepts only a six-digit numeric code; anything else shows a hint and sends nothing.
			if(TextUtils.isEmpty(auth_code) || !Utils.isNumeric(auth_code)|| auth_code.length() != 6) {
				ToastUtil.show(this, R.string.hint_register_verificationCode);
				break;
			}
			mUserBiz.addRequestCode(HTTP_REQUEST_CHECK_MESSAGE);
			mUserBiz.checkMessage(mobile, auth_code);
			// With no break, control falls into the next case, which sends a code to whatever
			// mobile_et holds; when that field is empty nothing more is sent.
			mobile_et.setVisibility(View.GONE);
			// 继续执行新手机号的验证码发送检查
		case R.id.mobile_send_auth_code_btn:
			String mobiles = mobile_et.getText().toString();
			// An empty number is ignored without a message; a malformed one only shows a toast.
			if(!TextUtils.isEmpty(mobiles)) {
				if(!Utils.isTel(mobiles)) {
					ToastUtil.show(this,
							R.string.faild_register_pattern_phone);
				}else {
					mUserBiz.addRequestCode(HTTP_REQUEST_CODE_MOBILE_SEND);
					mUserBiz.sendAuthCode(mobiles,SECURITY_CODE_REGIST_TYPE_TWO);
				}
			}
			break;
		case R.id.mobile_next_btn:
			// Re-enabled first so that a failed check below leaves the button usable; it is
			// disabled again only once the binding request is actually sent.
			mobile_send_auth_code_btn.setEnabled(true);
            newMobile = mobile_et.getText().toString();
            if (TextUtils.isEmpty(newMobile)) {
                ToastUtil.show(this,
                        R.string.faild_register_empty_phone);
				return;
			}

			if (!Utils.isTel(newMobile)) {
				ToastUtil.show(this, R.string.faild_register_pattern_phone);
				return;
			}
			String attr_code = mobile_etVerificationCode.getText().toString().trim();
			// Same six-digit numeric rule as the first step.
			if (TextUtils.isEmpty(attr_code) || !Utils.isNumeric(attr_code) || attr_code.length() != 6) {
				ToastUtil.show(this, R.string.hint_register_verificationCode);
				return;
			}
			// Stays disabled while the binding request is pending; onResponse re-enables it when
			// the reply is not a UserResponse.
			mobile_send_auth_code_btn.setEnabled(false);
			mUserBiz.addRequestCode(HTTP_REQUEST_CODE_BINDING);
			mUserBiz.changeBindingMobile(mobile, newMobile, attr_code);
			break;

		default:
			break;
		}
	}

	//点击重发验证码按钮
	private void startMobileCountdown() {
		// 按钮状态变化
		isAgain = false;
		// isAgain goes false first so that every tick's redraw keeps the button disabled; the grey
		// background marks the wait.
		mobile_send_auth_code_btn.setBackgroundColor(Color.parseColor("#cccccc"));
		// Ticks every 1000 ms for 120000 ms, copying the time left into milliseconds and asking
		// the handler to redraw on each tick.
		mCountDownTimer2 = new CountDownTimer(
				MAX_TYR_AGAIN_TIME, COUNT_DOWN_INTERVAL) {
			@Override
			public void onFinish() {
				// 结束
				endMobileCountdown();
			}
			@Override
			public void onTick(long millisUntilFinished) {
				milliseconds = millisUntilFinished;
				handler.sendEmptyMessage(HANDLER_CODE_TIMING_TWO);
			}
		};
		mCountDownTimer2.start();
	}

	/**
	 * Sets milliseconds to 0 and isAgain to true before posting, so the handler takes its zero
	 * branch and restores the retry text, colour and enabled state.
	 */
	private void endMobileCountdown() {
		// 设置按钮状态
		mobile_send_auth_code_btn.setEnabled(true);
		milliseconds = 0L;
		isAgain = true;
		handler.sendEmptyMessage(HANDLER_CODE_TIMING_TWO);
	}
	
	//点击重发验证码按钮
	private void startCountdown() {
		// 按钮状态变化
		isTryAgain = false;
		// Same countdown as the new-number one, but driven through isTryAgain and message code 1.
		phone_send_auth_code_btn.setBackgroundColor(Color.parseColor("#cccccc"));
		mCountDownTimer = new CountDownTimer(
				MAX_TYR_AGAIN_TIME, COUNT_DOWN_INTERVAL) {
			@Override
			public void onFinish() {
				// 结束
				endCountdown();
			}
			@Override
			public void onTick(long millisUntilFinished) {
				milliseconds = millisUntilFinished;
				handler.sendEmptyMessage(HANDLER_CODE_TIMING);
			}
		};
		mCountDownTimer.start();
	}
	
	/**
	 * Zeroes the shared milliseconds and sets isTryAgain so the final redraw shows the retry
	 * state.
	 */
	private void endCountdown() {
		// 设置按钮状态
		phone_send_auth_code_btn.setEnabled(true);
		milliseconds = 0L;
		isTryAgain = true;
		handler.sendEmptyMessage(HANDLER_CODE_TIMING);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Routes each reply by the request code set before the call; replies of an unexpected type
		// change nothing except the button updates below.
		switch (requestCode) {
		case HTTP_REQUEST_CODE_PHONE_SEND:
			if (response instanceof Boolean) {
				Boolean bypass2 = (Boolean) response;
				if (bypass2) {
					startCountdown();
					// startCountdown has just set isTryAgain to false, so this disables the send
					// button.
					phone_send_auth_code_btn.setEnabled(isTryAgain);
					tv_text.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		case HTTP_REQUEST_CODE_MOBILE_SEND:
			if (response instanceof Boolean) {
				Boolean bypass = (Boolean) response;
				// A false reply leaves the button as it was. A non-Boolean reply skips the
				// countdown but still sets the button from isAgain.
				if (!bypass) {
					break;
				}
				startMobileCountdown();
			}
			mobile_send_auth_code_btn.setEnabled(isAgain);
			break;

		case HTTP_REQUEST_CODE_BINDING:
			if (response instanceof UserResponse) {
				UserResponse data = (UserResponse) response;
				// On success the form is hidden, the new number is shown and the last progress
				// step turns red.
				verified_lllayout.setVisibility(View.GONE);
				change_succeed_rlllayout.setVisibility(View.VISIBLE);
				new_phone_tv.setText(newMobile);
				mobile_binding_line_two.setBackgroundColor(Color.parseColor("#D53437"));
				mobile_binding_finish.setImageResource(R.drawable.mobile_binding_finish_red);

				// 通知更新用户信息
				sendBroadcast(706);
				// Stores the returned user data and the new number, refreshes the product
				// selection for the returned user id, and switches UserBiz to the returned token.
				SPreferenceConfig mDbCofnig = new SPreferenceConfig(this);
				mDbCofnig.updateUserInfo(data);
				mDbCofnig.setUserMobile(newMobile);
				
				ProductSelectCommon.getInstance(this).updateMyself(
						String.valueOf(data.getId()));

				mUserBiz.resetToken(data.getToken());
				// Reports RESULT_OK to whatever started this screen.
				setResult(RESULT_OK);
				break;
			}
			// Reached only when the binding reply is not a UserResponse; it undoes the disable
			// from the submit click.
			mobile_send_auth_code_btn.setEnabled(true);
			break;
		
		case HTTP_REQUEST_CHECK_MESSAGE:
			if (response instanceof Boolean) {
				Boolean bypass4 = (Boolean) response;
				// A true reply swaps the current-number step for the new-number step and turns the
				// first progress line red; false leaves the step unchanged.
				if(bypass4) {
					verified_phone_lllayout.setVisibility(View.GONE);
					
					phone_etVerificationCode.setVisibility(View.GONE);
					phone_send_auth_code_btn.setVisibility(View.GONE);
					tv_text.setVisibility(View.GONE);
					phone_next_btn.setVisibility(View.GONE);
					
					mobile_et.setVisibility(View.VISIBLE);
					mobile_next_btn.setVisibility(View.VISIBLE);
					mobile_etVerificationCode.setVisibility(View.VISIBLE);
					verified_mobile_lllayout.setVisibility(View.VISIBLE);
					mobile_binding_line_one.setBackgroundColor(Color.parseColor("#D53437"));
					mobile_binding_phone.setImageResource(R.drawable.mobile_binding_phone_red);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Every failure, whatever its request code, only shows the message; no button or timer
		// state is reset.
		switch (requestCode) {
		default:
			ToastUtil.show(this, msg);
			break;
		}
	}

}
