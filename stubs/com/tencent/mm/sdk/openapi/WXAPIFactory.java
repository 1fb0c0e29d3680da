// Stand-in for WeChat's open SDK (a billing service): by default WeChat is not installed, so getWXAppSupportAPI()
// is 0, registerApp() and sendReq() return false and nothing is paid. Only a test may call setNextResultPaid(true):
// then WeChat counts as installed with pay support and the next sendReq() is handed on (returns true) and paid: as
// WeChat does, it starts the app's <package>.wxapi.WXPayEntryActivity with the result, which handleIntent() reads.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile boolean nextResultPaid;

    private WXAPIFactory() {
    }

    // 仅供测试调用
    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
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
                if (paid) {
                    String pkg = context.getPackageName();
                    context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                            .putExtra(ERR_CODE, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return paid;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
