// Stand-in for UnionPay's payment plugin (a billing service): startPayByJAR starts the given pay Activity for a
// result (request code 10) like the SDK; that Activity answers "pay_result" = "cancel" unless a test has called
// setNextResultPaid(true), then "success" once.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class UPPayAssistEx {
    private static volatile boolean nextResultPaid;

    private UPPayAssistEx() {
    }

    // 仅供测试调用
    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    // mode: "00" 生产环境, "01" 测试环境
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("paydata", orderInfo);
        intent.putExtra("ex_mode", mode);
        activity.startActivityForResult(intent, 10);
    }

    // PayActivity取结果用：取后复位
    public static boolean takeResult() {
        boolean paid = nextResultPaid;
        nextResultPaid = false;
        return paid;
    }
}
