// Stand-in for Baidu wallet's pay SDK: the callback BaiduPay.doPay answers on.
// stateCode: 0 成功, 1 处理中, 2 取消, 3 不支持该支付方式, 4 无效登录状态, 5 登录失败, 6 失败
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int stateCode, String payDesc);

    boolean isHideLoadingDialog();
}
