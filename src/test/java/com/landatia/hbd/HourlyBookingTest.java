/*
 * Books an hourly room through the nearby list and picks a time tomorrow. It fills the guest from
 * a saved address chosen on a separate screen, then submits. The stored order is compared field by
 * field, and the order detail is opened from the same intent. Cancelling through the confirm
 * dialog must then hide the cancel button, show the cancelled text and change the server's order
 * state. The address is added through a server call before any screen opens, so the chooser has
 * exactly one entry.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.bookSecond;
import static com.landatia.hbd.TestSupport.list;
import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openFirst;
import static com.landatia.hbd.TestSupport.openNearby;
import static com.landatia.hbd.TestSupport.pickTomorrow;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.showOrder;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 时租房：附近列表 -> 详情的房型 -> 选时间、地址、人数提交 -> 服务器有这张订单，订单详情显示它并可取消 */
@RunWith(RobolectricTestRunner.class)
public class HourlyBookingTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000022");

    @Test
    public void bookingARoomReachesServerAndCanBeCancelled() throws Exception {
        s.call("/v_4_app/address/add", "delivery_name", "张女士", "phone", "13800000022", "address", "云南中路 10 号 302 室");
        s.placeDevice(31.2300, 121.4800, "云南中路", "上海市黄浦区云南中路 10 号");
        HourlyListActivity list = openNearby(HourlyListActivity.class);
        assertEquals("[悦居时租房 140m, 小憩时租公寓 955m]", rows(list(list), R.id.shopName_tv, R.id.distance_tv).toString());

        HourlyDetailActivity detail = openFirst(list, HourlyDetailActivity.class);
        HourlyDestineActivity book = bookSecond(detail, HourlyDestineActivity.class);
        String when = pickTomorrow(book, 0);
        book.findViewById(R.id.address_rl).performClick();
        // The chooser opens from the intent the booking page started. returnResult hands its pick
        // back, so the booking page can fill name and address from the chosen entry.
        Intent toAddress = next(book, ChooseAddressActivity.class);
        Activity choose = open(ChooseAddressActivity.class, toAddress);
        ListView addresses = (ListView) choose.findViewById(R.id.listView);
        waitFor(() -> addresses.getCount() == 1);
        addresses.performItemClick(null, 0, 0);
        returnResult(book, toAddress, choose);
        // The contact name comes from the chosen address, not from typing.
        assertEquals("张女士", ((EditText) book.findViewById(R.id.userName_et)).getText().toString());
        type(book, R.id.people_number_et, "2");
        book.findViewById(R.id.btnDestine).performClick();
        waitFor(book::isFinishing);

        Intent toOrder = next(book, HourlyOrderDetailActivity.class);
        String orderId = toOrder.getStringExtra("data");
        JsonObject order = s.order(orderId).getAsJsonObject("order");
        // 12 is the shop id of 悦居时租房, the nearer of the two rows.
        assertEquals(12, order.get("shop_id").getAsInt());
        assertEquals(when, order.get("book_time").getAsString());
        assertEquals("大床房", order.get("order_extension").getAsString());
        // The people count is stored as text, so it is compared as the string 2.
        assertEquals("2", order.get("book_people_number").getAsString());
        assertEquals("张女士", order.get("book_name").getAsString());
        assertEquals("云南中路 10 号 302 室", order.get("address").getAsString());

        HourlyOrderDetailActivity shown = showOrder(HourlyOrderDetailActivity.class, toOrder);
        assertEquals("悦居时租房", ((TextView) shown.findViewById(R.id.shopName_tv)).getText().toString());
        assertEquals("大床房", ((TextView) shown.findViewById(R.id.scheduled_car_tv)).getText().toString());
        // On this screen the id scheduled_car_tv holds the room type, and its row label reads
        // 预订房型.
        assertEquals("预订房型：", label(shown, R.id.scheduled_car_tv));
        assertEquals("入住时间：", label(shown, R.id.scheduled_time_tv));
        assertEquals(when, ((TextView) shown.findViewById(R.id.scheduled_time_tv)).getText().toString());
        assertEquals("张女士", ((TextView) shown.findViewById(R.id.userName_tv)).getText().toString());
        View cancel = shown.findViewById(R.id.btnSave);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel button turning GONE marks the finished cancel.
        waitFor(() -> cancel.getVisibility() == View.GONE);
        assertEquals(shown.getString(R.string.order_canceled), ((TextView) shown.findViewById(R.id.orderType_tv)).getText().toString());
        // The server then holds the order with state 5.
        assertEquals(5, s.order(orderId).getAsJsonObject("order").get("state").getAsInt());
    }

    /** 一行里值前面的标签 */
    private static String label(Activity a, int valueId) {
        // Takes the first child of the value view's parent row as its label, so label and value
        // must share one ViewGroup, label first.
        return ((TextView) ((ViewGroup) a.findViewById(valueId).getParent()).getChildAt(0)).getText().toString();
    }
}
