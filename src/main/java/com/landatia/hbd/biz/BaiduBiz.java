/*
 * Searches places through the app server by keyword and city, then turns the parsed UserLocation
 * array into an ArrayList before the base class saves the token and notifies the listener.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.UserLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:百度地点检索（经服务器转发）
 */
public class BaiduBiz extends BizBase {

    public BaiduBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 在城市内按关键字检索地点，回调 ArrayList&lt;UserLocation&gt;
     */
    public void getPoi(String keywords, String city) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("keywords", keywords));
        params.add(new BasicNameValuePair("city", city));
        doPost("/v_4_app/baidu/getPoi", UserLocation[].class, params);
    }

    @Override
    public void onResponse(Object result, int requestCode, String token) {
        if (result instanceof UserLocation[]) {
            // Only an array result is converted; any other result passes through unchanged.
            result = new ArrayList<UserLocation>(Arrays.asList((UserLocation[]) result));
        }
        super.onResponse(result, requestCode, token);
    }
}
