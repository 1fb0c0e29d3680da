// Stand-in for Baidu's map SDK v2 engine manager: init() checks no key (there is no map service here) and reports
// the key as valid (onGetPermissionState(0)) on the main thread, as the SDK does after a good key check.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(final MKGeneralListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onGetPermissionState(0);
            }
        });
        return true;
    }

    public void destroy() {
    }
}
