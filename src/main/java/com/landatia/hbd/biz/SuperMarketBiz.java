/*
 * Builds the form parameters for loading a supermarket's shop data with its first goods, and for
 * paging further goods, then hands each set to doPost with the expected response type. Both
 * methods add search and tag_name only when non-empty and always end with type=Mobile.
 */
package com.landatia.hbd.biz;

import android.content.Context;
import android.text.TextUtils;

import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.ShopWithCommodsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description：超市业务
 */
public class SuperMarketBiz extends BizBase {

    public SuperMarketBiz(Context context) {
        super(context);
    }

    /**
     * 店铺列表及商品列表
     * @param shop_id
     * @param tag_name
     */
    public void getShopAndCommodsList(String shop_id, String search,String tag_name) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // String.valueOf on a null id yields the text "null", so the shop_id key is always
        // present.
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));

        // TextUtils.isEmpty is true for both null and "", so either value leaves this filter off
        // the request.
        if (!TextUtils.isEmpty(search)) {
            params.add(new BasicNameValuePair("search", search));
        }

        if (!TextUtils.isEmpty(tag_name)) {
            params.add(new BasicNameValuePair("tag_name", tag_name));
        }
        params.add(new BasicNameValuePair("type", "Mobile"));
        doPost("/company/market/marketList", ShopWithCommodsResponse.class, params);
    }

    /**
     * 加载更多商品
     */
    public void getMoreCommodsList(String market_id, String lastProduct_id, String tag_name,String search) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("market_id", String.valueOf(market_id)));
        // An empty or null last id omits lastProductId entirely rather than sending a blank value.
        if (!TextUtils.isEmpty(lastProduct_id)) {
            params.add(new BasicNameValuePair("lastProductId", String.valueOf(lastProduct_id)));
        }
        if (!TextUtils.isEmpty(tag_name)) {
            params.add(new BasicNameValuePair("tag_name", tag_name));
        }
        if(!TextUtils.isEmpty(search)){
            params.add(new BasicNameValuePair("search",search));
        }
        params.add(new BasicNameValuePair("type", "Mobile"));
        // The reply is read as an array of commodities, not the shop-plus-goods wrapper used by
        // the first load.
        doPost("/company/Market/nextMarketList", CommodityResponse[].class, params);
    }
}
