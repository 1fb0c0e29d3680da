/*
 * Reads facts about the running app and the device: version name and code from the package
 * manager, the IMEI from the telephony service, the maker and model from Build, and the first
 * non-loopback IP address from the network interfaces. Each method is static and stands alone,
 * with no shared state. Most of them swallow errors and fall back to an empty string, -1 or null.
 */
package com.landatia.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class APPUtils {

    /**
     * 获取当前应用的版本名称
     *
     */
    public static String getAppVersionName(Context mContext) {
        // Stays empty if the package lookup throws, so callers get "" rather than an exception.
        String versionName = "";
        try {
            // ---get the package manager---
            PackageManager pm = mContext.getPackageManager();
            // ---get the package info---
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // ---get the version name---
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 获取当前应用的版本code号
     *
     */
    public static int getAppVersionCode(Context mContext) {
        // -1 marks a failed lookup, and the error is not logged.
        int versionCode = -1;
        try {
            // ---get the package manager---
            PackageManager pm = mContext.getPackageManager();
            // ---get the package info---
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // ---get the version code---
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 获取手机的IMEI序列号
     *
     */
    public static String getPhoneIMEI(Context mContext) {
        // Nothing is caught here, so whatever the telephony service returns or throws reaches the
        // caller.
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * 获取手机型号
     *
     */
    public static String getPhoneModel(Context mContext) {
        String myName = "";
        String myModel = "";
        Field partnameField, modelField;
        try {
            // These fields are static, so the Build instance passed to get is ignored. Each part
            // keeps "" if reflection fails, so the result can be a lone space. Maker "Acme" and
            // model "X1" give "Acme X1".
            partnameField = Build.class.getField("MANUFACTURER");
            myName = (String) partnameField.get(new Build());
            modelField = Build.class.getField("MODEL");
            myModel = (String) modelField.get(new Build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myName + " " + myModel;
    }

    /**
     * 获取手机的IP地址(第一个非回环地址)
     *
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system gives, and the
            // first non-loopback address wins, whether IPv4 or IPv6.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        // Reached when every address is loopback or the enumeration throws a SocketException.
        return null;
    }
}
