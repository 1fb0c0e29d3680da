/*
 * Builds form-parameter lists for the leisure endpoints (a nearby-shop list, shop detail, a golf
 * booking and an hourly-service booking) and hands each one, with an endpoint path and a response
 * model class, to the post helpers inherited from BizBase. Every method returns void, so the
 * caller never gets a reply from these methods. The two booking methods share
 * AdditionDestineResponse as their response type.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.AdditionDestineResponse;
import com.landatia.hbd.model.DestineResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:休闲娱乐（高尔夫、钟点服务）
 */
public class EntertainmentBiz extends BizBase {

    public EntertainmentBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 附近的娱乐商家
     *
     * @param type       商家种类
     * @param lastShopId 已经获取到的最后一个商家ID，用于分页，为0时不传
     */
    public void getEntertainments(double longitude, double latitude, int type, int distance, int lastShopId) {
        // The coordinates, type, distance and paging id go to doPostNearList unchanged; this
        // method does not build a parameter list itself.
        doPostNearList("/v_4_app/entertainment/getNearList", longitude, latitude, type, distance, lastShopId);
    }

    /**
     * 商家详情（场地/服务项目）
     */
    public void getShopDetail(int shop_id, int type) {
        // Integer ids are turned into decimal strings with String.valueOf, because every form
        // value is sent as text.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        // DestineResponse.class is the response type passed to doPost for shop detail.
        doPost("/v_4_app/entertainment/getShopInfo", DestineResponse.class, params);
    }

    /**
     * 预定高尔夫
     */
    public void submitGolfOrder(int shop_id, String book_time, String phone, String book_name, String count_info) {
        // The string arguments go into the pairs as given, with no trimming or checks here; any
        // checks must happen before this call.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        params.add(new BasicNameValuePair("book_time", book_time));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("book_name", book_name));
        params.add(new BasicNameValuePair("count_info", count_info));
        doPost("/v_4_app/entertainment/addGolfOrder", AdditionDestineResponse.class, params);
    }

    /**
     * 预定钟点服务
     */
    public void submitHourlyOrder(int shop_id, String book_time, String book_people_number, String book_name,
                                  String count_info, String address_id) {
        // Unlike the golf booking, this request has no phone field and adds book_people_number and
        // address_id.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        params.add(new BasicNameValuePair("book_time", book_time));
        params.add(new BasicNameValuePair("book_people_number", book_people_number));
        params.add(new BasicNameValuePair("book_name", book_name));
        params.add(new BasicNameValuePair("count_info", count_info));
        params.add(new BasicNameValuePair("address_id", address_id));
        doPost("/v_4_app/entertainment/addHourlyOrder", AdditionDestineResponse.class, params);
    }
}
