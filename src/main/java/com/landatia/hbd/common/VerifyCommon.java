/*
 * Static helpers for form screens. getWifiSsid returns the connected network's name without the
 * quotes Android adds, or "" when Wi-Fi is off or the name is unknown. The two validators test
 * their rules in a fixed order. On the first rule that fails they show a toast with that reason
 * and return false.
 */
package com.landatia.hbd.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.landatia.hbd.R;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 * 输入校验、wifi信息
 */
public class VerifyCommon {

    /**
     * 当前连接的wifi名称，没有连接wifi时为空
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is disabled, the method returns "" without asking for connection info.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // WifiManager.UNKNOWN_SSID is what the platform reports when no name is available, so it
        // is treated the same as no connection.
        if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // 系统返回的名称带引号
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 联系人姓名：不能为空、不能是数字、至少2个字
     */
    public static boolean isCorrectUserName(Context context, String userName) {
        // The order matters: "12" fails as numeric before the length rule is tried, and "A" fails
        // only the length rule.
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(context, R.string.faild_userName_empty);
            return false;
        } else if (Utils.isNumeric(userName)) {
            ToastUtil.show(context, R.string.faild_userName_number);
            return false;
        } else if (userName.length() < 2) {
            ToastUtil.show(context, R.string.faild_userName_length);
            return false;
        }
        return true;
    }

    /**
     * 就餐人数：可以不填，填了须是大于0的数字
     */
    public static boolean isCorrectPeople(Context context, String people) {
        // An empty value passes. parseInt runs only after isNumeric passes. "0" fails and "3"
        // passes.
        if (!TextUtils.isEmpty(people) && (!Utils.isNumeric(people) || Integer.parseInt(people) <= 0)) {
            ToastUtil.show(context, R.string.faild_people_number);
            return false;
        }
        return true;
    }
}
