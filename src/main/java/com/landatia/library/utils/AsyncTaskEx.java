/*
 * Minimal async task. execute calls onPreExecute on the calling thread, runs doInBackground on a
 * shared cached thread pool, then posts onPostExecute to the main looper. Separately, it can send
 * the HTTP progress broadcast that the base screens' receivers use to show or hide their progress
 * views.
 */
package com.landatia.library.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.landatia.library.constants.BaseConstants;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 简单的异步任务：doInBackground在线程池中执行，onPreExecute/onPostExecute在主线程中执行
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    /**
     * Shared by all tasks. A cached pool makes threads as needed, so tasks run at the same time
     * rather than in turn.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on whichever thread called execute.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute never runs.
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    /**
     * 通知界面显示进度条（BaseActivity接收广播）
     */
    protected void showLoadingProgressDialog(Context context) {
        sendProgressBroadcast(context, true);
    }

    /**
     * 通知界面隐藏进度条
     */
    protected void dismissProgressDialog(Context context) {
        sendProgressBroadcast(context, false);
    }

    /**
     * Builds the same package-scoped action as BaseUtils.sendBroadcast, carrying the HTTP code and
     * a state flag: true shows the views, false hides them.
     */
    private static void sendProgressBroadcast(Context context, boolean state) {
        Intent intent = new Intent(context.getPackageName() + BaseConstants.BROADCASE_ADDRESS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(BaseConstants.BROADCASE_INTENT, BaseConstants.BROADCASE_INTENT_HTTP);
        intent.putExtra(BaseConstants.BROADCASE_TYPE_STATE, state);
        context.sendBroadcast(intent);
    }
}
