/*
 * Application base that installs the crash handler, sets up logging and then runs the subclass's
 * init. On an uncaught exception CrashHandler calls handlerUncaughtException, which runs the
 * subclass's onDestory hook, requests every activity to exit and kills the process.
 */
package com.landatia.library.activity;

import android.app.Application;

import com.landatia.library.utils.CrashHandler;
import com.landatia.library.utils.LogUtil;

public abstract class BaseApplication extends Application implements CrashHandler.UncaughtExceptionHanlderListener {

    @Override
    public void onCreate() {
        super.onCreate();
        // Listener and log directory are set before init, so crashes during subclass setup are
        // already handled.
        CrashHandler.getInstance(getApplicationContext()).setHanlderListener(this);
        CrashHandler.getInstance(getApplicationContext()).setCrashLogDir(getCrashLogDir());
        LogUtil.init(isDebugModel(), "HBD");
        init();
    }
    
    @Override
    public void handlerUncaughtException() {
        exitApplication();
    }
    
    /** 
     * 结束所有Activity
     */
    private void finishAllActivityIfExist() {
        BaseUtils.requestExit(getApplicationContext());
    }
    
    /**
     * 退出程序，并结束所有Activity
     */
    public void exitApplication() { 
        onDestory();
        finishAllActivityIfExist();
        // Killing the process ends execution here, so cleanup must finish in onDestory before this
        // call.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * 初始化参数
     */
    protected abstract void init();
    
    protected abstract void onDestory();
    
    protected abstract boolean isDebugModel();
    
    protected abstract String getCrashLogDir();
    
}
