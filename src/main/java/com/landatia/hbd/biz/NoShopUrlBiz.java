/*
 * Posts two lookups: the payment methods a shop offers, and a table's details. Each method builds
 * a new parameter list and passes it to the inherited doPost with a relative path and reply type.
 * getPayList also reads the app version through the context held by the base class.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.library.utils.APPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoShopUrlBiz extends BizBase {
    public NoShopUrlBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 在线支付方式
     */
    public void getPayList(String shop_id, int type) {
        String url = "/v_4_app/catering/showShopPaymentType";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // String.valueOf on a String argument turns a null shop_id into the text "null" instead of
        // throwing, so the field is always present.
        params.add(new BasicNameValuePair("shop_id", String.valueOf(shop_id)));
        // A type of 0 leaves the type field out; any other value is sent as its decimal string.
        if (type != 0) {
            params.add(new BasicNameValuePair("type", String.valueOf(type)));
        }
        // Every payment-list request carries the app's version name, read from mContext.
        params.add(new BasicNameValuePair("version", APPUtils.getAppVersionName(mContext)));
        doPost(url, PayBean[].class, params);
    }

    /**
     * 获取桌子的信息
     */
    public void getTableInfo(String table_id) {
        String url = "/v_4_app/shop/gettableinfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Like shop_id above, a null table_id is sent as the text "null".
        params.add(new BasicNameValuePair("table_id", String.valueOf(table_id)));
        doPost(url, DeskResponse.class, params);
    }
}
