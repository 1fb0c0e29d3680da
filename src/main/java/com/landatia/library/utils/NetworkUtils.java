/*
 * Classifies the device's current connection into int codes or an APN enum, using the system
 * connectivity and Wi-Fi services. checkNet does the classification, and the three boolean helpers
 * each call it again and compare its code, so every call queries the system afresh and nothing is
 * cached. getAPNType reads only the active network's type and extra info. getWifiInfo returns the
 * Wi-Fi manager's connection info unchanged.
 */
package com.landatia.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前网络状态
 */
@SuppressLint("DefaultLocale")
public class NetworkUtils {

	public final static int TYPE_NOT_NETWORK = -1;
	public final static int TYPE_MOBILE = 0;
	public final static int TYPE_WIFI = 1;
	public final static int TYPE_MOBILE_2G = 2;
	public final static int TYPE_MOBILE_3G = 3;

	private final static int NETWORK_TYPE_CMCC_2G = 2;
	private final static int NETWORK_TYPE_CDMA_2G = 4;
	private final static int NETWORK_TYPE_CDMA_3G = 5;
	private final static int NETWORK_TYPE_CUC_3G = 3;
	private final static int NETWORK_TYPE_CUC_3G_2 = 8;
	private final static int NETWORK_TYPE_CDMA_3G_2 = 6;
	private final static int NETWORK_TYPE_CDMA_3G_3 = 12;
	private final static int NETWORK_TYPE_CUC_2G = 1;
	private final static int NETWORK_TYPE_HSUPA = 9;
	private final static int NETWORK_TYPE_HSPA = 10;
	private final static int NETWORK_TYPE_IDEN = 11;
	private final static int NETWORK_TYPE_LTE = 13;
	private final static int NETWORK_TYPE_HSPAP = 15;

	/**
	 * 获取网络状态
	 * 
	 * @param c
	 * @return -1无网络 1wifi 2手机2G网络 3其他手机网络
	 */
	public static int checkNet(Context c) {
		// Stays TYPE_NOT_NETWORK when there is no connectivity service, no active network, or the
		// active network is not connected.
		int netType = TYPE_NOT_NETWORK;
		ConnectivityManager cm;
		NetworkInfo infor;
		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		infor = cm != null ? cm.getActiveNetworkInfo() : null;
		// Wi-Fi is reported only when the radio is enabled and the active connected network is of
		// Wi-Fi type, so Wi-Fi that is enabled while mobile data carries traffic falls through to
		// the mobile branch.
		if (wifiManager.isWifiEnabled() && infor != null && infor.isConnected()
				&& infor.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = TYPE_WIFI;
		} else {
			if (cm != null) {
				if (infor != null && infor.isConnected()) {
					// Any other connected active network defaults to 3G, and only the three
					// subtypes below lower it to 2G; for example, a subtype equal to
					// NETWORK_TYPE_LTE matches no case and is returned as TYPE_MOBILE_3G.
					netType = TYPE_MOBILE_3G;
					switch (infor.getSubtype()) {
						case NETWORK_TYPE_CMCC_2G:
							netType = TYPE_MOBILE_2G;
							break;
						case NETWORK_TYPE_CUC_3G:
							netType = TYPE_MOBILE_3G;
							break;
						case NETWORK_TYPE_CUC_2G:
							netType = TYPE_MOBILE_2G;
							break;
						case NETWORK_TYPE_CDMA_2G:
							netType = TYPE_MOBILE_2G;
							break;
					}
				}
			}
		}

		return netType;
	}

	/**
	 * 判断是否wifi网络
	 */
	public static boolean isConnect2Wifi(Context c) {
		return TYPE_WIFI == NetworkUtils.checkNet(c);
	}

	/**
	 * 判断是否手机网络
	 */
	public static boolean isConnect2Mobile(Context c) {
		int netType = NetworkUtils.checkNet(c);
		// True for either mobile code checkNet can return: 2G or 3G.
		return TYPE_MOBILE_2G == netType || TYPE_MOBILE_3G == netType;
	}

	/**
	 * 判断当前连接网络是否可用
	 */
	public static boolean isConectionReady(Context c) {
		int nState = NetworkUtils.checkNet(c);
		// Any code other than TYPE_NOT_NETWORK counts as ready, Wi-Fi and mobile alike.
		return TYPE_NOT_NETWORK != nState;
	}

	public enum NetType {
		wifi, CMNET, CMWAP, noneNet
	}

	/**
	 * get APN_TYPE
	 */
	public static NetType getAPNType(Context context) {
		NetType netType = NetType.noneNet;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network yields noneNet.
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// The extra info is compared case-insensitively, so "CMNET" and "cmnet" both give
			// CMNET. A null or different value on a mobile network gives CMWAP. Types other than
			// mobile and Wi-Fi stay noneNet.
			if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
				netType = NetType.CMNET;
			} else {
				netType = NetType.CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NetType.wifi;
		}
		return netType;
	}

	public static WifiInfo getWifiInfo(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();// 获取当前已连接的wifi信息.
		return wifiInfo;
	}

}
