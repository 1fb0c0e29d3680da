/*
 * Builds the 42 days (six weeks) shown for a month, starting at the Monday on or before the 1st,
 * and renders each as a cell. The constructor computes the date list once from the given calendar.
 * setSelectedDate, setStartDate and setEndDate only change fields that getView reads, so the new
 * values appear only when cells are rebuilt. Day strings in yyyy-MM-dd form are compared as text,
 * which orders them the same way as the dates.
 */
package com.landatia.hbd.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 一个月的日历数据：从本月1号所在周的周一起共42天。
 * 每格是id为 position+5000 的LinearLayout，tag为当天的Date。
 */
public class CalendarGridViewAdapter extends BaseAdapter {
    private static final int SELECTED_BG = 0xffe84e40;
    private static final int TODAY_BG = 0xfffde3e1;
    private static final int DISABLE_TEXT = 0xffcccccc;
    private static final int OTHER_MONTH_TEXT = 0xff999999;

    private Context mContext;
    private Calendar mCalStartDate; // 格子第一天
    /**
     * Defaults to now, so today is shown as selected until setSelectedDate is called.
     */
    private Calendar mCalSelected = Calendar.getInstance();
    private Calendar mCalToday = Calendar.getInstance();
    private int mCurrentMonth; // 本页显示的月
    /**
     * Null means no bound on that side; each bound is compared as text with the cell's yyyy-MM-dd
     * string.
     */
    private String mStartDate, mEndDate; // 可选日期范围 yyyy-MM-dd
    private ArrayList<Date> mDates;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CalendarGridViewAdapter(Context context, Calendar cal) {
        mContext = context;
        mCalStartDate = cal;
        mDates = getDates();
    }

    public void setSelectedDate(Calendar cal) {
        mCalSelected = cal;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    /**
     * Moves the given calendar in place: first to the 1st, then back to Monday, then forward 42
     * days, so the caller's Calendar ends 42 days past the grid start. Example: if the 1st is a
     * Wednesday, DAY_OF_WEEK 4 minus MONDAY 2 gives 2, so the grid begins two days earlier, on
     * Monday.
     */
    private ArrayList<Date> getDates() {
        mCalStartDate.set(Calendar.DATE, 1);
        mCurrentMonth = mCalStartDate.get(Calendar.MONTH);
        // 退到周一
        int day = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        // Sunday is DAY_OF_WEEK 1, which gives -1; it has to step back six days to reach the
        // previous Monday.
        if (day < 0) {
            day = 6;
        }
        mCalStartDate.add(Calendar.DAY_OF_WEEK, -day);
        ArrayList<Date> dates = new ArrayList<Date>();
        // Six full weeks always cover the month, because the 1st sits in the first row and a month
        // spans at most 31 days.
        for (int i = 0; i < 42; i++) {
            dates.add(mCalStartDate.getTime());
            mCalStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    @Override
    public int getCount() {
        return mDates.size();
    }

    @Override
    public Object getItem(int position) {
        return mDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a fresh cell on every call and ignores convertView. The id position+5000 and the Date
     * tag let click handlers find which day a cell holds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Date date = mDates.get(position);
        String day = mFormat.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setId(position + 5000);
        layout.setTag(date);
        layout.setGravity(Gravity.CENTER);
        layout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                mContext.getResources().getDisplayMetrics()));
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(Color.WHITE);

        TextView dayTv = new TextView(mContext);
        dayTv.setGravity(Gravity.CENTER);
        dayTv.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        // A day is enabled when start <= day <= end as strings, and a null bound skips its side of
        // the check.
        boolean enable = (mStartDate == null || mStartDate.compareTo(day) <= 0)
                && (mEndDate == null || mEndDate.compareTo(day) >= 0);
        if (!enable) {
            dayTv.setTextColor(DISABLE_TEXT);
        } else if (cal.get(Calendar.MONTH) != mCurrentMonth) {
            dayTv.setTextColor(OTHER_MONTH_TEXT);
        } else {
            dayTv.setTextColor(Color.BLACK);
        }
        // Selection overrides today and the text colors chosen above, turning the text white on
        // the selected background. Today keeps its text color and gets a pale background.
        if (day.equals(mFormat.format(mCalSelected.getTime()))) {
            layout.setBackgroundColor(SELECTED_BG);
            dayTv.setTextColor(Color.WHITE);
        } else if (day.equals(mFormat.format(mCalToday.getTime()))) {
            layout.setBackgroundColor(TODAY_BG);
        }
        layout.addView(dayTv);
        return layout;
    }
}
