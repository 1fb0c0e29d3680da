/*
 * Thin wrapper over JPushInterface. setAlias passes the application context and one shared
 * callback that only logs the result code. onResume and onPause pass the caller's context on to
 * JPush's page statistics.
 */
package com.landatia.hbd.jpush;

import android.content.Context;

import com.landatia.library.utils.LogUtil;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送：别名、页面统计
 */
public class JpushUtil {

    /**
     * One static callback serves every setAlias call and only writes a log line.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // 0 为设置成功
            LogUtil.info(JpushUtil.class, "setAlias " + alias + " result: " + code);
        }
    };

    /**
     * 设置推送别名
     */
    public static void setAlias(Context context, String alias) {
        // The application context is passed so JPush does not hold on to the caller's Activity.
        JPushInterface.setAlias(context.getApplicationContext(), alias, mAliasCallback);
    }

    public static void onResume(Context context) {
        JPushInterface.onResume(context);
    }

    public static void onPause(Context context) {
        JPushInterface.onPause(context);
    }
}
