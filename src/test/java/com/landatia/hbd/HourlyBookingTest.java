package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** 时租房：附近列表 -> 详情的房型 -> 选时间、地址、人数提交 -> 服务器有这张订单，订单详情显示它并可取消 */
@RunWith(RobolectricTestRunner.class)
public class HourlyBookingTest {

    private final OrderTestSupport s = new OrderTestSupport();
    private final ShopTestSupport device = new ShopTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000022");
    }

    @After
    public void tearDown() {
        device.stop();
        s.stop();
    }

    @Test
    public void bookingARoomReachesServerAndCanBeCancelled() throws Exception {
        s.call("/v_4_app/address/add", "delivery_name", "张女士", "phone", "13800000022", "address", "云南中路 10 号 302 室");
        device.placeDevice(31.2300, 121.4800, "云南中路", "上海市黄浦区云南中路 10 号");
        HourlyListActivity list = Robolectric.buildActivity(HourlyListActivity.class, new Intent(s.app, HourlyListActivity.class)).setup().get();
        ListView shops = BookingTestSupport.list(list);
        OrderTestSupport.waitFor(() -> BookingTestSupport.loaded(shops));
        assertEquals("[悦居时租房 140m, 小憩时租公寓 955m]", BookingTestSupport.rows(shops, R.id.shopName_tv, R.id.distance_tv).toString());
        int first = shops.getHeaderViewsCount();
        shops.performItemClick(null, first, shops.getAdapter().getItemId(first));

        HourlyDetailActivity detail = Robolectric.buildActivity(HourlyDetailActivity.class,
                OrderTestSupport.next(list, HourlyDetailActivity.class)).setup().get();
        ListView rooms = (ListView) detail.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> rooms.getAdapter().getCount() == 2);
        rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.destine_tv).performClick();

        HourlyDestineActivity book = Robolectric.buildActivity(HourlyDestineActivity.class,
                OrderTestSupport.next(detail, HourlyDestineActivity.class)).setup().get();
        String when = BookingTestSupport.pickTomorrow(book, 0);
        book.findViewById(R.id.address_rl).performClick();
        Intent toAddress = OrderTestSupport.next(book, ChooseAddressActivity.class);
        Activity choose = Robolectric.buildActivity(ChooseAddressActivity.class, toAddress).setup().get();
        ListView addresses = (ListView) choose.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> addresses.getCount() == 1);
        addresses.performItemClick(null, 0, 0);
        shadowOf(book).receiveResult(toAddress, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("张女士", ((EditText) book.findViewById(R.id.userName_et)).getText().toString());
        ((EditText) book.findViewById(R.id.people_number_et)).setText("2");
        book.findViewById(R.id.btnDestine).performClick();
        OrderTestSupport.waitFor(book::isFinishing);

        Intent toOrder = OrderTestSupport.next(book, HourlyOrderDetailActivity.class);
        String orderId = toOrder.getStringExtra("data");
        JsonObject order = s.order(orderId).getAsJsonObject("order");
        assertEquals(12, order.get("shop_id").getAsInt());
        assertEquals(when, order.get("book_time").getAsString());
        assertEquals("大床房", order.get("order_extension").getAsString());
        assertEquals("2", order.get("book_people_number").getAsString());
        assertEquals("张女士", order.get("book_name").getAsString());
        assertEquals("云南中路 10 号 302 室", order.get("address").getAsString());

        HourlyOrderDetailActivity shown = Robolectric.buildActivity(HourlyOrderDetailActivity.class, toOrder).setup().get();
        TextView number = (TextView) shown.findViewById(R.id.orderNumber_tv);
        OrderTestSupport.waitFor(() -> number.getText().length() > 0);
        assertEquals(orderId, number.getText().toString());
        assertEquals("悦居时租房", ((TextView) shown.findViewById(R.id.shopName_tv)).getText().toString());
        assertEquals("大床房", ((TextView) shown.findViewById(R.id.scheduled_car_tv)).getText().toString());
        assertEquals(when, ((TextView) shown.findViewById(R.id.scheduled_time_tv)).getText().toString());
        assertEquals("张女士", ((TextView) shown.findViewById(R.id.userName_tv)).getText().toString());
        View cancel = shown.findViewById(R.id.btnSave);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrderTestSupport.waitFor(() -> cancel.getVisibility() == View.GONE);
        assertEquals(shown.getString(R.string.order_canceled), ((TextView) shown.findViewById(R.id.orderType_tv)).getText().toString());
        assertEquals(5, s.order(orderId).getAsJsonObject("order").get("state").getAsInt());
    }
}
