/*
 * ViewPager that keeps its parent from taking over a drag once the drag turns mostly horizontal.
 * The down position is recorded on each ACTION_DOWN and compared on every move. When the
 * horizontal distance exceeds the vertical distance, the parent is asked not to intercept for the
 * rest of the gesture.
 */
package com.landatia.hbd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页广告ViewPager：横向滑动时不让外层ScrollView拦截
 */
public class MyViewPager extends ViewPager {
    private float mDownX, mDownY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Compares the total movement since the down; for example, 30 px right and 10 px down
            // counts as horizontal, while an exact tie does not.
            if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        }
        // Every event is still passed on to ViewPager, so paging itself is unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
