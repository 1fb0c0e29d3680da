/*
 * Builds and shows Android dialogs and popups with shared defaults. Each showDialog overload
 * builds an AlertDialog with a message and a positive button, labelled from R.string.yes unless
 * custom labels are given. When a second listener is taken, it adds a negative button labelled
 * R.string.cancel. Int message and label arguments are string resource ids. Simpler overloads
 * delegate to fuller ones with null listeners. getCannotTouchDialog and getPopupWhindow only
 * configure and return their windows, so the caller must show them. showCustomDialog shows its
 * dialog at once and returns it for later dismissal.
 */
package com.landatia.library.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.landatia.library.R;

/**
 * 对话框工具类
 *
 *
 */
public class DialogUtils {
    public static void showDialog(Context context, int msg) {
        // A null listener still gives a working button, because the AlertDialog dismisses itself
        // when a button is clicked.
        showDialog(context, msg, null);
    }

    public static void showDialog(Context context, String msg) {
        showDialog(context, msg, null);
    }

    public static void showDialog(Context context, int msg,
                                  DialogInterface.OnClickListener listener) {
        // The dialog is shown at once and not returned, so callers can react only through the
        // listeners.
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(R.string.yes), listener)
                .create().show();
    }

    public static void showDialog(Context context, String msg,
                                  DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(R.string.yes), listener)
                .create().show();
    }

    public static void showDialog(Context context, int msg,
                                  DialogInterface.OnClickListener listener,
                                  DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(R.string.yes), listener)
                .setNegativeButton(context.getString(R.string.cancel),
                        cancelListener).create().show();
    }

    public static void showDialog(Context context, String msg,
                                  DialogInterface.OnClickListener listener,
                                  DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(R.string.yes), listener)
                .setNegativeButton(context.getString(R.string.cancel),
                        cancelListener).create().show();
    }

    /**
     * Both button labels here are resource ids resolved through the context, which lets callers
     * replace the yes and cancel texts.
     */
    public static void showDialog(Context context, int msg, int yesMsg,
                                  int cancelMsg,
                                  DialogInterface.OnClickListener listener,
                                  DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(yesMsg), listener)
                .setNegativeButton(context.getString(cancelMsg), cancelListener)
                .create().show();
    }

    public static void showDialog(Context context, int msg, String yesMsg,
                                  String cancelMsg,
                                  DialogInterface.OnClickListener listener,
                                  DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(yesMsg, listener)
                .setNegativeButton(cancelMsg, cancelListener).create().show();
    }

    public static Dialog showCustomDialog(Context context, View view) {
        // Uses the library's R.style.dialog theme, and the passed view becomes the whole content.
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public static PopupWindow getPopupWhindow(Context context, View view) {
        // The default size wraps the view's content in both directions.
        return getPopupWhindow(context, view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * 不可点击的dialog
     *
     */
    public static ProgressDialog getCannotTouchDialog(Context context) {
        // The null literal selects the String overload, since an int cannot be null, so the dialog
        // gets no message.
        return getCannotTouchDialog(context, null);
    }

    public static ProgressDialog getCannotTouchDialog(Context context, int text) {
        String s = context.getString(text);
        return getCannotTouchDialog(context, s);
    }

    public static ProgressDialog getCannotTouchDialog(Context context,
                                                      String text) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        // Shows an indeterminate spinner. With cancel and outside-touch cancel both off, neither
        // the back key nor taps close it, so it must be dismissed from code.
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (text != null) {
            loadingDialog.setMessage(text);
        }
        return loadingDialog;
    }

    public static PopupWindow getPopupWhindow(Context context, View view,
                                              int width, int height) {
        PopupWindow popWindow = new PopupWindow(view, width, height, false);
        // An empty bitmap drawable gives the popup a background, which, together with
        // outside-touchable, lets taps outside dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable(context
                .getResources()));
        popWindow.setOutsideTouchable(true);
        // Focusable lets the popup receive key events such as back.
        popWindow.setFocusable(true);
        return popWindow;
    }

}
