// Stand-in for WeChat's open SDK: a payment request; its fields are the names the server's JSON holds
// (OrderBiz.getWeixinPayOrderInfo and PaybillPayActivity parse it with Gson).
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
