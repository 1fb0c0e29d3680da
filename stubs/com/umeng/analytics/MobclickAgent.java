// Stand-in for Umeng's analytics SDK (not on Maven Central): the calls the app makes, all no-ops.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every call here does nothing, whereas Umeng's agent records sessions and page views and reports
 * them.
 */
public class MobclickAgent {

    public static void setDebugMode(boolean debug) { }

    public static void openActivityDurationTrack(boolean open) { }

    public static void updateOnlineConfig(Context context) { }

    public static void onPageStart(String page) { }

    public static void onPageEnd(String page) { }

    public static void onResume(Context context) { }

    public static void onPause(Context context) { }
}
