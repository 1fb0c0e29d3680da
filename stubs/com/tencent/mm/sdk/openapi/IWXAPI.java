// Stand-in for WeChat's open SDK: the API object WXAPIFactory makes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    // 已安装微信支持的API版本，未安装为0
    int getWXAppSupportAPI();

    /**
     * Here sendReq takes only a PayReq; the SDK's sendReq takes any BaseReq.
     */
    boolean sendReq(PayReq req);

    // 把微信启动本界面时带来的结果交给 handler
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
