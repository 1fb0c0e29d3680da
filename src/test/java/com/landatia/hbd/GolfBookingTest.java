package com.landatia.hbd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 订场：附近高尔夫列表 -> 商家详情的场地 -> 选时间提交 -> 服务器有这张订单，订单详情显示它 */
@RunWith(RobolectricTestRunner.class)
public class GolfBookingTest {

    private final OrderTestSupport s = new OrderTestSupport();
    private final ShopTestSupport device = new ShopTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000021");
    }

    @After
    public void tearDown() {
        device.stop();
        s.stop();
    }

    @Test
    public void bookingACourtReachesServerAndShowsOrder() throws Exception {
        device.placeDevice(31.2150, 121.4900, "中山南路", "上海市黄浦区中山南路 400 号");
        GolfListActivity list = Robolectric.buildActivity(GolfListActivity.class, new Intent(s.app, GolfListActivity.class)).setup().get();
        ListView shops = BookingTestSupport.list(list);
        OrderTestSupport.waitFor(() -> BookingTestSupport.loaded(shops));
        assertEquals("中山南路", ((TextView) list.findViewById(R.id.location_tv)).getText().toString());
        // 星光 KTV 在 3km 外
        assertEquals("[绿茵高尔夫练习场 571m]", BookingTestSupport.rows(shops, R.id.shopName_tv, R.id.distance_tv).toString());
        int first = shops.getHeaderViewsCount();
        shops.performItemClick(null, first, shops.getAdapter().getItemId(first));

        GolfDetailActivity detail = Robolectric.buildActivity(GolfDetailActivity.class,
                OrderTestSupport.next(list, GolfDetailActivity.class)).setup().get();
        ListView courts = (ListView) detail.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> courts.getAdapter().getCount() == 2);
        assertEquals("40 个打位，果岭推杆区", ((TextView) detail.findViewById(R.id.overview_tv)).getText().toString());
        courts.getAdapter().getView(1, null, courts).findViewById(R.id.destine_tv).performClick();

        GoftDestineActivity book = Robolectric.buildActivity(GoftDestineActivity.class,
                OrderTestSupport.next(detail, GoftDestineActivity.class)).setup().get();
        String when = BookingTestSupport.pickTomorrow(book, 2);
        ((EditText) book.findViewById(R.id.userName_et)).setText("李先生");
        ((EditText) book.findViewById(R.id.phone_et)).setText("13800000021");
        book.findViewById(R.id.btnDestine).performClick();
        OrderTestSupport.waitFor(book::isFinishing);

        Intent toOrder = OrderTestSupport.next(book, GolfOrderDetailActivity.class);
        JsonObject order = s.order(toOrder.getStringExtra("data")).getAsJsonObject("order");
        assertEquals(10, order.get("shop_id").getAsInt());
        assertEquals(when, order.get("book_time").getAsString());
        assertEquals("2层 20 个打位", order.get("order_extension").getAsString());
        assertEquals("李先生", order.get("book_name").getAsString());
        assertEquals("13800000021", order.get("phone").getAsString());

        GolfOrderDetailActivity shown = Robolectric.buildActivity(GolfOrderDetailActivity.class, toOrder).setup().get();
        TextView number = (TextView) shown.findViewById(R.id.orderNumber_tv);
        OrderTestSupport.waitFor(() -> number.getText().length() > 0);
        assertEquals(toOrder.getStringExtra("data"), number.getText().toString());
        assertEquals("绿茵高尔夫练习场", ((TextView) shown.findViewById(R.id.shopName_tv)).getText().toString());
        assertEquals("2层 20 个打位", ((TextView) shown.findViewById(R.id.scheduled_venue_tv)).getText().toString());
        assertEquals(when, ((TextView) shown.findViewById(R.id.orderTime_tv)).getText().toString());
        assertEquals("李先生", ((TextView) shown.findViewById(R.id.userName_tv)).getText().toString());
    }
}
