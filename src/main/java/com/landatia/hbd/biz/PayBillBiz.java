/*
 * Posts requests for the pay-the-bill flow: listing shops that accept it near a location, creating
 * a bill payment record, and listing past records. It also looks up a shop from a scanned code and
 * a record by its number. Each method builds its parameter list per call and hands it to the
 * inherited doPost with the reply type. The class holds no state beyond the base-class context,
 * which is used for the version name.
 */
package com.landatia.hbd.biz;

import android.content.Context;
import android.util.Log;

import com.landatia.hbd.model.PayBillOrderList;
import com.landatia.hbd.model.PayBillRecord;
import com.landatia.hbd.model.QrcodeShopResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.utils.APPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayBillBiz extends BizBase {

    public PayBillBiz(Context ctx) {
        super(ctx);
    }

    public void getPaybillShops(double longitude, double latitude, int page, int pageCount) {
        String url = "/v_4_app/order/getCheckShopList";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Coordinates go out in Java's double-to-string form, so very small values appear in
        // scientific notation such as "1.0E-4".
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
        // The app version name from mContext goes with each shop-list request.
        params.add(new BasicNameValuePair("version", APPUtils.getAppVersionName(mContext)));
        // Logs the requested page at info level before each post, for example "page:2".
        Log.i("paybillshops", "page:" + page);
        doPost(url, ShopResponse[].class, params);
    }

    public void createPayBillRecord(int shop_id, String price, int pay_method, String coupon_id) {
        String url = "/v_4_app/order/addCheckOrderInfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        // price is sent exactly as the caller formatted it; no rounding or validation happens
        // here.
        params.add(new BasicNameValuePair("price", price));
        params.add(new BasicNameValuePair("pay_method", String.valueOf(pay_method)));
        // Only pay_method 6 adds type=1. For example, 6 sends shop_id, price, pay_method="6" and
        // type="1", while 2 sends no type field.
        if (pay_method == 6) {
            params.add(new BasicNameValuePair("type", String.valueOf(1)));
        }
        // A null coupon_id leaves the field out; any non-null value, even an empty one, is sent.
        if (coupon_id != null) {
            params.add(new BasicNameValuePair("coupon_id", coupon_id));
        }
        doPost(url, PayBillRecord.class, params);
    }

    public void getPayBillRecords(int page, int pageCount) {
        String url = "/v_4_app/order/getCheckOrderList";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
        // The reply maps to PayBillOrderList, a list wrapper, not an array.
        doPost(url, PayBillOrderList.class, params);
    }

    /**
     * 获取扫描二维码商户信息
     * 
     * @param shop_id
     */
    public void getQcodeShopInfo(int shop_id) {
        String url = "/v_4_app/order/getQrcodeShopInfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        // shop_id arrives as an int and is sent as its decimal string. The reply maps to
        // QrcodeShopResponse.
        doPost(url, QrcodeShopResponse.class, params);
    }

    /**
     * 根据订单号获取买单记录
     * 
     * @param number
     */
    public void getOrderByNumber(String number) {
        String url = "/v_4_app/order/getOrderByNumber";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("number", number));
        // The lookup key is the order number as a string, not an id. The reply uses the same
        // PayBillRecord type that createPayBillRecord returns.
        doPost(url, PayBillRecord.class, params);
    }

}
