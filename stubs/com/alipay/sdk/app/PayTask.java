// Stand-in for Alipay's SDK (a billing service): pay() answers at once (the real one blocks, so callers run it off
// the main thread) with "resultStatus={6001};memo={用户中途取消};result={}" (cancelled), unless a test has called
// setNextResultPaid(true): then once with resultStatus 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean nextResultPaid;

    public PayTask(Activity activity) {
    }

    // 仅供测试调用
    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    public String pay(String orderInfo) {
        boolean paid = nextResultPaid;
        nextResultPaid = false;
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
