/*
 * Shows short toasts from a string resource or a text value.
 */
package com.landatia.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
	private ToastUtil() {
	}

	/**
	 * 从资源文件中获取文本显示Toast
	 * 
	 * @param context
	 *            上下文
	 */
	public static void show(Context context, int resId) {
		// The resource overload shows whatever the id resolves to, with no emptiness check.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示文本内容
	 */

	public static void show(Context context, String text) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

}
