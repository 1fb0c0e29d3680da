/*
 * Process-wide handler for uncaught exceptions. The first getInstance call installs it as the
 * default handler and keeps the previous one. On a crash it logs the throwable and writes its
 * stack trace to a timestamped file when a log directory is set. It then calls the listener if one
 * is set, and otherwise the previous handler.
 */
package com.landatia.library.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入日志目录，再交给监听者（通常是退出程序）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Created once under the class lock; later getInstance calls return it without installing it
     * again.
     */
    private static CrashHandler sInstance;

    /**
     * Read before this handler is installed, so it holds the earlier default, which may be null.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private UncaughtExceptionHanlderListener mListener;

    private String mCrashLogDir;

    public interface UncaughtExceptionHanlderListener {
        void handlerUncaughtException();
    }

    private CrashHandler(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashHandler(context);
        }
        return sInstance;
    }

    public void setHanlderListener(UncaughtExceptionHanlderListener listener) {
        mListener = listener;
    }

    public void setCrashLogDir(String crashLogDir) {
        mCrashLogDir = crashLogDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception", ex);
        saveCrashLog(ex);
        if (mListener != null) {
            mListener.handlerUncaughtException();
        } else if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Throwable ex) {
        if (mCrashLogDir == null) {
            return;
        }
        File dir = new File(mCrashLogDir);
        // If the directory can't be created, the FileWriter below throws and the catch logs it.
        dir.mkdirs();
        // Names follow crash-yyyyMMdd-HHmmss.log. Two crashes in the same second get the same
        // name, and FileWriter overwrites the first file.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        // try-with-resources closes the writer even when printing fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "can't save crash log", e);
        }
    }
}
