/*
 * Builds a new-version AlertDialog once, in the constructor, showing the version name and two
 * buttons. The class is the click listener for both buttons. onClick turns the button into 1 or 0
 * and passes it to OnUpgradeListener. requestCode is taken but not used when building the dialog.
 */
package com.landatia.hbd.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.landatia.hbd.model.VersionResponse;

/**
 * 版本升级提示框，用户的选择交给OnUpgradeListener（下载由调用方处理）
 */
public class VersionUpdateCommon implements DialogInterface.OnClickListener {

    /** 用户选择：0 以后再说（忽略该版本），1 立即升级 */
    public interface OnUpgradeListener {
        void onUpgradel(int status);
    }

    /**
     * Built once and reused by showDialog and dismiss.
     */
    private AlertDialog mDialog;
    private OnUpgradeListener mListener;

    /**
     * @param requestCode 检测来源：1001 启动时自动检测，1002 用户手动检测；提示框相同
     */
    public VersionUpdateCommon(Context context, VersionResponse version, OnUpgradeListener listener,
                               int requestCode) {
        mListener = listener;
        // setCancelable(false) stops the back key and outside taps from closing it, so it closes
        // only through a button or dismiss().
        mDialog = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + version.getVersion_name() + "，是否立即升级？")
                .setPositiveButton("立即升级", this)
                .setNegativeButton("以后再说", this)
                .setCancelable(false)
                .create();
    }

    public void showDialog() {
        // The isShowing check means repeated showDialog calls do not stack up windows.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
            // Only the positive button gives 1. The negative button, or any other button value,
            // gives 0.
            mListener.onUpgradel(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
        }
    }
}
