/*
 * Application that sets up process-wide services in init: the image cache path, the image loader,
 * push with debug mode following the build flag, and a map engine kept in a public field and torn
 * down in onDestory. getInstance returns the running application once onCreate has run.
 */
package com.landatia.hbd.app;

import com.baidu.mapapi.BMapManager;
import com.landatia.hbd.listener.MyGeneralListener;
import com.landatia.library.activity.BaseApplication;
import com.landatia.library.constants.BaseConstants;
import com.landatia.library.utils.SDCardUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

public class MainApplication extends BaseApplication {

    private static MainApplication mInstance;

    /** 图片缓存目录（头像拍照、裁剪的临时文件） */
    public static String IMGCACHE;

    /** 百度地图引擎，地图页面共用 */
    public BMapManager mBMapManager;

    /** 百度地图key是否正确 */
    public boolean m_bKeyRight = true;

    public static MainApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already works for any code the base class runs
        // from it.
        mInstance = this;
        super.onCreate();
    }

    @Override
    protected void init() {
        // Builds the cache directory from the storage path, ending in a slash so file names can be
        // appended directly.
        IMGCACHE = SDCardUtil.getSDCardPath(this) + "/com.landatia.hbd/imgcache/";
        // 图片加载
        ImageLoader.getInstance().init(this);
        // 极光推送
        JPushInterface.setDebugMode(isDebugModel());
        JPushInterface.init(this);
        // 百度地图
        mBMapManager = new BMapManager(this);
        mBMapManager.init(new MyGeneralListener());
    }

    @Override
    protected void onDestory() {
        // Destroys the map engine and clears the field, so a second call does nothing.
        if (mBMapManager != null) {
            mBMapManager.destroy();
            mBMapManager = null;
        }
    }

    @Override
    protected boolean isDebugModel() {
        return BaseConstants.DEBUG_MODEL;
    }

    @Override
    protected String getCrashLogDir() {
        return SDCardUtil.getSDCardPath(this) + "/com.landatia.hbd/crash/";
    }
}
