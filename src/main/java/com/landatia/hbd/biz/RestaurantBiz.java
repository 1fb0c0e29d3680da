/*
 * Requests the nearby restaurant list from one path through two overloads. One sends the taste,
 * freight and order filters; the other leaves them out. Both build parameters per call and pass
 * them to the inherited doPost, with ShopListResponse as the reply type.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.ShopListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 餐厅Biz
 * 
 */
public class RestaurantBiz extends BizBase {

    public RestaurantBiz(Context ctx) {
        super(ctx);
    }

    public void getRestaurants(double longitude, double latitude, int type, int distance, int lastShopId, int taste, int freight, int order, int restaurant_type) {
        String url = "/v_4_app/restaurant/getNearList";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        // distance is always sent, even when it is 0.
        params.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        // taste, freight and order are always sent, so a 0 goes out as "0". This differs from
        // restaurant_type and lastShopId, which are skipped at 0.
        params.add(new BasicNameValuePair("taste", String.valueOf(taste)));
        params.add(new BasicNameValuePair("freight", String.valueOf(freight)));
        params.add(new BasicNameValuePair("order", String.valueOf(order)));
        // A restaurant_type of 0 leaves the field out; a value such as 2 sends "2".
        if (restaurant_type != 0) {
            params.add(new BasicNameValuePair("restaurant_type", String.valueOf(restaurant_type)));
        }
        // Paging key: a non-zero lastShopId such as 120 sends lastShopId=120, while 0 leaves the
        // field out.
        if (lastShopId != 0) {
            params.add(new BasicNameValuePair("lastShopId", String.valueOf(lastShopId)));
        }
        doPost(url, ShopListResponse.class, params);
    }

    /**
     * Shorter overload: it handles coordinates, distance, restaurant_type and lastShopId the same
     * way but sends no taste, freight or order fields.
     */
    public void getRestaurants(double longitude, double latitude, int type, int distance, int lastShopId, int restaurant_type) {
        String url = "/v_4_app/restaurant/getNearList";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        // The same zero-skipping rule applies here as in the full overload, for both
        // restaurant_type and lastShopId.
        if (restaurant_type != 0) {
            params.add(new BasicNameValuePair("restaurant_type", String.valueOf(restaurant_type)));
        }
        if (lastShopId != 0) {
            params.add(new BasicNameValuePair("lastShopId", String.valueOf(lastShopId)));
        }
        doPost(url, ShopListResponse.class, params);
    }
}
