/*
 * Closes the activity after five minutes with no activity. The constructor arms the timer, each
 * onActivity call cancels the pending finish and starts the five minutes over, and shutdown
 * cancels it. The Handler posts to the looper of the thread that constructed it.
 */
package com.landatia.hbd.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫码界面一段时间没有动作就关闭
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
