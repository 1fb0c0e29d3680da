// Stand-in for Baidu wallet's pay SDK (a billing service): doPay answers the callback on the main thread with
// state 2 (the user cancelled), unless a test has called setNextResultPaid(true): then once with state 0 (paid).
package com.baidu.paysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.PayCallBack;

import java.util.Map;

public class BaiduPay {
    private static final int PAY_STATUS_SUCCESS = 0;
    private static final int PAY_STATUS_CANCEL = 2;
    private static final BaiduPay INSTANCE = new BaiduPay();
    private static volatile boolean nextResultPaid;

    private BaiduPay() {
    }

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    // 仅供测试调用
    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    public void doPay(Context context, String orderInfo, final PayCallBack callBack, Map<String, String> extras) {
        final int state = nextResultPaid ? PAY_STATUS_SUCCESS : PAY_STATUS_CANCEL;
        nextResultPaid = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callBack.onPayResult(state, "statecode={" + state + "};order_no={};notify={}");
            }
        });
    }
}
