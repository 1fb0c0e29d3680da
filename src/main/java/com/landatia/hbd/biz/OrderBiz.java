/*
 * Wraps the order and payment endpoints: counting and listing orders, fetching several kinds of
 * order detail, changing order or payment state, and getting payment data for several payment
 * channels. It also covers a keyword search and a discount lookup. Every method builds a new list
 * of name-value pairs and passes it, with a relative path and the class the reply maps to, to the
 * inherited doPost. Nothing is stored on the instance, so calls can come in any order. Field names
 * differ between endpoints (orderId versus order_id) and must match what each path reads.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.Order;
import com.landatia.hbd.model.OrderDetailResponse;
import com.landatia.hbd.model.OrderListResponse;
import com.landatia.hbd.model.OrderMetaListResp;
import com.landatia.hbd.model.PayBillOrderDetail;
import com.landatia.hbd.model.ToShopOrderResponse;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderBiz extends BizBase {

    public OrderBiz(Context ctx) {
        super(ctx);
    }

    public void getOrderCount() {
        String url = "/v_4_app/order/count";
        // No parameter list is built; null is passed because the count takes no input fields.
        doPost(url, Order.class, null);
    }

    /**
     * 获取订单列表
     * @param shop_type 餐饮类型
     * @param model 订单类型，作为type发送
     * @param lastShopId 最后1笔的orderid，为0时不传
     */
    public void getOrderList(int shop_type,int model,int lastShopId){
    	String url = "/v_4_app/order/list";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // model goes out under the field name type, while shop_type keeps its own name.
        params.add(new BasicNameValuePair("type", String.valueOf(model)));
        params.add(new BasicNameValuePair("shop_type", String.valueOf(shop_type)));
        // lastShopId is sent as lastOrderId, so 57 gives lastOrderId=57. A value of 0 leaves the
        // field out entirely.
        if(lastShopId!=0)
        	params.add(new BasicNameValuePair("lastOrderId", String.valueOf(lastShopId)));
        doPost(url, OrderListResponse.class, params);
    }

    /**
     * 获取订单详情
     * 
     * @param orderId
     */
    public void getOrderDetail(String orderId) {
        String url = "/v_4_app/order/info";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // This path takes the camel-case field orderId, unlike getGoShopDetail, which sends
        // order_id.
        params.add(new BasicNameValuePair("orderId", orderId));
        doPost(url, OrderDetailResponse.class, params);
    }

    /**
     * 获取外卖订单详情
     */
    public void getTakeoutOrder(String order_id) {
        String url = "/v_4_app/order/getTakeOutOrderInfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The argument is named order_id but goes out as orderId. The reply reuses
        // OrderDetailResponse, the same type as getOrderDetail.
        params.add(new BasicNameValuePair("orderId", order_id));
        doPost(url, OrderDetailResponse.class, params);
    }

    /**
     * 获取到店点餐订单详情
     */
    public void getGoShopDetail(String order_id) {
        String url = "/v_4_app/catering/getNewOrderInfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // The reply maps to ToShopOrderResponse, not OrderDetailResponse.
        doPost(url, ToShopOrderResponse.class, params);
    }

    /**
     * 改变订单状态
     */
    public void changeOrderState(String order_id) {
        String url = "/v_4_app/order/changeState";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // Only the order id is sent; the client supplies no target state. The reply is a Boolean.
        doPost(url, Boolean.class, params);
    }

    /**
     * 获取订单中meta列表
     */
    public void getOrderMeta(String order_id) {
        String url = "/v_4_app/order/meta";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderId", order_id));
        // Sent as orderId, like getOrderDetail, with the reply mapped to OrderMetaListResp.
        doPost(url, OrderMetaListResp.class, params);
    }

    /**
     * 获取银联支付流水
     * 
     * @param order_id
     */
    public void getYinlianPayTN(String order_id) {
        String url = "/v_4_app/purchase/orderSend";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // The reply maps to a plain String, not a model class.
        doPost(url, String.class, params);
    }

    /**
     * 获取支付宝支付信息
     * 
     * @param order_id
     */
    public void getZhifubaoPayOrderInfo(String order_id) {
        String url = "/v_4_app/order/getAliPayOrderInfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // As with getYinlianPayTN, the reply maps to a plain String.
        doPost(url, String.class, params);
    }

    /**
     * 获取微信信息
     * 
     * @param order_id
     */
    public void getWeixinPayOrderInfo(String order_id) {
        String url = "/v_4_app/wxpay/index";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // Unlike the other payment channels, the reply maps to the SDK's PayReq type instead of a
        // String.
        doPost(url, PayReq.class, params);
    }

    /**
     * 获取百度钱包支付信息
     * 
     * @param order_id
     */
    public void getBdwalletPayOrderInfo(String order_id) {
        String url = "/v_4_app/Bfbpay/index";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // Another channel whose reply maps to a plain String.
        doPost(url, String.class, params);
    }

    /**
     * 更改支付状态
     * 
     * @param order_id
     */
    public void changePayStatus(String order_id) {
        String url = "/v_4_app/queryqn/index";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // Only order_id is sent, and the reply is a Boolean.
        doPost(url, Boolean.class, params);
    }

    /**
     * 设置订单支付方式
     * 
     * @param order_id
     * @param pay_method
     * @param coupon_id 为null时不传
     */
    public void setOrderPaymentMethod(String order_id, String pay_method, String coupon_id) {
        String url = "/v_4_app/catering/setOrderPayMethod";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("pay_method", pay_method));
        // A null coupon_id leaves the field out, but an empty string would still be sent as an
        // empty value.
        if (coupon_id != null) {
            params.add(new BasicNameValuePair("coupon_id", coupon_id));
        }
        doPost(url, Boolean.class, params);
    }

    /**
     * 获取买单订单详情
     * 
     * @param order_id
     */
    public void getPayBillOrderDetail(String order_id) {
        String url = "/v_4_app/order/getCheckOrderInfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // The reply maps to PayBillOrderDetail, the same model PayBillBiz uses for bill records.
        doPost(url, PayBillOrderDetail.class, params);
    }

    /**
     * 搜索关键字
     * 
     * @param keywords
     */
    public void getKeywords(String keywords, double mLongitude, double mLatitude) {
        String url = "/v_4_app/search/getKeywords";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("keywords", keywords));
        // The coordinates use Java's double-to-string form, so 116.4 becomes "116.4", while 0.0001
        // becomes "1.0E-4" in scientific notation.
        params.add(new BasicNameValuePair("longitude", String.valueOf(mLongitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(mLatitude)));
        doPost(url, String[].class, params);
    }

    /**
     * 优惠活动
     */
    public void getActivityPoorPrice(String price, String shop_id, String type) {
        String url = "/v_4_app/public/getActivityPoorPrice";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("price", price));
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("type", type));
        // All three fields are added as given, with no checks for 0 or null. The reply is an array
        // of String.
        doPost(url, String[].class, params);
    }
}
