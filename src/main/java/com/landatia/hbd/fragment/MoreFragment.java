/*
 * Shows the more-settings page with the app version and rows for help, feedback, version check,
 * about, agreement and a scan entry. The scan entry checks the network first: when not on wifi it
 * opens ZxingActivity directly, and on wifi it asks ShopBiz for the shop bound to the current
 * SSID. That reply arrives in onResponse, which opens the scanner with the shop data when the shop
 * is open, or in onFailure, which opens the scanner without shop data when the SSID lookup fails.
 */
package com.landatia.hbd.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.AboutActivity;
import com.landatia.hbd.AgreementActivity;
import com.landatia.hbd.FeedbackActivity;
import com.landatia.hbd.HelpActivity;
import com.landatia.hbd.MainActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.APPUtils;
import com.landatia.library.utils.NetworkUtils;
import com.landatia.library.utils.ToastUtil;

/**
 * 
 * <p>
 * Title: 更多
 * </p>
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	/** 版本号文本 */
	private TextView mVersionNameTv;

	/**
	 * Added to the SSID request so that onFailure can tell that failure apart from others.
	 */
	private static final int HTTP_TAG_GET_BY_SSID = 0x1;
	private ShopBiz mShopBiz;

	private String versionName;
	private String baseIP;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag) {
		return inflater.inflate(R.layout.more, container, false);
	}

	@Override
	protected void findView() {
		mVersionNameTv = (TextView) findViewById(R.id.version_name_tv);

		findViewById(R.id.more_check_rllayout).setOnClickListener(this);
		findViewById(R.id.more_about_rllayout).setOnClickListener(this);
		findViewById(R.id.more_help_rllayout).setOnClickListener(this);
		findViewById(R.id.me_qcode_rllayout).setOnClickListener(this);
		findViewById(R.id.more_feedback_rlllayout).setOnClickListener(this);
		findViewById(R.id.more_agreement_rl).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		versionName = APPUtils.getAppVersionName(getActivity());
		// Example: a version name of 1.2 is shown as "v 1.2".
		mVersionNameTv.setText("v " + versionName);

		mShopBiz = new ShopBiz(getActivity());
		mShopBiz.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.me_qcode_rllayout :// 扫码
				// Any network type other than wifi skips the shop lookup and opens the plain
				// scanner.
				if (NetworkUtils.getAPNType(getActivity()) != NetworkUtils.NetType.wifi) {
					startIntent(ZxingActivity.class);
					return;
				}
				String ssid = VerifyCommon.getWifiSsid(getActivity());
				// With an empty SSID no request is sent and nothing opens.
				if (!TextUtils.isEmpty(ssid)) {
					mShopBiz.addRequestCode(HTTP_TAG_GET_BY_SSID);
					mShopBiz.getShopInfoBySsid(ssid);
				}
				break;
			case R.id.more_help_rllayout :// 帮助中心
				startIntent(HelpActivity.class);
				break;
			case R.id.more_feedback_rlllayout :// 意见反馈
				startIntent(FeedbackActivity.class);
				break;
			case R.id.more_check_rllayout :// 检查版本
				((MainActivity) getActivity()).checkVersion(true, 1002);
				break;
			case R.id.more_about_rllayout :// 关于
				startIntent(AboutActivity.class);
				break;
			case R.id.more_agreement_rl :// 服务协议
				startIntent(AgreementActivity.class);
				break;
		}

	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (!isAdded())
			return;
		if (response instanceof ShopResponse) {
			ShopResponse bean = (ShopResponse) response;
			// A closed shop only shows a prompt and does not open the scanner.
			if (!bean.isOpen()) {
				ToastUtil.show(getActivity(), R.string.closing_prompt);
			} else {
				if (!TextUtils.isEmpty(baseIP))
					bean.setShop_url(baseIP);
				Bundle bundle = new Bundle();
				// The scanner gets the shop under "data" and to_zxing set to 1.
				bundle.putSerializable("data", bean);
				bundle.putInt("to_zxing", 1);
				startIntent(ZxingActivity.class, bundle);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		if (!isAdded())
			return;
		// A failed SSID lookup still opens the scanner with to_zxing set to 1 but without shop
		// data.
		if (HTTP_TAG_GET_BY_SSID == requestCode) {
			Bundle bundle = new Bundle();
			bundle.putInt("to_zxing", 1);
			startIntent(ZxingActivity.class, bundle);
		} else {
			// Failures of any other request only show the server message.
			ToastUtil.show(getActivity(), msg);
		}
	}

}
