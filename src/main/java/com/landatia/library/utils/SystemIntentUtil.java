/*
 * Wraps system intents for the dialer, camera capture and Wi-Fi settings screens.
 */
package com.landatia.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/**
 * @description:系统Intent启动的工具类
 *
 */
public class SystemIntentUtil {
	/**
	 * Only static helpers exist, so instances are blocked.
	 */
	private SystemIntentUtil() {
	}

	/**
	 * 启动手机的拨号键盘
	 * 
	 * @param context
	 * @param number
	 *            电话号码
	 */
	public static void gotoDailUI(Context context, String number) {
		// A null or empty number does nothing. The dialer opens with the number filled in but
		// places no call, and any exception from starting it is caught and ignored.
		if (!TextUtils.isEmpty(number)) {
			try {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + number));
				context.startActivity(phoneIntent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 启动照相页面
	 */
	public static void takePicture(Activity activity, String imagePath, int requestCode) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to imagePath. The result arrives in the activity's
			// onActivityResult under requestCode.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}

	}

	/**
	 * 跳到设置网络页面
	 * 
	 * @param context
	 */
	public static void gotoWifiSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// Unlike the other two helpers, exceptions from startActivity reach the caller here.
		context.startActivity(intent);
	}
}
