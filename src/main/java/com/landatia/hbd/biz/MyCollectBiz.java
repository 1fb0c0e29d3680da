/*
 * Builds and posts requests to the favourites endpoints: adding a shop, removing it, and fetching
 * a paged favourite list. Each method makes a fresh list of string name-value pairs and passes it
 * to the inherited doPost with a relative path and the class the reply maps to. No state is kept
 * between calls. The constants are the numeric codes a caller passes as collect_type.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.ShopListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCollectBiz extends BizBase {
    /**
     * Codes run from 1 to 8 in declaration order, each one more than the last; for example,
     * COLLECT_TYPE_DESTINE is 1+1+1 = 3 and COLLECT_TYPE_HOURLY is 8.
     */
    public static final int COLLECT_TYPE_RESTAURANTS = 1;
    public static final int COLLECT_TYPE_TO_SHOP = COLLECT_TYPE_RESTAURANTS + 1;
    public static final int COLLECT_TYPE_DESTINE = COLLECT_TYPE_TO_SHOP + 1;
    public static final int COLLECT_TYPE_SUPERMARKET = COLLECT_TYPE_DESTINE + 1;
    public static final int COLLECT_TYPE_WATER = COLLECT_TYPE_SUPERMARKET + 1;
    public static final int COLLECT_TYPE_GOLF = COLLECT_TYPE_WATER + 1;
    public static final int COLLECT_TYPE_LIFE = COLLECT_TYPE_GOLF + 1;
    public static final int COLLECT_TYPE_HOURLY = COLLECT_TYPE_LIFE + 1;

    public MyCollectBiz(Context ctx) {
        super(ctx);
    }

    public void favShop(String shop_id, int collect_type) {
        String url = "/v_4_app/shop/fav";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        // collect_type goes out as its decimal string, so COLLECT_TYPE_GOLF becomes "6".
        params.add(new BasicNameValuePair("collect_type", String.valueOf(collect_type)));
        doPost(url, Boolean.class, params);
    }

    /**
     * Same path as the two-argument form, but no collect_type field is sent at all.
     */
    public void favShop(String shop_id) {
        String url = "/v_4_app/shop/fav";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost(url, Boolean.class, params);
    }

    public void unfavShop(String shop_id, int collect_type) {
        String url = "/v_4_app/shop/unFav";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("collect_type", String.valueOf(collect_type)));
        doPost(url, Boolean.class, params);
    }

    /**
     * Same path as the two-argument unfavShop, but only shop_id is sent.
     */
    public void unfavShop(String shop_id) {
        String url = "/v_4_app/shop/unFav";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost(url, Boolean.class, params);
    }

    public void getFavList(int type, int page) {
        String url = "/v_4_app/shop/getFavAllList";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A type of 0 leaves the type field out instead of sending "0"; any other value, such as
        // 3, is sent as "3".
        if (type != 0) {
            params.add(new BasicNameValuePair("type", String.valueOf(type)));
        }
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The reply maps to ShopListResponse, unlike fav and unFav, which expect a Boolean.
        doPost(url, ShopListResponse.class, params);
    }
}
