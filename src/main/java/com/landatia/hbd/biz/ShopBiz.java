/*
 * Builds form parameters for the app's shop, goods, order, coupon and comment endpoints and hands
 * each set to the inherited doPost, along with an endpoint path and the class the reply is to be
 * read as. Callers get an instance from getNewBiz, which attaches an OnHttpListener, and then call
 * one request method; no method returns a value. Optional inputs are left out of the request when
 * they are zero, null or empty, but each method picks its own test, so one method may send a value
 * that another drops. The four order methods also turn a list of CommodityResponse items into a
 * JSON array sent as order_content. getBaseShopInfo(String) is the one method that changes
 * instance state: it points requests at a shop address and then resets it.
 */
package com.landatia.hbd.biz;

import android.content.Context;
import android.text.TextUtils;

import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.BannerDetailResponse;
import com.landatia.hbd.model.CalllingWatier;
import com.landatia.hbd.model.Comment;
import com.landatia.hbd.model.Commodity;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.CommodityTypeResp;
import com.landatia.hbd.model.Coupon;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.hbd.model.FavourableResponse;
import com.landatia.hbd.model.FoodRemark;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.HomeBannerResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.model.PayBillOrderDetail;
import com.landatia.hbd.model.Reduce;
import com.landatia.hbd.model.ShopBigImageResponse;
import com.landatia.hbd.model.ShopInfoResp;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.APPUtils;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every request goes through BizBase's doPost, setHttpListener,
 * setShopUrl and mContext.
 */
public class ShopBiz extends BizBase {

    /**
     * The context goes to BizBase, and later calls read it back as mContext, for example to get
     * the app version name in getPayList and getShopProfileInfo.
     */
    public ShopBiz(Context context) {
        super(context);
    }

    /**
     * Sets the listener before the instance is returned, so a request method can be called on the
     * result straight away. Use one instance per caller, because getBaseShopInfo(String) changes
     * the shop address on the instance.
     */
    public static ShopBiz getNewBiz(Context context,
                                    OnHttpListener onHttpListener) {
        ShopBiz biz = new ShopBiz(context);
        biz.setHttpListener(onHttpListener);
        return biz;
    }

    /**
     * 商家列表
     *
     * @param longitude 根据位置查询
     * @param shop_type 商家种类，为0时不传
     * @param s_type    排序方式，为0时不传
     */
    public void getShopList(double longitude, double latitude, int shop_type,
                            String distance, int s_type, int sort, int lastId, String keywords) {
        // Longitude and latitude are always sent. Every other filter is added only when it is set:
        // zero for the ints, and null or "" for the strings. For example, shop_type 0, lastId 20,
        // s_type 0, distance "", sort 1 and keywords null give only longitude, latitude, lastId=20
        // and sort=1.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));

        if (shop_type != 0) {
            params.add(new BasicNameValuePair("shop_type", String.valueOf(shop_type)));
        }

        if (lastId != 0) {
            params.add(new BasicNameValuePair("lastId", String.valueOf(lastId)));
        }

        if (s_type != 0) {
            params.add(new BasicNameValuePair("s_type", String.valueOf(s_type)));
        }

        // distance is already a String, so String.valueOf does not change it here. Because of the
        // null check, a null distance is never sent as the text "null".
        if (distance != null && !distance.equals("")) {
            params.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        }

        if (sort != 0) {
            params.add(new BasicNameValuePair("sort", String.valueOf(sort)));
        }

        if (keywords != null && !keywords.equals("")) {
            params.add(new BasicNameValuePair("keywords", keywords));
        }

        doPost("/v_4_app/shop/getShopsList", ShopResponse[].class, params);
    }

