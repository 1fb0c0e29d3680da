/*
 * External storage helpers: whether it is mounted, its root path with the app's internal files
 * directory as fallback, and its free space.
 */
package com.landatia.library.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {

    private SDCardUtil() {
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardAvaiable(Context context) {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡根目录，SD卡不可用时为应用的文件目录
     */
    public static String getSDCardPath(Context context) {
        if (isSDCardAvaiable(context)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * SD卡剩余空间（MB）
     */
    public static long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // The integer divisions truncate, so 1.9 MB free reads as 1.
        return sf.getAvailableBytes() / 1024 / 1024;
    }
}
