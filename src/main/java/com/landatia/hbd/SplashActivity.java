/*
 * Shows a full-screen splash image, then after one second opens either the guide screen on first
 * run or the main screen, and finishes itself. initialize decodes the image and schedules the
 * shared runnable on a Handler. onDestroy removes that runnable and recycles the bitmap, so a
 * splash closed early skips the navigation.
 */
package com.landatia.hbd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.jpush.JpushUtil;
import com.landatia.library.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 功 能：加载画面
 */
public class SplashActivity extends BaseActivity {
    private Handler mHandler;
    private final static long DELAY_MILLIS = 1000;
    private ImageView mImageView;
    private Bitmap mBitmap = null;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SPreferenceConfig dbConfig = new SPreferenceConfig(SplashActivity.this);
            // The first-run flag is read when the delay ends, not when the screen opens.
            if (dbConfig.getIsFirst()) {
                // 显示引导界面
                startIntent(GuideActivity.class);
            } else {
                startIntent(MainActivity.class);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState, String from) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
    }

    protected void findView() {
        mImageView = (ImageView) findViewById(R.id.imageView);
    }

    protected void initialize() {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
            // used by the full-screen image.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            mBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.splash1), null, opt);
        } catch (Exception e) {
            // 图片加载失败时不显示背景
        }
        if (mBitmap != null) {
            mImageView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
        }
        mHandler = new Handler();
        // Navigation runs on the main thread after DELAY_MILLIS, 1000 ms.
        mHandler.postDelayed(runnable, DELAY_MILLIS);

        // Umeng analytics setup: debug output off, activity duration tracking on, and online
        // configuration refreshed.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(true);
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is told about resume and pause, matching this activity's own lifecycle
        // calls.
        JpushUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JpushUtil.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Cancels the pending navigation so that a splash closed within the first second does
            // not start another screen.
            mHandler.removeCallbacks(runnable);
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Recycled before super.onDestroy; the isRecycled check keeps it from being recycled
            // twice.
            mBitmap.recycle();
        }
        super.onDestroy();
    }
}
