/*
 * Base class for fragment activities. onCreate forwards to the subclass's two-argument onCreate.
 * Each setContentView call then looks up the shared progress views, registers a receiver for this
 * app's broadcasts, and calls findView and then initialize. The receiver shows or hides the
 * progress views for HTTP codes, finishes the activity for exit codes, and hands any other code to
 * onReceiveBroadcast. onResume and onPause report page start and end to MobclickAgent, and
 * onDestroy unregisters the receiver only if registration succeeded.
 */
package com.landatia.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landatia.library.R;
import com.landatia.library.constants.BaseConstants;
import com.landatia.library.widget.GifView;
import com.umeng.analytics.MobclickAgent;

/**
 * 与BaseActivity相同的生命周期：onCreate(Bundle, String) -> setContentView -> findView -> initialize
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    public static final String BASE_TAG = "BaseFragmentActivity";

    /**
     * Subclasses call setContentView from here. findView and initialize run only from
     * setContentView, so a subclass that never sets content never gets those two calls.
     */
    protected abstract void onCreate(Bundle savedInstanceState, String BASE_TAG);

    protected abstract void findView();

    protected abstract void initialize();

    private ProgressBar mProgressBar;
    private ImageView mProgressImage;
    private GifView mProgressGifImage;
    /**
     * Set only after registerReceiver returns without throwing; it guards unregisterReceiver in
     * onDestroy.
     */
    private boolean mIsRegisterReceiver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, BASE_TAG);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        init();
    }

    /**
     * Any of the three lookups returns null when the layout lacks that id. BaseUtils skips null
     * views, so a layout may hold any subset of them.
     */
    private void init() {
        mProgressBar = (ProgressBar) findViewById(R.id.base_progress_bar);
        mProgressImage = (ImageView) findViewById(R.id.base_progress_iv);
        mProgressGifImage = (GifView) findViewById(R.id.base_progress_gif_iv);
        // On failure the error is logged and the flag stays false, so onDestroy won't unregister a
        // receiver that was never registered.
        try {
            BaseUtils.registerReceiver(this, broadcastReceiver);
            mIsRegisterReceiver = true;
        } catch (Exception e) {
            Log.e(BASE_TAG, String.valueOf(e.getMessage()));
        }
        // Runs after the content is set, so findViewById in findView and initialize sees the new
        // layout.
        findView();
        initialize();
    }

    /**
     * 显示进度条
     */
    protected void showLoadingProgressDialog() {
        BaseUtils.showProgress(this, mProgressBar, mProgressImage, mProgressGifImage);
    }

    protected void dismissProgressDialog() {
        BaseUtils.dismissProgress(mProgressBar, mProgressImage, mProgressGifImage);
    }

    /**
     * 请求退出程序
     */
    protected void requestExit() {
        BaseUtils.requestExit(this);
    }

    /**
     * 发送广播
     */
    protected void sendBroadcast(int what) {
        BaseUtils.sendBroadcast(this, what);
    }

    /**
     * 接收广播
     */
    protected void onReceiveBroadcast(int what) { }

    /**
     * A broadcast without the BROADCASE_INTENT extra yields 0, which the switch handles like any
     * other code.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getIntExtra(BaseConstants.BROADCASE_INTENT, 0);
            switch (what) {
                // 显示或隐藏进度条
                case BaseConstants.BROADCASE_INTENT_HTTP:
                    // The state extra defaults to false, so an HTTP broadcast without it hides the
                    // progress views.
                    if (intent.getBooleanExtra(BaseConstants.BROADCASE_TYPE_STATE, false)) {
                        showLoadingProgressDialog();
                    } else {
                        dismissProgressDialog();
                    }
                    break;
                // 结束Activity
                case BaseConstants.BROADCASE_INTENT_EXIT:
                    finish();
                    break;
                // Any code other than the HTTP and exit codes goes to the subclass hook, which
                // does nothing by default.
                default:
                    onReceiveBroadcast(what);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name is the page name, so each subclass is reported as its own page;
        // start and end are paired across onResume and onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared first, so a second pass through here won't unregister again.
        if (mIsRegisterReceiver) {
            mIsRegisterReceiver = false;
            unregisterReceiver(broadcastReceiver);
        }
    }

    public void startIntent(Class<?> cls) {
        startIntent(cls, null);
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void startIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
