package com.landatia.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

// library tests run on a plain Application, not the app's MainApplication
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoneyTimeUtilTest {

    private TimeZone defaultZone;

    @Before
    public void setZone() {
        defaultZone = TimeZone.getDefault();
        // A fixed zone makes second stamps and dates format the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        // Restored so later tests see the machine's own zone.
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void moneyRoundsHalfUpToCents() {
        // amounts sent to the server and paid: always two decimals
        assertEquals("12.50", MoneyUtil.convertTwoDecimal("12.5"));
        assertEquals("8.00", MoneyUtil.convertTwoDecimal("8"));
        // Rounds half up: 2.345 becomes 2.35.
        assertEquals("2.35", MoneyUtil.convertTwoDecimal("2.345"));
        // The float sum is turned into a string first; it still rounds to 0.30.
        assertEquals("0.30", MoneyUtil.convertTwoDecimal(String.valueOf(0.1f + 0.2f)));
        // prices shown: at most two decimals, no trailing zeros
        assertEquals("12.5", MoneyUtil.convertDecimal("12.50"));
        assertEquals("3", MoneyUtil.convertDecimal(String.valueOf(3.0f)));
        // The float product may print with stray digits. Rounding to two places and dropping zeros
        // gives 59.7.
        assertEquals("59.7", MoneyUtil.convertDecimal(String.valueOf(19.9f * 3)));
        // 0.005 rounds up to 0.01 rather than to 0.
        assertEquals("0.01", MoneyUtil.convertDecimal("0.005"));
    }

    @Test
    public void datesOfTheBookingCalendar() {
        // DestineShopActivity: last bookable day = now_day + book_days - 1
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtil.getFormattingString("yyyy-MM-dd", "2016-02-27"));
        // 2016 is a leap year: Feb 27 + 3 days passes Feb 29 and lands on Mar 1.
        calendar.add(Calendar.DAY_OF_YEAR, 4 - 1);
        assertEquals("2016-03-01", TimeUtil.convertTimeToString("yyyy-MM-dd", calendar.getTimeInMillis()));
        // DestineCommon: "MM-dd" under the week day
        assertEquals("03-01", TimeUtil.convertTimeToString("MM-dd", calendar.getTimeInMillis()));
        assertEquals("周二", TimeUtil.convertTimeToWeek(calendar.getTimeInMillis()));
        assertEquals("2016-03-01", TimeUtil.getFormattingDate("yyyy-MM-dd", calendar.getTime()));
        // the local db stamps rows with the default format
        assertTrue(TimeUtil.getFormattingDate(null, null).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // message center: push time in seconds
        assertEquals("2015-04-01 08:00", TimeUtil.convertTime("1427846400"));
    }
}
