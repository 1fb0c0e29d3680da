/*
 * Posts a praise request for a store within an order, and fetches the stores belonging to an
 * order. Both methods build their parameters per call and hand them to the inherited doPost with
 * the expected reply type.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.ShopResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyPraiseBiz extends BizBase {

    public MyPraiseBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 好评
     * 
     * @param order_id
     * @param store_id
     * @param flag
     */
    public void ToPraise(String order_id, String store_id, int flag) {
        String url = "/v_4_app/upnote/setUpnote";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("store_id", store_id));
        // flag is sent as its decimal string, so 1 becomes "1". Its allowed values are not checked
        // here.
        params.add(new BasicNameValuePair("flag", String.valueOf(flag)));
        doPost(url, Boolean.class, params);
    }

    /**
     * 获取订单中商品列表
     * 
     * @param order_id
     */
    public void getOrderStoreList(String order_id) {
        String url = "/v_4_app/order/getOrderStoreList";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // The reply is expected as an array of ShopResponse, one element per entry the server
        // returns.
        doPost(url, ShopResponse[].class, params);
    }
}
