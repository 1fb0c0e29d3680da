/*
 * Signs a user in either with phone and password or with WeChat authorization through the Umeng
 * social SDK, and finishes with RESULT_OK once signed in. Both paths use one UserBiz, and each
 * call is tagged with a request code so that onFailure can tell a failed password login from a
 * WeChat account with no bound phone. A successful UserResponse is saved to SPreferenceConfig
 * together with the typed password, and the token is reset. Registering, or binding a phone after
 * WeChat, happens in child screens whose RESULT_OK also finishes this one.
 */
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * 登录界面：登录成功后 setResult(RESULT_OK)
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener {

	/**
	 * Request codes for child activities. The HTTP request codes below are a separate numbering
	 * that reuses the same values.
	 */
	private static final int REQUEST_CODE_REGISTER = 1;
	private static final int REQUEST_CODE_THIRD_PARTY = 2;

	private static final int HTTP_REQUEST_CODE_LOGIN = 1;
	private static final int HTTP_REQUEST_CODE_EMPOWER = 2;

	/**
	 * 第三方账号类型：微信
	 */
	private static final String EMPOWER_TYPE_WEIXIN = "1";

	private EditText mMobileEt;
	private EditText mPasswordEt;
	private Button mLoginBtn;

	private UserBiz mUserBiz;
	private SPreferenceConfig mDbCofnig;
	/**
	 * Holds the password from the last phone login and saves it on success. weixinLogin sets it to
	 * null so an earlier typed password is not stored with a WeChat login.
	 */
	private String password;

	private UMSocialService mController;
	/**
	 * 微信授权得到的用户信息
	 */
	private Map<String, Object> mWeixinInfo;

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
		findViewById(R.id.weixin_login_btn).setOnClickListener(this);
		// Umeng controller, used only by the WeChat path.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	@Override
	protected void initialize() {
		mDbCofnig = new SPreferenceConfig(this);
		// Prefills the phone number stored by the last successful login.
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
			// The empty check and the Utils.isTel format check share one message.
			if (TextUtils.isEmpty(phone) || !Utils.isTel(phone)) {
				ToastUtil.show(this, "请输入正确的手机号码");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, "请输入密码");
				return;
			}
			// The button stays disabled until onResponse or onFailure re-enables it, so a second
			// tap cannot send a duplicate login.
			mLoginBtn.setEnabled(false);
			// The code is set before the call so the reply carries it; onFailure uses it to choose
			// its branch.
			mUserBiz.addRequestCode(HTTP_REQUEST_CODE_LOGIN);
			mUserBiz.login(phone, password);
			break;
		case R.id.to_register_btn:
			startActivityForResult(RegisterActivity.class, REQUEST_CODE_REGISTER);
			break;
		case R.id.forget_password_btn:
			startIntent(BackPasswordActivity.class);
			break;
		case R.id.weixin_login_btn:
			weixinLogin();
			break;
		}
	}

	/**
	 * 微信授权并取用户信息，再查该微信是否已绑定手机号
	 */
	private void weixinLogin() {
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only a 200 status with data continues. Any other result ends with no
						// message.
						if (status == 200 && info != null) {
							mWeixinInfo = info;
							password = null;
							mUserBiz.addRequestCode(HTTP_REQUEST_CODE_EMPOWER);
							// The unionid identifies the WeChat account. If the server answers
							// with a UserResponse, onResponse treats it exactly like a password
							// login.
							mUserBiz.checkEmpower(String.valueOf(info.get("unionid")), EMPOWER_TYPE_WEIXIN);
						}
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtil.show(LoginActivity.this, "已取消微信登录");
			}
		});
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Any UserResponse counts as a login, whichever request produced it; other response types
		// are ignored.
		mLoginBtn.setEnabled(true);
		if (response instanceof UserResponse) {
			UserResponse bean = (UserResponse) response;
			ToastUtil.show(this, "登录成功");
			// 保存信息
			mDbCofnig.updateUserInfo(bean);
			// This is null after a WeChat login, since weixinLogin clears the password.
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
		// Any failure of the WeChat check is taken to mean "not yet bound", whatever its message.
		// The WeChat profile fields are then handed to ThirdPartyActivity as strings.
		if (requestCode == HTTP_REQUEST_CODE_EMPOWER) {
			// 该微信尚未绑定手机号：去绑定
			Intent intent = new Intent(this, ThirdPartyActivity.class);
			for (String key : new String[] { "nickname", "headimgurl", "sex", "unionid" }) {
				// String.valueOf turns a missing key into the text "null" rather than a null
				// extra.
				intent.putExtra(key, String.valueOf(mWeixinInfo.get(key)));
			}
			intent.putExtra("type", EMPOWER_TYPE_WEIXIN);
			startActivityForResult(intent, REQUEST_CODE_THIRD_PARTY);
			return;
		}
		ToastUtil.show(this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册或绑定手机号成功即已登录
		if ((requestCode == REQUEST_CODE_REGISTER || requestCode == REQUEST_CODE_THIRD_PARTY)
				&& resultCode == RESULT_OK) {
			// Returning from registering or phone binding with RESULT_OK means the user is signed
			// in, so RESULT_OK is passed up and this page closes. Any other result leaves the
			// login page open.
			setResult(RESULT_OK);
			finish();
		}
	}
}
