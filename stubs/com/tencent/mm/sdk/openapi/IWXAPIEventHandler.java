// Stand-in for WeChat's open SDK: what IWXAPI.handleIntent hands WeChat's response to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    /**
     * The SDK's handler also has onReq for requests that come from WeChat; this stub lacks it.
     */
    void onResp(BaseResp resp);
}
