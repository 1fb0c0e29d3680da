/*
 * Wraps the restaurant booking endpoints: nearby bookable shops, a shop's menu and booking
 * settings, placing, viewing and cancelling a booking, and an order's schedule. Every call builds
 * form fields and posts through BizBase, so results come back on the base listener parsed into the
 * class passed here.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.AdditionDestineResponse;
import com.landatia.hbd.model.DestineOrderDetail;
import com.landatia.hbd.model.DestineResponse;
import com.landatia.hbd.model.DestineSetInfo;
import com.landatia.hbd.model.OrderMetaListResp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:订座（餐厅预定）
 */
public class DestineBiz extends BizBase {

    public DestineBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 附近可预定的商家
     *
     * @param lastShopId 已经获取到的最后一个商家ID，用于分页，为0时不传
     */
    public void getDestines(double longitude, double latitude, int type, int distance, int lastShopId) {
        // Delegates to the shared nearby-list request, so results parse as ShopListResponse and
        // paging follows lastShopId.
        doPostNearList("/v_4_app/destine/getNearList", longitude, latitude, type, distance, lastShopId);
    }

    /**
     * 预定商家详情及菜单
     *
     * @param type 菜品分类，为0时不传
     */
    public void getDestineDetail(String shop_id, int type, int page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        // type 0 leaves the field out; e.g. type 3 sends type=3, type 0 sends nothing.
        if (type != 0) {
            params.add(new BasicNameValuePair("type", String.valueOf(type)));
        }
        // page is always sent, including 0.
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        doPost("/v_4_app/destine/getDestineDetail", DestineResponse.class, params);
    }

    /**
     * 商家的预定设置（可预定天数、时间段、人数）
     */
    public void getDestineSetInfo(String shop_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost("/v_4_app/destine/getDestineSetInfo", DestineSetInfo.class, params);
    }

    public void getDestineSetInfo(int shop_id) {
        // Turns the int id into decimal text so both overloads post the same request.
        getDestineSetInfo(String.valueOf(shop_id));
    }

    /**
     * 提交订座订单
     *
     * @param book_room 0大厅，1包厢
     */
    public void submitShopBookOrder(String shop_id, String book_time, String book_people_number,
                                    String book_room, String phone, String book_name) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("book_time", book_time));
        params.add(new BasicNameValuePair("book_people_number", book_people_number));
        params.add(new BasicNameValuePair("book_room", book_room));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("book_name", book_name));
        // Fields are sent as given strings with no checks here; the reply parses as
        // AdditionDestineResponse.
        doPost("/v_4_app/destine/addBookOrder", AdditionDestineResponse.class, params);
    }

    /**
     * 预定订单详情
     */
    public void getOrderDetail(String shop_id, String order_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("order_id", order_id));
        doPost("/v_4_app/destine/getOrderInfo", DestineOrderDetail.class, params);
    }

    /**
     * 订单日程
     */
    public void getOrderMeta(String orderId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderId", orderId));
        // Unlike the other calls here, this one uses the order path and an orderId field with no
        // shop_id.
        doPost("/v_4_app/order/meta", OrderMetaListResp.class, params);
    }

    /**
     * 取消预定
     */
    public void cancelOrder(String shop_id, String order_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("order_id", order_id));
        // The reply parses as Boolean.
        doPost("/v_4_app/destine/cancelOrder", Boolean.class, params);
    }
}
