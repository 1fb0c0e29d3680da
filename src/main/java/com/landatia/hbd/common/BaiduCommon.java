/*
 * Creates a Baidu LocationClient, registers the caller's listener, asks for GPS, bd09ll
 * coordinates, a repeat every SCAN_SPAN milliseconds and address details, then starts it. The
 * running client is returned so the caller can stop it.
 */
package com.landatia.hbd.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 */
public class BaiduCommon {

    /** 定位间隔（毫秒），收到可用位置后由调用方stop */
    private static final int SCAN_SPAN = 5000;

    /**
     * 创建并启动定位，结果回调给listener
     */
    public static LocationClient initBaiduLocate(Context context, BDLocationListener listener) {
        LocationClient client = new LocationClient(context);
        // The listener is registered before start(), so fixes that arrive right after start reach
        // it.
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 百度地图坐标
        option.setScanSpan(SCAN_SPAN);
        option.setIsNeedAddress(true); // 需要地址信息
        client.setLocOption(option);
        // After start the client keeps reporting every 5000 ms until the caller stops the returned
        // client.
        client.start();
        return client;
    }
}
