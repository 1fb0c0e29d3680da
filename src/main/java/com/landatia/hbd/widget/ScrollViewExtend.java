/*
 * Decides per gesture whether the scroll view takes a touch, adding up the movement on each axis
 * since the finger went down and leaving mostly sideways drags to child views.
 */
package com.landatia.hbd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向滑动的ScrollView，横向滑动留给里面的ViewPager
 */
public class ScrollViewExtend extends ScrollView {
    /**
     * Summed absolute movement per axis since ACTION_DOWN, and the last point each move is
     * measured from.
     */
    private float xDistance, yDistance, xLast, yLast;

    public ScrollViewExtend(Context context) {
        super(context);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            xDistance = yDistance = 0f;
            xLast = ev.getX();
            yLast = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float curX = ev.getX();
            final float curY = ev.getY();
            xDistance += Math.abs(curX - xLast);
            yDistance += Math.abs(curY - yLast);
            xLast = curX;
            yLast = curY;
            // Sideways travel beating vertical, e.g. 30 against 10 pixels, returns false so
            // children keep the gesture; a tie still goes to the scroll view.
            if (xDistance > yDistance) {
                return false;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
