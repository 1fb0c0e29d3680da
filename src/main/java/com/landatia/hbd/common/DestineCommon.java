/*
 * Static helpers for the booking screen: building a strip of selectable days from a start date,
 * grouping time slots by date, and joining a set of strings with commas. getCalendarChoose
 * advances the Calendar it is given while it builds each day, so the caller's object ends on the
 * last day produced. convertToMap and setToString are independent of it and keep no state.
 */
package com.landatia.hbd.common;

import android.content.Context;
import android.text.TextUtils;

import com.landatia.hbd.model.CalendarChoose;
import com.landatia.hbd.model.DestineSetDayList;
import com.landatia.hbd.model.DestineSetTime;
import com.landatia.library.utils.TimeUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DestineCommon {
	private static final String CALENDAR_CHOOSE_SHOW_FOMAT = "MM-dd";

	/**
	 * Produces max(5, days) consecutive days: today plus four fixed entries, then days - 5 more;
	 * for days = 7 that is seven items and the caller's Calendar ends six days later.
	 */
	public static List<CalendarChoose> getCalendarChoose(Context mContext,
			Calendar today, int days) {
		List<CalendarChoose> mList = new ArrayList<CalendarChoose>();
		String format = "yyyy-MM-dd";
		CalendarChoose mTodayBean = new CalendarChoose();
		// Only the first day starts selected.
		mTodayBean.setSelected(true);
		mTodayBean.setTopName(TimeUtil.convertTimeToWeek(today
				.getTimeInMillis()));
		String date = TimeUtil.convertTimeToString(CALENDAR_CHOOSE_SHOW_FOMAT,
				today.getTimeInMillis());
		mTodayBean.setBottomName(date);
		mTodayBean.setCurrentDate(TimeUtil.getFormattingDate(format,
				today.getTime()));
		mList.add(mTodayBean);

		CalendarChoose mTomorrowBean = new CalendarChoose();
		mTomorrowBean.setSelected(false);
		// Calendar.add moves the caller's Calendar in place; each later entry reads the advanced
		// value.
		today.add(Calendar.DAY_OF_YEAR, 1);
		mTomorrowBean.setTopName(TimeUtil.convertTimeToWeek(today
				.getTimeInMillis()));
		date = TimeUtil.convertTimeToString(CALENDAR_CHOOSE_SHOW_FOMAT,
				today.getTimeInMillis());
		mTomorrowBean.setBottomName(date);
		mTomorrowBean.setCurrentDate(TimeUtil.getFormattingDate(format,
				today.getTime()));
		mList.add(mTomorrowBean);

		CalendarChoose mAcquiredBean = new CalendarChoose();
		mAcquiredBean.setSelected(false);
		today.add(Calendar.DAY_OF_YEAR, 1);
		mAcquiredBean.setTopName(TimeUtil.convertTimeToWeek(today
				.getTimeInMillis()));
		date = TimeUtil.convertTimeToString(CALENDAR_CHOOSE_SHOW_FOMAT,
				today.getTimeInMillis());
		mAcquiredBean.setBottomName(date);
		mAcquiredBean.setCurrentDate(TimeUtil.getFormattingDate(format,
				today.getTime()));
		mList.add(mAcquiredBean);

		CalendarChoose mAcquiredBean2 = new CalendarChoose();
		mAcquiredBean2.setSelected(false);
		today.add(Calendar.DAY_OF_YEAR, 1);
		mAcquiredBean2.setTopName(TimeUtil.convertTimeToWeek(today
				.getTimeInMillis()));
		date = TimeUtil.convertTimeToString(CALENDAR_CHOOSE_SHOW_FOMAT,
				today.getTimeInMillis());
		mAcquiredBean2.setBottomName(date);
		mAcquiredBean2.setCurrentDate(TimeUtil.getFormattingDate(format,
				today.getTime()));
		mList.add(mAcquiredBean2);

		CalendarChoose mAcquiredBean3 = new CalendarChoose();
		mAcquiredBean3.setSelected(false);
		today.add(Calendar.DAY_OF_YEAR, 1);
		mAcquiredBean3.setTopName(TimeUtil.convertTimeToWeek(today
				.getTimeInMillis()));
		date = TimeUtil.convertTimeToString(CALENDAR_CHOOSE_SHOW_FOMAT,
				today.getTimeInMillis());
		mAcquiredBean3.setBottomName(date);
		mAcquiredBean3.setCurrentDate(TimeUtil.getFormattingDate(format,
				today.getTime()));
		mList.add(mAcquiredBean3);

		// When days is 5 or less this loop runs zero times and the list stays at five.
		for (int i = 0; i < days - 5; i++) {
			CalendarChoose mItemBean = new CalendarChoose();
			mItemBean.setSelected(false);
			today.add(Calendar.DAY_OF_YEAR, 1);
			date = TimeUtil.convertTimeToString(CALENDAR_CHOOSE_SHOW_FOMAT,
					today.getTimeInMillis());
			mItemBean.setBottomName(date);
			mItemBean.setTopName(TimeUtil.convertTimeToWeek(today
					.getTimeInMillis()));
			mItemBean.setCurrentDate(TimeUtil.getFormattingDate(format,
					today.getTime()));
			mList.add(mItemBean);
		}
		return mList;
	}

	/**
	 * The first slot list for a date is stored as the same object, and later entries with that
	 * date are appended into it, so the first bean's list grows too. Each getAm_time result must
	 * be an ArrayList at runtime for the casts to succeed.
	 */
	public static Map<String, ArrayList<DestineSetTime>> convertToMap(
			List<DestineSetDayList> mList) {
		Map<String, ArrayList<DestineSetTime>> mTimeCache = new HashMap<String, ArrayList<DestineSetTime>>();
		if (!Utils.isCollectionEmpty(mList)) {
			for (DestineSetDayList bean : mList) {
				if (mTimeCache.containsKey(bean.getDate())) {
					List<DestineSetTime> beanList = mTimeCache
							.get(bean.getDate());
					beanList.addAll(bean.getAm_time());
					mTimeCache.put(bean.getDate(), (ArrayList<DestineSetTime>) beanList);
				} else {
					mTimeCache.put(bean.getDate(), (ArrayList<DestineSetTime>) bean.getAm_time());
				}
			}
		}
		return mTimeCache;
	}

	/**
	 * Skips empty strings and the text "null" in any case, joins the rest with commas in HashSet
	 * iteration order: {"a","null","b"} gives "a,b" or "b,a".
	 */
	public static StringBuilder setToString(HashSet<String> mSet) {
		StringBuilder mBuilder = new StringBuilder();
		for (String message : mSet) {
			if (!TextUtils.isEmpty(message)
					&& !"null".equalsIgnoreCase(message)) {
				mBuilder.append(message + ",");
			}
		}

		// Drops the trailing comma; an empty result is returned as an empty builder.
		if (mBuilder.length() != 0)
			mBuilder.deleteCharAt(mBuilder.length() - 1);
		return mBuilder;
	}
}
