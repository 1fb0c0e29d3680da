// Stand-in for WeChat's open SDK: the response WeChat hands back to the app; errCode 0 = 成功.
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode is kept here; the SDK's response also carries errStr and getType.
 */
public class BaseResp {
    public int errCode;
}
