/*
 * Static logger that prefixes each message with the caller class's simple name under one shared
 * tag. init sets that tag and whether info lines are written. Error lines are always written.
 */
package com.landatia.library.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Stays true until init is called.
     */
    private static boolean sDebug = true;

    private static String sTag = "LogUtil";

    private LogUtil() {
    }

    /**
     * @param debug 是否输出info日志
     * @param tag   日志标签
     */
    public static void init(boolean debug, String tag) {
        sDebug = debug;
        sTag = tag;
    }

    public static void info(Class<?> cls, String msg) {
        if (sDebug) {
            Log.i(sTag, cls.getSimpleName() + ": " + msg);
        }
    }

    public static void error(Class<?> cls, String msg) {
        Log.e(sTag, cls.getSimpleName() + ": " + msg);
    }
}
