package com.landatia.hbd.constant;

public class Constants {

    /** 服务器地址：Java系统属性 hbd.server 可改指其他主机（本机替身服务器、测试） */
    public static final String SERVER_URL = "https://www.shop.example";

    /**
     * Returns the hbd.server property when it is set, otherwise SERVER_URL. Code that reads
     * SERVER_URL directly skips the override.
     */
    public static String getServerUrl() {
        return System.getProperty("hbd.server", SERVER_URL);
    }

    /** 分页每页条数 */
    public static final int PAGE_SIZE = 10;

    /* ===SharedPreferences 参数表=== */
    public static final String SYS_VERSION = "sys_version";
    /**
     * These values are the keys that data is saved under. Changing a string leaves data saved
     * under the old key unreachable by the new one.
     */
    public static final String ANDROID_ID = "android_id";
    public static final String IGNORE_VERSION_CODE = "ignore_version_code";
    public static final String IS_FIRST = "is_first";
    public static final String IS_HOME_GUIDE_FIRST = "is_home_guide_first";
    public static final String IS_WIFI_GUIDE_FIRST = "is_wifi_guide_first";
    public static final String IS_SHOP_GUIDE_FIRST = "is_shop_guide_first";
    public static final String IS_FOOD_GUIDE_FIRST = "is_food_guide_first";
    public static final String IS_THIS_WIFI_SET_FIRST = "is_this_wifi_set_first";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String DENSITY = "density";
    public static final String NETWORK_MODE = "network_mode";
    public static final String AUTO_SHARE = "auto_share";
    public static final String USER_ID = "user_id";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String MOBILE = "mobile";
    public static final String DEVICE_ID = "device_id";
    public static final String AVATAR = "avatar";
    public static final String SEX = "sex";
    public static final String TOKEN = "token";
    public static final String WX_BIND = "wx_bind";
    /**
     * Last known coordinates are saved under these two keys.
     */
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
}
