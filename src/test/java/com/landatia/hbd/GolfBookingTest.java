/*
 * Drives a golf court booking end to end: the nearby golf list, the shop's detail, its second
 * court, a time tomorrow, then name and phone and submit. The order id passed to the order-detail
 * screen is used to fetch the stored order from the test server and compare each field. The same
 * intent then opens the order detail to check what the user sees. A second test reaches the same
 * court from the home screen's recreation entry instead of the list.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.bookSecond;
import static com.landatia.hbd.TestSupport.list;
import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openFirst;
import static com.landatia.hbd.TestSupport.openNearby;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.pickTomorrow;
import static com.landatia.hbd.TestSupport.profile;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.showOrder;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landatia.hbd.model.Court;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 订场：附近高尔夫列表（或首页“休闲娱乐”进的商家简介点“预订”）-> 商家详情的场地 -> 选时间提交 -> 服务器有这张订单，订单详情显示它 */
@RunWith(RobolectricTestRunner.class)
public class GolfBookingTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000021");

    @Test
    public void bookingACourtReachesServerAndShowsOrder() throws Exception {
        s.placeDevice(31.2150, 121.4900, "中山南路", "上海市黄浦区中山南路 400 号");
        GolfListActivity list = openNearby(GolfListActivity.class);
        assertEquals("中山南路", ((TextView) list.findViewById(R.id.location_tv)).getText().toString());
        // 星光 KTV 在 3km 外
        assertEquals("[绿茵高尔夫练习场 571m]", rows(list(list), R.id.shopName_tv, R.id.distance_tv).toString());

        GolfDetailActivity detail = openFirst(list, GolfDetailActivity.class);
        // The court chosen here carries count info 2层 20 个打位, which is checked below as the order
        // extension.
        GoftDestineActivity book = bookSecond(detail, GoftDestineActivity.class);
        assertEquals("40 个打位，果岭推杆区", ((TextView) detail.findViewById(R.id.overview_tv)).getText().toString());
        // pickTomorrow returns the chosen booking time as text. That one string is compared with
        // the server's book_time and with the shown tee time.
        String when = pickTomorrow(book, 2);
        type(book, R.id.userName_et, "李先生");
        type(book, R.id.phone_et, "13800000021");
        book.findViewById(R.id.btnDestine).performClick();
        // The booking screen finishes once the order is accepted; only then is its next intent
        // read.
        waitFor(book::isFinishing);

        Intent toOrder = next(book, GolfOrderDetailActivity.class);
        // The data extra is the order id; the stored order's fields sit under its order key.
        JsonObject order = s.order(toOrder.getStringExtra("data")).getAsJsonObject("order");
        // 10 is the shop id the stored order must carry for 绿茵高尔夫练习场.
        assertEquals(10, order.get("shop_id").getAsInt());
        assertEquals(when, order.get("book_time").getAsString());
        assertEquals("2层 20 个打位", order.get("order_extension").getAsString());
        assertEquals("李先生", order.get("book_name").getAsString());
        assertEquals("13800000021", order.get("phone").getAsString());

        GolfOrderDetailActivity shown = showOrder(GolfOrderDetailActivity.class, toOrder);
        assertEquals("绿茵高尔夫练习场", ((TextView) shown.findViewById(R.id.shopName_tv)).getText().toString());
        assertEquals("2层 20 个打位", ((TextView) shown.findViewById(R.id.scheduled_venue_tv)).getText().toString());
        TextView teeTime = (TextView) shown.findViewById(R.id.orderTime_tv);
        assertEquals(when, teeTime.getText().toString());
        // The tee-time row's first child is its label.
        assertEquals("开球时间：", ((TextView) ((ViewGroup) teeTime.getParent()).getChildAt(0)).getText().toString());
        assertEquals("李先生", ((TextView) shown.findViewById(R.id.userName_tv)).getText().toString());
    }

    @Test
    public void shopProfileDestineOpensGolfDetailToBookACourt() throws Exception {
        s.placeDevice(31.2150, 121.4900, "中山南路", "上海市黄浦区中山南路 400 号");
        ShopProfileActivity profile = profile(open(MainActivity.class), R.id.tv_main_test_recreation, "绿茵高尔夫练习场");
        profile.findViewById(R.id.destine_btn).performClick();
        // For this golf shop, the profile's 预订 button must start the golf detail page.
        GolfDetailActivity detail = openNext(profile, GolfDetailActivity.class);
        GoftDestineActivity book = bookSecond(detail, GoftDestineActivity.class);
        // 其后选时间提交同上
        assertEquals("2层 20 个打位", ((Court) book.getIntent().getSerializableExtra("court")).getCount_info());
    }
}
