/*
 * Static helpers shared by the base screens for showing and hiding optional progress views and for
 * sending and receiving in-app broadcasts. sendBroadcast and registerReceiver both build the
 * action from the package name plus BROADCASE_ADDRESS. That shared action is what lets a screen's
 * receiver see the codes sent by sendBroadcast and requestExit. The integer code travels in the
 * BROADCASE_INTENT extra, and each view argument may be null, in which case it is skipped.
 */
package com.landatia.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landatia.library.R;
import com.landatia.library.constants.BaseConstants;
import com.landatia.library.widget.GifView;

/**
 * BaseActivity、BaseFragment、BaseFragmentActivity共用的方法
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * 请求退出程序：通知所有界面结束
     */
    public static void requestExit(Context context) {
        sendBroadcast(context, BaseConstants.BROADCASE_INTENT_EXIT);
    }

    /**
     * 显示旋转的进度图片
     */
    public static void showProgressAnimation(Context context, ImageView progressImage) {
        // The rotation is loaded anew on each call, after the image is made visible.
        if (progressImage != null) {
            progressImage.setVisibility(View.VISIBLE);
            progressImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_progress));
        }
    }

    /**
     * 隐藏进度图片
     */
    public static void dismissProgressAnimation(ImageView progressImage) {
        if (progressImage != null) {
            // The animation is cleared before hiding. INVISIBLE keeps the view's space, so hiding
            // doesn't shift the layout.
            progressImage.clearAnimation();
            progressImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示布局中的进度条、进度图片和gif（BaseFragment、BaseFragmentActivity用，没有的传null）
     */
    public static void showProgress(Context context, ProgressBar bar, ImageView image, GifView gif) {
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
        showProgressAnimation(context, image);
        if (gif != null) {
            gif.setVisibility(View.VISIBLE);
        }
    }

    public static void dismissProgress(ProgressBar bar, ImageView image, GifView gif) {
        if (bar != null) {
            bar.setVisibility(View.INVISIBLE);
        }
        dismissProgressAnimation(image);
        if (gif != null) {
            gif.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 发送广播，界面在onReceiveBroadcast(what)中接收
     */
    public static void sendBroadcast(Context context, int what) {
        Intent intent = new Intent(context.getPackageName() + BaseConstants.BROADCASE_ADDRESS);
        // setPackage limits delivery to receivers in this same app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(BaseConstants.BROADCASE_INTENT, what);
        context.sendBroadcast(intent);
    }

    /**
     * 注册接收本应用广播（包名 + ".broadcast"）的接收者
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(context.getPackageName() + BaseConstants.BROADCASE_ADDRESS);
        // RECEIVER_NOT_EXPORTED, available from API level 33, keeps other apps from delivering to
        // this receiver; older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
