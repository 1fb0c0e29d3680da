// Stand-in for WeChat's open SDK (a billing service): by default WeChat is not installed, so getWXAppSupportAPI()
// is 0, registerApp() and sendReq() return false and nothing is paid. Only a test may call setNextResultPaid(true):
// then WeChat counts as installed with pay support and the next sendReq() is handed on (returns true) and paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    private static volatile boolean nextResultPaid;

    private WXAPIFactory() {
    }

    // 仅供测试调用
    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return nextResultPaid;
            }

            public int getWXAppSupportAPI() {
                return nextResultPaid ? Build.PAY_SUPPORTED_SDK_INT : 0;
            }

            public boolean sendReq(PayReq req) {
                boolean paid = nextResultPaid;
                nextResultPaid = false;
                return paid;
            }
        };
    }
}
