package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.model.CalendarChoose;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** 订场/时租测试共用：附近列表的行，预订页选明天及时间段 */
final class BookingTestSupport {

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    static boolean loaded(ListView list) {
        return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    /** 各行的 名称 距离 */
    static List<String> rows(ListView list, int nameId, int distanceId) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(distanceId)).getText());
        }
        return rows;
    }

    /** 日期条点明天（今天的时间段可能已过），时间弹窗点第 index 个，返回 "yyyy-MM-dd HH:mm" */
    static String pickTomorrow(Activity a, int index) throws InterruptedException {
        GridView days = (GridView) a.findViewById(R.id.gridView);
        OrderTestSupport.waitFor(() -> days.getAdapter().getCount() == 7);
        days.getAdapter().getView(1, null, days).findViewById(R.id.item_ll).performClick();
        a.findViewById(R.id.time_rl).performClick();
        Intent toTime = OrderTestSupport.next(a, DestineShopPopActivity.class);
        Activity pop = Robolectric.buildActivity(DestineShopPopActivity.class, toTime).setup().get();
        ((ListView) pop.findViewById(R.id.listView)).performItemClick(null, index, index);
        shadowOf(a).receiveResult(toTime, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        String time = ((TextView) a.findViewById(R.id.timeTv)).getText().toString();
        assertEquals(5, time.length());
        return ((CalendarChoose) days.getAdapter().getItem(1)).getCurrentDate() + " " + time;
    }
}