    /**
     * Works like getShopList but takes string ids for category, district and sort. Each is sent
     * only when it is neither null nor "", and lastId is dropped when it is 0.
     */
    public void getSearchShopList(double longitude, double latitude, String category_id,
                                  String district_id, String sort_id, int lastId, String keywords) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));

        if (category_id != null && !category_id.equals("")) {
            params.add(new BasicNameValuePair("category_id", category_id));
        }

        if (district_id != null && !district_id.equals("")) {
            params.add(new BasicNameValuePair("district_id", district_id));
        }

        if (sort_id != null && !sort_id.equals("")) {
            params.add(new BasicNameValuePair("sort_id", sort_id));
        }

        if (lastId != 0) {
            params.add(new BasicNameValuePair("lastId", String.valueOf(lastId)));
        }

        if (keywords != null && !keywords.equals("")) {
            params.add(new BasicNameValuePair("keywords", keywords));
        }

        doPost("/v_4_app/shop/getSearchShopList", ShopResponse[].class, params);
    }

    /**
     * 获得附近商家列表
     *
     * @param longitude  用户所在位置
     * @param latitude   用户所在位置
     * @param type       获取的类型
     * @param distance   距离范围
     * @param lastShopId 已经获取到的最后一个商家ID，用于分页，为0时不传
     */
    public void getShops(double longitude, double latitude, int type,
                         int distance, int lastShopId) {

        // type and distance are sent even when they are 0. Only lastShopId is left out at 0, so
        // the first page is asked for without it.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        if (lastShopId != 0) {
            params.add(new BasicNameValuePair("lastShopId", String
                    .valueOf(lastShopId)));
        }
        doPost("/v_4_app/shop/getNearList", ShopListResponse.class, params);
    }

    /**
     * 获得商家列表(生活服务)
     *
     * @param longitude  用户所在位置
     * @param latitude   用户所在位置
     * @param type       获取的类型
     * @param distance   距离范围
     * @param lastShopId 已经获取到的最后一个商家ID，用于分页，为0时不传
     */
    public void getLifeService(double longitude, double latitude, int type,
                               int distance, int lastShopId) {

        // Sends exactly the same parameters as getShops and differs only in the endpoint path, so
        // a change to one parameter set usually belongs in both.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        if (lastShopId != 0) {
            params.add(new BasicNameValuePair("lastShopId", String
                    .valueOf(lastShopId)));
        }
        doPost("/v_4_app/shop/getLifeServiceShopList", ShopListResponse.class, params);
    }

    /**
     * 获取商家商品分类
     */
    public void getType(String shop_id) {
        // shop_id is passed as given. The two-argument overload below posts to the same path and
        // adds table_id.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost("/v_4_app/shop/getType", CommodityTypeResp[].class, params);
    }

    /**
     * table_id is added without a null check. Callers that have no table should use the
     * one-argument overload instead.
     */
    public void getType(String shop_id, String table_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("table_id", table_id));
        doPost("/v_4_app/shop/getType", CommodityTypeResp[].class, params);
    }

    /**
     * 商家详情
     */
    public void getShopInfo(String id, int collect_type) {
        // collect_type is always sent, even at 0, because it is converted with String.valueOf and
        // not tested.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", id));
        params.add(new BasicNameValuePair("collect_type", String.valueOf(collect_type)));
        doPost("/v_4_app/shop/info", ShopInfoResp.class, params);
    }

    /**
     * 获取首页推荐的商家
     */
    public void getIndexShopPush(double longitude, double latitude) {
        // The reply class is an array type, so the endpoint is read as a list of shops and not a
        // single object.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        doPost("/v_4_app/shop/getIndexShopPush", ShopResponse[].class, params);
    }

    /**
     * 商家简介
     */
    public void getShopProfileInfo(int shop_id, double longitude, double latitude) {
        // version is the app's version name from APPUtils, looked up on each call through the
        // inherited mContext. It is not a value the caller supplies.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("version", APPUtils.getAppVersionName(mContext)));
        doPost("/v_4_app/catering/getShopInfoDetail", ShopResponse.class, params);
    }

    /**
     * 广告列表
     */
    public void getBannerList() {
        // Passes null rather than an empty list because the endpoint takes no parameters.
        // getMycoupon passes an empty list for the same purpose.
        doPost("/v_4_app/index/getAdList", HomeBannerResponse[].class,
                null);
    }

    /**
     * 广告详情
     */
    public void getBannerDetail(String banner_id) {
        List<NameValuePair> params = new ArrayList<>();
        // banner_id is already a String, so String.valueOf passes it through unchanged. A null id
        // would be sent as the text "null".
        params.add(new BasicNameValuePair("id", String.valueOf(banner_id)));
        doPost("/v_4_app/index/getAdContent", BannerDetailResponse.class, params);
    }

    /**
     * 进店列表信息
     */
    public void getGoShopDetails(int shop_id, int collect_type) {
        // Takes the same shop_id and collect_type pair as getShopInfo but uses a catering path,
        // and the reply class is DestineShopInfo.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        params.add(new BasicNameValuePair("collect_type", String.valueOf(collect_type)));
        doPost("/v_4_app/catering/getShopInfo", DestineShopInfo.class, params);
    }

    /**
     * 取得店家商品
     */
    public void getShopFoodList(int shop_id, int page, String searchKey, String tag_name, String service_type) {
        // shop_id is always sent. page is dropped at 0, and searchKey is sent under the key "key"
        // only when TextUtils.isEmpty is false, which covers both null and "". tag_name and
        // service_type follow the same rule.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));

        if (page != 0) {
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (!TextUtils.isEmpty(searchKey)) {
            params.add(new BasicNameValuePair("key", searchKey));
        }
        if (!TextUtils.isEmpty(tag_name)) {
            params.add(new BasicNameValuePair("tag_name", tag_name));
        }
        if (!TextUtils.isEmpty(service_type)) {
            params.add(new BasicNameValuePair("service_type", service_type));
        }
        // type is always the fixed text "Mobile". The caller cannot change or leave out this
        // parameter.
        params.add(new BasicNameValuePair("type", "Mobile"));
        doPost("/v_4_app/catering/getshopfoodlist", Commodity.class, params);
    }

    /**
     * 获得各平台的支付方式
     *
     * @param type 平台类型，为0时不传
     */
    public void getPayList(String shop_id, int type) {
        // String.valueOf on a String shop_id does not change it. A null shop_id would be sent as
        // "null", while a type of 0 is left out entirely.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        if (type != 0) {
            params.add(new BasicNameValuePair("type", String.valueOf(type)));
        }

        params.add(new BasicNameValuePair("version", APPUtils.getAppVersionName(mContext)));
        doPost("/v_4_app/catering/showShopPaymentType", PayBean[].class, params);
    }

    /**
     * 生成订单
     */
    public void addGoShopOrder(int invoice_type, String invoice,
                               String book_people_number, String shop_id, float price,
                               String table_id, List<CommodityResponse> beans,
                               String message, String order_id)

    {
        // When Utils.isCollectionEmpty reports beans empty, the method sends nothing and gives no
        // sign of it. The same guard opens all four order methods.
        if (!Utils.isCollectionEmpty(beans)) {
            List<NameValuePair> params = new ArrayList<>();
            if (invoice_type != 0) {
                params.add(new BasicNameValuePair("invoice_type",
                        String.valueOf(invoice_type)));
            }
            // invoice and message are added even when null. Only invoice_type (at 0),
            // book_people_number and order_id (when empty) are optional.
            params.add(new BasicNameValuePair("invoice", invoice));
            if (!TextUtils.isEmpty(book_people_number)) {
                params.add(new BasicNameValuePair("book_people_number", book_people_number));
            }
            params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
            // price is a float turned into text by String.valueOf, so 12.5f is sent as "12.5" and
            // 10f as "10.0". Item prices, by contrast, go through MoneyUtil.convertDecimal.
            params.add(new BasicNameValuePair("price", String.valueOf(price)));
            // Unlike add_temporary_order, this method does not check table_id for null. A null
            // table_id is therefore sent as the text "null" rather than left out.
            params.add(new BasicNameValuePair("table_id", String
                    .valueOf(table_id)));
            params.add(new BasicNameValuePair("message", message));
            if (!TextUtils.isEmpty(order_id)) {
                params.add(new BasicNameValuePair("order_id", order_id));
            }
            // Any exception in this block, whether it comes from JSON building or from doPost,
            // ends the method silently. Either no request is sent or nothing is reported to the
            // caller.
            try {
                JSONArray root = new JSONArray();
                int count = beans.size();
                // Each item becomes one JSON object, and the array keeps the order of beans. Two
                // items therefore give an array of two objects with food_id, food_price, food_num
                // and food_message. If getInputMessage returns null, org.json drops the
                // food_message key instead of storing null.
                for (int i = 0; i < count; i++) {
                    CommodityResponse resp = beans.get(i);
                    JSONObject json = new JSONObject();
                    json.put("food_id", resp.getId());
                    json.put("food_price",
                            MoneyUtil.convertDecimal(String.valueOf(resp
                                    .getPrice())));
                    json.put("food_num", resp.getBuyNumber());
                    json.put("food_message", resp.getInputMessage());
                    root.put(json);
                }

                // String.valueOf on a JSONArray gives its compact JSON text. order_content is
                // added last, after all scalar parameters.
                params.add(new BasicNameValuePair("order_content",
                        String.valueOf(root)));

                doPost("/v_4_app/catering/addShopOrder", GenerateOrderResponse.class,
                        params);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * 生成暂存订单
     */
    public void add_temporary_order(int invoice_type, String invoice,
                                    String book_people_number, String shop_id, float price,
                                    String table_id, List<CommodityResponse> beans,
                                    String message, int pay_method, String coupon_id, String is_hhg_order)

    {
        // Builds the same item array as addGoShopOrder but posts to the temporary-order path. It
        // also sends pay_method and, when they are set, coupon_id and is_hhg_order.
        if (!Utils.isCollectionEmpty(beans)) {
            List<NameValuePair> params = new ArrayList<>();
            if (invoice_type != 0) {
                params.add(new BasicNameValuePair("invoice_type",
                        String.valueOf(invoice_type)));
            }
            params.add(new BasicNameValuePair("invoice", invoice));
            params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
            params.add(new BasicNameValuePair("price", String.valueOf(price)));
            // table_id, coupon_id and is_hhg_order are tested only for null. An empty string is
            // still sent, while null leaves the key out.
            if (table_id != null) {
                params.add(new BasicNameValuePair("table_id", String
                        .valueOf(table_id)));
            }
            params.add(new BasicNameValuePair("message", message));
            if (!TextUtils.isEmpty(book_people_number)) {
                params.add(new BasicNameValuePair("book_people_number", book_people_number));
            }
            // pay_method is always sent, even at 0, unlike invoice_type, which is dropped at 0.
            params.add(new BasicNameValuePair("pay_method", String.valueOf(pay_method)));
            if (coupon_id != null) {
                params.add(new BasicNameValuePair("coupon_id", String
                        .valueOf(coupon_id)));
            }
            if (is_hhg_order != null) {
                params.add(new BasicNameValuePair("is_hhg_order", String
                        .valueOf(is_hhg_order)));
            }
            // Fails in the same silent way as addGoShopOrder: if the item loop or doPost throws,
            // the method returns and no error reaches the caller.
            try {
                JSONArray root = new JSONArray();
                int count = beans.size();
                for (int i = 0; i < count; i++) {
                    CommodityResponse resp = beans.get(i);
                    JSONObject json = new JSONObject();
                    json.put("food_id", resp.getId());
                    json.put("food_price",
                            MoneyUtil.convertDecimal(String.valueOf(resp
                                    .getPrice())));
                    json.put("food_num", resp.getBuyNumber());
                    json.put("food_message", resp.getInputMessage());
                    root.put(json);
                }

                params.add(new BasicNameValuePair("order_content",
                        String.valueOf(root)));

                doPost("/v_4_app/catering/add_temporary_order", GenerateOrderResponse.class,
                        params);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * 外卖下单
     */
    public void addRestauranOrder(int invoice_type, String invoice,
                                  String address_id, String shop_id, float price,
                                  List<CommodityResponse> beans, String message,
                                  int pay_method, int order_type, String coupon_id, String room_time) {
        // Needs a non-empty bean list, like the other order methods. It sends address_id instead
        // of table_id and sets no order_id.
        if (!Utils.isCollectionEmpty(beans)) {
            List<NameValuePair> params = new ArrayList<>();
            if (invoice_type != 0) {
                params.add(new BasicNameValuePair("invoice_type",
                        String.valueOf(invoice_type)));
            }
            // room_time, invoice, message and address_id are always added, even when null.
            // order_type is dropped at 0, and coupon_id is dropped only when null.
            params.add(new BasicNameValuePair("room_time",
                    room_time));
            params.add(new BasicNameValuePair("invoice", invoice));
            params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
            params.add(new BasicNameValuePair("price", String.valueOf(price)));
            params.add(new BasicNameValuePair("message", message));
            params.add(new BasicNameValuePair("address_id", address_id));
            params.add(new BasicNameValuePair("pay_method", String.valueOf(pay_method)));
            if (order_type != 0) {
                params.add(new BasicNameValuePair("order_type", String.valueOf(order_type)));
            }
            if (coupon_id != null) {
                params.add(new BasicNameValuePair("coupon_id", String.valueOf(coupon_id)));
            }

            // Item prices go through MoneyUtil.convertDecimal, as in addGoShopOrder and
            // add_temporary_order.
            try {
                JSONArray root = new JSONArray();
                int count = beans.size();
                for (int i = 0; i < count; i++) {
                    CommodityResponse resp = beans.get(i);
                    JSONObject json = new JSONObject();
                    json.put("food_id", resp.getId());
                    json.put("food_price",
                            MoneyUtil.convertDecimal(String.valueOf(resp
                                    .getPrice())));
                    json.put("food_num", resp.getBuyNumber());
                    json.put("food_message", resp.getInputMessage());
                    root.put(json);
                }

                params.add(new BasicNameValuePair("order_content",
                        String.valueOf(root)));

                // Posts to the same takeOutOrder path as addSupermarketOrder. The server receives
                // both kinds of order there, told apart only by the parameters sent.
                doPost("/v_4_app/order/takeOutOrder", GenerateOrderResponse.class, params);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * 外卖超市下单
     */
    public void addSupermarketOrder(String address_id, String shop_id, float price, List<CommodityResponse> beans,
                                    String message, int pay_method, int order_type) {
        // Takes fewer inputs than addRestauranOrder: no invoice fields, room_time or coupon_id are
        // sent to the shared takeOutOrder path.
        if (!Utils.isCollectionEmpty(beans)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
            params.add(new BasicNameValuePair("price", String.valueOf(price)));
            params.add(new BasicNameValuePair("message", message));
            params.add(new BasicNameValuePair("address_id", address_id));
            params.add(new BasicNameValuePair("pay_method", String.valueOf(pay_method)));
            if (order_type != 0) {
                params.add(new BasicNameValuePair("order_type", String.valueOf(order_type)));
            }

            try {
                JSONArray root = new JSONArray();
                int count = beans.size();
                for (int i = 0; i < count; i++) {
                    CommodityResponse resp = beans.get(i);
                    JSONObject json = new JSONObject();
                    json.put("food_id", resp.getId());
                    // food_price is the raw getPrice value. Unlike the other three order methods,
                    // it is not passed through MoneyUtil.convertDecimal.
                    json.put("food_price", resp.getPrice());
                    json.put("food_num", resp.getBuyNumber());
                    json.put("food_message", resp.getInputMessage());
                    root.put(json);
                }

                params.add(new BasicNameValuePair("order_content",
                        String.valueOf(root)));

                // If anything in the try throws, the method returns without posting and without
                // reporting an error, as in the other order methods.
                doPost("/v_4_app/order/takeOutOrder", GenerateOrderResponse.class, params);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * 临时把请求地址切换到给定的商家地址，请求后恢复
     */
    public void getBaseShopInfo(String ip) {
        // The finally block runs on every exit: the early return for a null or empty ip, normal
        // completion, and an exception from doPost. So setShopUrl("") is always the last call,
        // even when the address was never changed.
        try {
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            // The address must be set before doPost, since this request sends no shop_id and
            // depends on the address alone to pick the shop.
            setShopUrl(ip);
            doPost("/v_4_app/shop/getBaseShopInfo", ShopResponse.class, null);
        } finally {
            setShopUrl("");
        }
    }

    /**
     * This overload reaches the same path with a shop_id parameter and leaves the shop address
     * untouched.
     */
    public void getBaseShopInfo(int id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(String.valueOf(id))));
        doPost("/v_4_app/shop/getBaseShopInfo", ShopResponse.class, params);
    }

    public void getShopDesks(String shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        // The reply is read as an array of DeskListResponse, one entry per table returned for the
        // shop.
        doPost("/v_4_app/restaurant/getShopTableNo", DeskListResponse[].class, params);
    }

    public void getReduceList(String order_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // Shares the order_id argument with changeReduceStatus below. One reads the reply as
        // Reduce, and the other posts to the matching set path and reads only a Boolean.
        doPost("/v_4_app/catering/get_jiadan_info", Reduce.class, params);
    }

    public void changeReduceStatus(String order_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        doPost("/v_4_app/catering/set_jiadan_info", Boolean.class, params);
    }

    public void getShopInfoBySsid(String ssid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ssid", ssid));
        // ssid is sent unchanged. A null value is not checked here.
        doPost("/v_4_app/shop/getShopInfoBySsid", ShopResponse.class, params);
    }

    /**
     * The rating argument is named start but is sent under the key "star".
     */
    public void getAddComment(String order_id, String content, int start) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("star", String.valueOf(start)));
        doPost("/v_4_app/comment/AddComment", Boolean.class, params);
    }

    /**
     * pageCount is always sent. lastId is left out only when it is null, so an empty string is
     * still sent as lastId.
     */
    public void getCommentList(String shop_id, int pageCount, String lastId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
        if (lastId != null) {
            params.add(new BasicNameValuePair("lastId", lastId));
        }
        doPost("/v_4_app/comment/CommentList", Comment[].class, params);
    }

    public void getShopPromise(String text, double longitude, double latitude, int moduleType, String phone_type) {
        List<NameValuePair> params = new ArrayList<>();
        // text and phone_type are dropped when null or "". moduleType is dropped at 0.
        if (text != null && !text.equals("")) {
            params.add(new BasicNameValuePair("text", text));
        }
        // String.valueOf of a double always gives digits, for example 0.0 gives "0.0", so
        // longitude and latitude are always sent.
        if (String.valueOf(longitude) != null && !String.valueOf(longitude).equals("")) {
            params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        }
        if (String.valueOf(latitude) != null && !String.valueOf(latitude).equals("")) {
            params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        }
        if (moduleType != 0) {
            params.add(new BasicNameValuePair("moduleType", String.valueOf(moduleType)));
        }
        if (phone_type != null && !phone_type.equals("")) {
            params.add(new BasicNameValuePair("phone_type", phone_type));
        }

        doPost("/v_4_app/Promise/promise", ShopResponse[].class, params);
    }

    public void getShopImageList(String shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost("/v_4_app/shop/shopImg", ShopBigImageResponse[].class, params);
    }

    public void getMycoupon() {
        List<NameValuePair> params = new ArrayList<>();
        // Sends an empty parameter list, not null. The request carries no caller input.
        doPost("/v_4_app/coupon/mycoupon", Coupon[].class, params);
    }

    public void getAddcoupon(String coupon_number) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("coupon_number", coupon_number));
        doPost("/v_4_app/coupon/addcoupon", Boolean.class, params);
    }

    /**
     * version here is an int from the caller, unlike getPayList and getShopProfileInfo, which send
     * the app version name.
     */
    public void getOrderCouponList(String price, String type, String shop_id, int version) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("price", price));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("version", String.valueOf(version)));
        doPost("/v_4_app/coupon/orderCouponList", Coupon[].class, params);
    }

    /**
     * price, type, paymethod and shop_id are always sent. coupon_id and order_id are left out only
     * when null.
     */
    public void getActivityPrice(String price, String coupon_id, String shop_id, String type, String paymethod, String order_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("price", price));
        if (coupon_id != null) {
            params.add(new BasicNameValuePair("coupon_id", coupon_id));
        }
        if (order_id != null) {
            params.add(new BasicNameValuePair("order_id", order_id));
        }
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("paymethod", paymethod));
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost("/v_4_app/public/getActivityPrice", ActivityPrice.class, params);
    }

    /**
     * order_id and shop_id are sent unchecked, and the reply is read as a Boolean.
     */
    public void getUpdateOrder(String order_id, String shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("shop_id", shop_id));
        doPost("/v_4_app/catering/updateOrder", Boolean.class, params);
    }

    public void deleteMyOrder(String order_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // Sends only order_id and reads the reply as a Boolean.
        doPost("/v_4_app/order/deleteMyOrder", Boolean.class, params);
    }

    public void getCheckShopActivify(String shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        // The reply is read as a plain String, the only call in the class that uses String.class.
        doPost("/v_4_app/shop/getCheckShopActivify", String.class, params);
    }

    public void getShopActivityInfo(int shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        // The int shop_id is converted with String.valueOf, so 0 is sent as "0" and not left out.
        doPost("/v_4_app/public/getShopActivityInfo", FavourableResponse.class, params);
    }

    public void getElectronCouponByShop(int shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        doPost("/v_4_app/shop/getElectronCouponByShop", PayBillOrderDetail.class, params);
    }

    public void orderContentReceive(String order_id, String order_content_ids) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        // order_content_ids is passed through as one string. Any list format it needs must be
        // built by the caller.
        params.add(new BasicNameValuePair("order_content_ids", order_content_ids));
        doPost("/v_4_app/catering/orderContentReceive", Boolean.class, params);
    }

    public void callingCallinglist(int shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        // Uses the int shop_id form, like getShopActivityInfo, while callingCallingpush below is
        // keyed by order_id.
        doPost("/v_4_app/Calling/Callinglist", CalllingWatier.class, params);
    }

    public void callingCallingpush(String order_id, String message) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("message", message));
        // message is sent even when null, with no emptiness check.
        doPost("/v_4_app/Calling/Callingpush", Boolean.class, params);
    }

    public void getFoodRemark(String shop_id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        // Reads the reply as a single FoodRemark for the given shop_id.
        doPost("/v_4_app/shop/getFoodRemark", FoodRemark.class, params);
    }
}
