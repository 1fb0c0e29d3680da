package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landatia.hbd.model.CalendarChoose;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 预订：商家预订页点“预订” -> 选日期、时间、人数、包间 -> 提交 -> 服务器有这张预订单，打开预订详情 */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000011");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void bookingReachesServerAndOpensDetail() throws Exception {
        // 海港酒楼：有包间；预订设置 7 天，11:00 起的时间段，1~20 人
        Intent shop = new Intent(s.app, DestineDetailActivity.class).putExtra("data", s.shop(3));
        DestineDetailActivity detail = Robolectric.buildActivity(DestineDetailActivity.class, shop).setup().get();
        TextView notice = (TextView) detail.findViewById(R.id.notice_tv);
        OrderTestSupport.waitFor(() -> "包间请提前预订".equals(notice.getText().toString()));
        detail.findViewById(R.id.btnDestine).performClick();
        Intent start = OrderTestSupport.next(detail, DestineShopActivity.class);
        DestineShopActivity a = Robolectric.buildActivity(DestineShopActivity.class, start).setup().get();
        GridView days = (GridView) a.findViewById(R.id.gridView);
        OrderTestSupport.waitFor(() -> days.getAdapter().getCount() == 7);
        // 明天（今天的时间段可能已过）
        days.getAdapter().getView(1, null, days).findViewById(R.id.item_ll).performClick();

        a.findViewById(R.id.time_rl).performClick();
        Intent toTime = OrderTestSupport.next(a, DestineShopPopActivity.class);
        Activity pop = Robolectric.buildActivity(DestineShopPopActivity.class, toTime).setup().get();
        ListView times = (ListView) pop.findViewById(R.id.listView);
        times.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(toTime, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        assertEquals("11:30", ((TextView) a.findViewById(R.id.timeTv)).getText().toString());

        // 座位选包间
        a.findViewById(R.id.want_to_array_rl).performClick();
        shadowOf((Application) s.app).getLatestPopupWindow().getContentView().findViewById(R.id.box_tv).performClick();
        ((EditText) a.findViewById(R.id.userNumber_et)).setText("6");
        ((EditText) a.findViewById(R.id.userName_et)).setText("王先生");
        ((EditText) a.findViewById(R.id.phone_et)).setText("13800000011");
        a.findViewById(R.id.btnDestine).performClick();

        OrderTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent toDetail = OrderTestSupport.next(a, DestineOrderDetailActivity.class);
        assertEquals("3", toDetail.getStringExtra("shop_id"));
        JsonObject order = s.order(toDetail.getStringExtra("data")).getAsJsonObject("order");
        assertEquals(3, order.get("shop_id").getAsInt());
        assertEquals(((CalendarChoose) days.getAdapter().getItem(1)).getCurrentDate() + " 11:30", order.get("book_time").getAsString());
        assertEquals("6", order.get("book_people_number").getAsString());
        assertEquals(1, order.get("book_room").getAsInt());
        assertEquals("王先生", order.get("book_name").getAsString());
        assertEquals("13800000011", order.get("phone").getAsString());
    }
}
