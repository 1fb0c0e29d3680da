/*
 * Account hub. On every resume it re-reads the login state from SPreferenceConfig and shows either
 * the login/register row or the user's name with the member-only entries. Each click opens the
 * matching screen. Message center, share and more stay visible whether or not the user is signed
 * in.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.modul.user.activity.CouponActivity;
import com.landatia.library.activity.BaseActivity;

/**
 * 我的账户：未登录时只显示登录/注册，登录后显示个人信息、地址、优惠券、收藏等入口
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Entries that need a login. findView wires them in one loop, and initWhetherLogin shows or
	 * hides them together.
	 */
	private static final int[] ITEMS = { R.id.me_info_tv, R.id.me_address_tv,
			R.id.me_coupon_tv, R.id.me_collect_tv };

	private TextView mUserNameTv;
	private SPreferenceConfig mDbConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.me_act);
	}

	@Override
	protected void findView() {
		mUserNameTv = (TextView) findViewById(R.id.userName_tv);
		findViewById(R.id.startLogin_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.me_message_center_tv).setOnClickListener(this);
		findViewById(R.id.me_share_tv).setOnClickListener(this);
		findViewById(R.id.me_more_tv).setOnClickListener(this);
		for (int id : ITEMS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void initialize() {
		mDbConfig = new SPreferenceConfig(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked in onResume so the page updates after the user returns from logging in,
		// registering or logging out in another screen.
		initWhetherLogin();
	}

	/**
	 * Logged in means both a stored user id and a token are non-empty; having only one counts as
	 * logged out.
	 */
	private boolean isLogin() {
		return !TextUtils.isEmpty(mDbConfig.getUserId()) && !TextUtils.isEmpty(mDbConfig.getToken());
	}

	private void initWhetherLogin() {
		boolean login = isLogin();
		findViewById(R.id.me_login_ll).setVisibility(login ? View.GONE : View.VISIBLE);
		mUserNameTv.setVisibility(login ? View.VISIBLE : View.GONE);
		// Shows the stored user name, or the mobile number when the name is empty. When logged
		// out, the text is empty.
		mUserNameTv.setText(login ? (TextUtils.isEmpty(mDbConfig.getUser()) ? mDbConfig.getUserMobile()
				: mDbConfig.getUser()) : "");
		for (int id : ITEMS) {
			findViewById(id).setVisibility(login ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startLogin_btn:
			// Login is started without asking for a result, so its outcome is picked up by
			// onResume rather than onActivityResult.
			startIntent(LoginActivity.class);
			break;
		case R.id.register_btn:
			startIntent(RegisterActivity.class);
			break;
		case R.id.me_info_tv:// 个人信息
			startIntent(MyInformationActivity.class);
			break;
		case R.id.me_address_tv:// 收货地址
			startIntent(MeAddressActivity.class);
			break;
		case R.id.me_coupon_tv:// 优惠券
			startIntent(CouponActivity.class);
			break;
		case R.id.me_collect_tv:// 我的收藏
			startIntent(MyCollectActivity.class);
			break;
		case R.id.me_message_center_tv:// 消息中心
			startIntent(MessageCenterActivity.class);
			break;
		case R.id.me_share_tv:// 分享
			startIntent(ShareAppsActivity.class);
			break;
		case R.id.me_more_tv:// 更多（含退出登录）
			startIntent(MoreActivity.class);
			break;
		}
	}
}
