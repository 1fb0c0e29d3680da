// Stand-in for WeChat's open SDK: the lowest WeChat API level that supports payment.
package com.tencent.mm.sdk.constants;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 570425345;

    private Build() {
    }
}
