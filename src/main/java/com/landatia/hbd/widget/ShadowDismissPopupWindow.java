/*
 * Shows a focusable, full-width, wrap-height popup that dims the host window while it is up.
 * showAtLocation shows it and then lowers the window alpha to 0.5, and dismiss closes it and
 * restores alpha to 1. Dimming happens only when the context passed in is an Activity.
 */
package com.landatia.hbd.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 底部弹出框：显示时背后变暗，点外面或返回键关闭，关闭时去掉阴影
 */
public class ShadowDismissPopupWindow extends PopupWindow {
    private static final float SHADOW_ALPHA = 0.5f;
    private final Context mContext;

    public ShadowDismissPopupWindow(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        // A non-null background together with outside-touchable lets a tap outside the popup or
        // the back key dismiss it; the transparent color keeps the background invisible.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setShadow(SHADOW_ALPHA);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setShadow(1f);
    }

    /**
     * Writes alpha into the Activity window attributes and re-applies them; any other context type
     * is skipped, so no dimming occurs.
     */
    private void setShadow(float alpha) {
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }
}
