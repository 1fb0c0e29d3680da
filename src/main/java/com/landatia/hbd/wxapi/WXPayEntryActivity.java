/*
 * Receives the WeChat payment result. onCreate hands the launching intent to the WeChat API with
 * this activity as the handler. onResp broadcasts 708 for errCode 0 or 709 otherwise, then closes
 * the screen. findView and initialize have nothing to do.
 */
package com.landatia.hbd.wxapi;

import android.os.Bundle;

import com.landatia.library.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：微信支付后带着结果启动本界面，以广播 708（成功）/709（失败）通知支付界面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initialize() {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 counts as success; every other code, including a cancel, maps to 709.
		sendBroadcast(resp.errCode == 0 ? 708 : 709);
		finish();
	}
}
