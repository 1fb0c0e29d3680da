/*
 * Base activity that ties the content view to a shared setup sequence, shows or hides a loading
 * indicator, and reacts to app-wide broadcasts. The framework onCreate hands off to the subclass's
 * two-argument onCreate, and the subclass's setContentView call then runs init, which looks up the
 * optional progress views, registers the broadcast receiver and calls findView then initialize.
 * Loading is shown either inline, through whichever progress views the layout contains, or as a
 * dialog when isDialogProgress is true. The receiver, unregistered in onDestroy, drives loading
 * display and finishing from outside.
 */
package com.landatia.library.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landatia.library.R;
import com.landatia.library.utils.FrameDialog;
import com.landatia.library.widget.GifView;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

    public static final String BASE_TAG = "BaseActivity";
    
    /**
     * Called from onCreate(Bundle) right after super.onCreate, so subclasses do their setup here
     * and are expected to call setContentView, which triggers findView and initialize.
     */
    protected abstract void onCreate(Bundle savedInstanceState, String BASE_TAG);
    
    protected abstract void findView();
    
    protected abstract void initialize();
    
    private Intent mIntent = null;
    
    private ProgressBar mProgressBar;
    private ImageView mProgressImage;
    private GifView mProgressGifImage;
    /**
     * Set only after registration succeeds, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean mIsRegisterReceiver = false;
    
    /**
     * 提示框
     */
    public Dialog dialog;

    /**
     * Boxed flag read by showLoadingProgressDialog through unboxing, so it must not be set to
     * null; true selects the dialog, false the inline views.
     */
    private Boolean isDialogProgress = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, BASE_TAG);
    }
    
    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant without an isInit flag always runs init, so findView and
        // initialize see the new layout.
        init();
    }
    
    /**
     * With isInit false the view is set but no progress views are looked up, no receiver is
     * registered and findView and initialize are not called.
     */
    public void setContentView(final int layoutResID, boolean isInit) {
        super.setContentView(layoutResID);
        if (isInit) {
            init();
        }
    }
    
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        init();
    }
    
    public void setContentView(View view, boolean isInit) {
        super.setContentView(view);
        if (isInit) {
            init();
        }
    }
    
    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        init();
    }
    
    private void init(){
    	// Any of these three lookups yields null when the layout lacks that id; the show and
    	// dismiss helpers for ProgressBar and GifView tolerate null.
    	mProgressBar = (ProgressBar) findViewById(R.id.base_progress_bar);
        
        mProgressImage = (ImageView) findViewById(R.id.base_progress_iv);
        
        mProgressGifImage = (GifView) findViewById(R.id.base_progress_gif_iv);
        
        // Registered before findView and initialize, so broadcasts can arrive once subclass setup
        // starts; a failure is only logged and leaves mIsRegisterReceiver false.
        registerReceiver();
        
        findView();
        
        initialize();
    }

    protected void registerReceiver() {
        try {
            BaseUtils.registerReceiver(this, broadcastReceiver);
            mIsRegisterReceiver = true;
        } catch (Exception e) {
            Log.e(BASE_TAG, e.getMessage());
        }
    }
    
    /**
     * 显示进度条
     */
    protected void showLoadingProgressDialog() {
    	if(isDialogProgress)
    	{
    		showMyProgressDialog();
    	}else{
        // Closes any open dialog first so the dialog and the inline indicators are not shown
        // together.
        dismissDialog();
        	showLoadingProgressDialog(mProgressBar);
        	showLoadingProgressDialog(mProgressImage);
        	showLoadingProgressDialog(mProgressGifImage);
    	}
    }
    
    protected void showLoadingProgressDialog(ProgressBar progressImage) {
        if (progressImage != null) {
            progressImage.setVisibility(View.VISIBLE);
        }
    }
    
    protected void showLoadingProgressDialog(ImageView progressImage) {
        // Unlike the other two overloads, this one passes the view on without a null check.
        BaseUtils.showProgressAnimation(this, progressImage);
    }
    
    protected void showLoadingProgressDialog(GifView progressImage) {
        if (progressImage != null) {
            progressImage.setVisibility(View.VISIBLE);
        }
    }
    
    protected void dismissProgressDialog() {
        dismissProgressDialog(mProgressBar);
        dismissProgressDialog(mProgressImage);
        dismissProgressDialog(mProgressGifImage);
        dismissDialog();
    }
    
    protected void dismissProgressDialog(ProgressBar progressImage) {
        if (progressImage != null) {
            // INVISIBLE keeps the indicator's layout space, so hiding it does not shift
            // surrounding views.
            progressImage.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void dismissProgressDialog(ImageView progressImage) {
        BaseUtils.dismissProgressAnimation(progressImage);
    }
    
    protected void dismissProgressDialog(GifView progressImage) {
        if (progressImage != null) {
            progressImage.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 请求退出程序
     */
    protected void requestExit() {
        BaseUtils.requestExit(this);
    }
    
    /**
     * 发送广播
     * @param what
     */
    protected void sendBroadcast(int what) {
        BaseUtils.sendBroadcast(this, what);
    }
    
    /**
     * 接收广播
     * @param what
     */
    protected void onReceiveBroadcast(int what) { }
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PackageInfo info;
            try {
                info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Only broadcasts whose action is this package's name plus ".broadcast" are
                // handled; all others are ignored.
                if (intent.getAction().equals(info.packageName + ".broadcast")) {
                    Bundle bundle = intent.getExtras();
                    // The int extra "intent" picks the action: the first case shows or hides
                    // loading according to the boolean extra "state", the second finishes this
                    // activity, and any other value goes to onReceiveBroadcast.
                    switch (bundle.getInt("intent")) {
                        // 显示或隐藏进度条
                        case 36864:
                            if (bundle.getBoolean("state")) {
                                showLoadingProgressDialog();
                            } else {
                                dismissProgressDialog();
                            }
                            break;
                        // 结束Activity
                        case 36866:
                            finish();
                            break;
                        default:
                            // Values not matched above reach subclasses through
                            // onReceiveBroadcast.
                            Integer what = bundle.getInt("intent");
                            if (what != null) {
                                onReceiveBroadcast(what);
                            }
                            break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(BaseActivity.BASE_TAG, e.getMessage());
            }
        }
    };
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the concrete subclass's simple name, so each activity is reported
        // under its own name; onPause ends the same page.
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
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegisterReceiver && broadcastReceiver != null) {
            try {
                // The flag is cleared before unregistering and the receiver is nulled in finally,
                // so a second onDestroy skips this block even if unregistering threw.
                mIsRegisterReceiver = false;
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                Log.e(BASE_TAG, e.getMessage());
            } finally {
                broadcastReceiver = null;
            }
        }
    }
    
    
    /**
     * 启动Activity
     * @param cls
     */
    public void startIntent(Class<?> cls) {
        startIntent(this, cls);
    }
    
    /**
     * 启动Activity
     * @param cls
     * @param bundle
     */
    public void startIntent(Class<?> cls, Bundle bundle) {
        startIntent(this, cls, bundle);
    }
    
    public void startIntent(Context obj, Class<?> cls) {
        startIntent(obj, cls, null);
    }
    
    public void startIntent(Context obj, Class<?> cls, Bundle bundle) {
        // The intent is kept in mIntent and replaced on every call; when obj is another context,
        // that context starts the activity.
        mIntent = new Intent(obj, cls);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        obj.startActivity(mIntent);
    }
    
    /**
     * 启动Activity并返回结果
     * @param cls
     * @param requestCode
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        mIntent = new Intent(this, cls);
        startActivityForResult(mIntent, requestCode);
    }
    
    /**
     * 结束Activity
     * @param v
     */
    public void actionFinish(View v) {
        finish();
    }
    
    public void showMyProgressDialog(){
        // Hides the inline indicators and closes any dialog already showing before the dialog is
        // shown again.
        dismissProgressDialog();
		if (dialog==null) {
			// Created lazily once and reused for later calls.
			dialog = FrameDialog.getProgressDialog(this);
		}
		dialog.show();
	}
	public void dismissDialog(){
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	public Boolean getIsDialogProgress() {
		return isDialogProgress;
	}
	public void setIsDialogProgress(Boolean isDialogProgress) {
		this.isDialogProgress = isDialogProgress;
	}
}
