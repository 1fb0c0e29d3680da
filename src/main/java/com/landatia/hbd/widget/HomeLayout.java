/*
 * LinearLayout that shrinks to 95% while pressed and forwards clicks to an OnHomeLayoutClick.
 * setHomeOnClickListener stores the callback and installs a click listener that reads the field at
 * click time, so a later replacement takes effect, and a null callback makes clicks do nothing.
 */
package com.landatia.hbd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 首页入口块：按下时缩小，点击时回调OnHomeLayoutClick
 */
public class HomeLayout extends LinearLayout {
    private OnHomeLayoutClick mHomeLayoutClick;

    public HomeLayout(Context context) {
        super(context);
    }

    public HomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHomeOnClickListener(OnHomeLayoutClick listener) {
        mHomeLayoutClick = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeLayoutClick != null) {
                    mHomeLayoutClick.onGoClic(v);
                }
            }
        });
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The framework calls setPressed as the press state changes, so the scale follows the
        // touch: 0.95 while down, and back to 1 on release or cancel.
        float scale = pressed ? 0.95f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }

    public interface OnHomeLayoutClick {
        void onGoClic(View v);
    }
}
