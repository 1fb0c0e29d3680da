/*
 * Runs an Alipay SDK payment: pay starts a worker thread that blocks in PayTask.pay, then posts
 * the raw result string to the main looper. There handleResult pulls out the resultStatus field,
 * shows a toast for success, pending, cancelled or any other outcome, and tells the
 * IZhifubaoPayHandle whether it succeeded.
 */
package com.landatia.hbd.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.landatia.library.utils.ToastUtil;

/**
 * 支付宝支付：在后台线程调起支付，结果回到主线程交给IZhifubaoPayHandle
 */
public class ZhifubaoPayCommon {

    /** 支付结果：true 支付成功 */
    public interface IZhifubaoPayHandle {
        void handlePayResult(boolean resultState);
    }

    private static final String STATUS_SUCCESS = "9000"; // 支付成功
    private static final String STATUS_CONFIRMING = "8000"; // 支付结果确认中
    private static final String STATUS_CANCEL = "6001"; // 用户取消

    private Activity mActivity;
    private IZhifubaoPayHandle mHandle;
    /**
     * Bound to the main looper so toasts and the callback run on the UI thread, whichever thread
     * called pay.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ZhifubaoPayCommon(Activity activity) {
        mActivity = activity;
    }

    public void setZhifubaoPayHandle(IZhifubaoPayHandle handle) {
        mHandle = handle;
    }

    /**
     * @param orderInfo 服务器签好名的订单信息
     */
    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until the payment flow finishes, which is why it runs on its own thread.
                final String result = new PayTask(mActivity).pay(orderInfo);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(result);
                    }
                });
            }
        }).start();
    }

    private void handleResult(String result) {
        String status = getValue(result, "resultStatus");
        // Only the success code counts as success; a pending result is reported to the handle as
        // false.
        boolean success = STATUS_SUCCESS.equals(status);
        if (success) {
            ToastUtil.show(mActivity, "支付成功");
        } else if (STATUS_CONFIRMING.equals(status)) {
            ToastUtil.show(mActivity, "支付结果确认中");
        } else if (STATUS_CANCEL.equals(status)) {
            ToastUtil.show(mActivity, "支付已取消");
        } else {
            ToastUtil.show(mActivity, "支付失败");
        }
        // With no handle set, only the toast is shown.
        if (mHandle != null) {
            mHandle.handlePayResult(success);
        }
    }

    /**
     * 从 resultStatus={9000};memo={...};result={...} 中取出一项
     */
    private static String getValue(String result, String key) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        for (String item : result.split(";")) {
            // Example: for key resultStatus and item resultStatus={9000}, the prefix
            // resultStatus={ matches, and substring from 14 (12 + 2) to 18 (length 19 minus 1)
            // gives 9000.
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        // Null when the key is missing, which handleResult treats as a failure.
        return null;
    }
}
