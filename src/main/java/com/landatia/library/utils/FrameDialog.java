/*
 * Creates the library's loading dialog by inflating R.layout.frame_dialog_progress and placing its
 * dialog_view layout, stretched to match the parent, in a Dialog themed R.style.myProgressDialog.
 * The dialog is returned without being shown.
 */
package com.landatia.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.landatia.library.R;

/**
 * 自定义的样式一致的各种Dialog
 *
 */

public class FrameDialog {

    /**
     * 加载等待过程的progressDialog
     *
     */
    public static Dialog getProgressDialog(Context context) {
        // Defaults to cancelable, so the back key can close it.
        return getProgressDialog(context, true);
    }

    public static Dialog getProgressDialog(Context context, boolean cancelable) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.frame_dialog_progress, null);
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view);
        Dialog loadingDialog = new Dialog(context, R.style.myProgressDialog);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Taps outside never cancel it, whatever cancelable is set to.
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

}
