/*
 * Asks the server for the newest Android release, posting type=android and naming VersionResponse
 * as the type to parse the reply into.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.VersionResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:app版本
 */
public class VersionBiz extends BizBase {

    public VersionBiz(Context context) {
        super(context);
    }

    /**
     * 更新信息
     */
    public void getNewestVersion() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "android"));
        doPost("/v_4_app/version/newest", VersionResponse.class, params);
    }

}
