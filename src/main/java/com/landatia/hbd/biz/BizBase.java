/*
 * Base for request classes: a subclass builds form fields and calls doPost, which appends the
 * stored token, picks the base URL and hands the request to its own HttpManager. The manager calls
 * onResponse or onFailure here, which first saves any token the server returned and then forwards
 * the result to the listener set with setHttpListener. setShopUrl changes the base for all later
 * requests from this instance.
 */
package com.landatia.hbd.biz;

import android.content.Context;
import android.text.TextUtils;

import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.library.http.HttpManager;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.http.OnHttpTokenListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:所有Biz的基类，请求地址、token、回调
 */
public class BizBase implements OnHttpTokenListener {

    protected Context mContext;
    protected SPreferenceConfig mDbConfig;
    private HttpManager mHttpManager;
    private OnHttpListener mListener;
    /** 商家自己的服务器地址，为空时请求默认服务器 */
    private String mShopUrl = "";

    public BizBase(Context context) {
        mContext = context;
        mDbConfig = new SPreferenceConfig(context);
        mHttpManager = new HttpManager(context);
        // Registers this object so each HTTP result passes through its token handling before
        // reaching mListener.
        mHttpManager.setListener(this);
    }

    public void setHttpListener(OnHttpListener listener) {
        mListener = listener;
    }

    public void addRequestCode(int requestCode) {
        mHttpManager.addRequestCode(requestCode);
    }

    /** 不显示加载框 */
    public void unReceiverBroadcast() {
        mHttpManager.unReceiverBroadcast();
    }

    /**
     * 之后的请求发往商家的服务器，传空恢复默认地址
     */
    public void setShopUrl(String shopUrl) {
        mShopUrl = shopUrl;
    }

    protected HttpManager getHttpManager() {
        return mHttpManager;
    }

    protected String getToken() {
        return mDbConfig.getToken();
    }

    /** 服务器返回的token */
    protected void setToken(String token) {
        // A null token from the server leaves the stored one in place; resetToken, by contrast,
        // stores whatever it is given.
        if (token != null) {
            mDbConfig.setToken(token);
        }
    }

    /** 登录、注册、退出后重设token */
    public void resetToken(String token) {
        mDbConfig.setToken(token);
    }

    public void clearToken() {
        mDbConfig.setToken("");
    }

    /**
     * POST表单请求，带上token
     */
    protected void doPost(String path, Class<?> cls, List<NameValuePair> params) {
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        String token = getToken();
        // With no stored token the field is left out rather than sent empty.
        if (!TextUtils.isEmpty(token)) {
            params.add(new BasicNameValuePair("token", token));
        }
        mHttpManager.doPost(buildUrl(path), cls, params);
    }

    /**
     * 附近商家列表（订座、娱乐共用）
     *
     * @param lastShopId 已经获取到的最后一个商家ID，用于分页，为0时不传
     */
    protected void doPostNearList(String path, double longitude, double latitude, int type, int distance, int lastShopId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        // lastShopId 0 marks the first page; the field is sent only for later pages.
        if (lastShopId != 0) {
            params.add(new BasicNameValuePair("lastShopId", String.valueOf(lastShopId)));
        }
        // Nearby lists parse as ShopListResponse for every caller.
        doPost(path, ShopListResponse.class, params);
    }

    private String buildUrl(String path) {
        // An empty or null shop URL falls back to the default server from Constants.
        String base = TextUtils.isEmpty(mShopUrl) ? Constants.getServerUrl() : mShopUrl;
        // Strips one trailing slash because paths begin with one, e.g. a base ending in /api/ plus
        // /v_4_app/address/add gives /api/v_4_app/address/add.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    @Override
    public void onResponse(Object result, int requestCode, String token) {
        setToken(token);
        if (mListener != null) {
            mListener.onResponse(result, requestCode);
        }
    }

    @Override
    public void onFailure(String error, int responseCode, int requestCode, String token) {
        // The token is saved on failure too, so a new token the server sent is kept even when the
        // request fails.
        setToken(token);
        if (mListener != null) {
            mListener.onFailure(error, responseCode, requestCode);
        }
    }
}
