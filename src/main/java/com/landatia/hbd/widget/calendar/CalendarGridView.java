/*
 * Grid for one month of calendar cells. It has seven equal columns, and one-pixel gaps over a
 * light grey background so the gaps read as grid lines. Left padding centers the columns. Both
 * constructors run the same setup.
 */
package com.landatia.hbd.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 一个月的日历格子，每行7天
 */
public class CalendarGridView extends GridView {

    public CalendarGridView(Context context) {
        super(context);
        setGridView();
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGridView();
    }

    private void setGridView() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setNumColumns(7);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
        setBackgroundColor(0xffdddddd);
        // 宽度除不尽7时左右留白居中
        int width = getResources().getDisplayMetrics().widthPixels;
        // Integer division drops the remainder: on a 1080px wide screen 1080/7*7 = 1078, leaving 2
        // pixels, so the left padding is 1.
        setPadding((width - width / 7 * 7) / 2, 0, 0, 0);
    }
}
