/*
 * Books a table at shop 3 from its reservation detail. It picks a time tomorrow, chooses a private
 * room from a popup, types name and phone, and leaves the party size empty. The order id in the
 * intent to the reservation detail is used to read the stored order and check each field. These
 * include an empty people count and book_room 1 for the private room.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.pickTomorrow;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 预订：商家预订页点“预订” -> 选日期、时间、包间（用餐人数可不填） -> 提交 -> 服务器有这张预订单，打开预订详情 */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000011");

    @Test
    public void bookingReachesServerAndOpensDetail() throws Exception {
        // 海港酒楼：有包间；预订设置 7 天，11:00 起的时间段，1~20 人
        DestineDetailActivity detail = open(DestineDetailActivity.class, s.withShop(DestineDetailActivity.class, 3));
        TextView notice = (TextView) detail.findViewById(R.id.notice_tv);
        // Waits for the shop's notice text, so the page has loaded before 预订 is pressed.
        waitFor(() -> "包间请提前预订".equals(notice.getText().toString()));
        detail.findViewById(R.id.btnDestine).performClick();
        DestineShopActivity a = openNext(detail, DestineShopActivity.class);
        String when = pickTomorrow(a, 1);
        // With slots from 11:00, the chosen slot reads 11:30.
        assertEquals("11:30", ((TextView) a.findViewById(R.id.timeTv)).getText().toString());
        // 排布之后，选中的那天仍显示为选中（白字落在红底上）
        GridView days = (GridView) a.findViewById(R.id.gridView);
        // Idles the main looper so the grid lays out its children; getChildAt has no child views
        // before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Tomorrow's cell, child 1, is selected and child 0 is not.
        assertTrue(days.getChildAt(1).findViewById(R.id.item_ll).isSelected());
        assertFalse(days.getChildAt(0).findViewById(R.id.item_ll).isSelected());

        // 座位选包间
        a.findViewById(R.id.want_to_array_rl).performClick();
        // box_tv in the seating popup picks the private room, stored below as book_room 1.
        s.popup().findViewById(R.id.box_tv).performClick();
        type(a, R.id.userName_et, "王先生");
        type(a, R.id.phone_et, "13800000011");
        a.findViewById(R.id.btnDestine).performClick();

        Intent toDetail = nextAfterReply(a, DestineOrderDetailActivity.class);
        assertEquals("3", toDetail.getStringExtra("shop_id"));
        JsonObject order = s.order(toDetail.getStringExtra("data")).getAsJsonObject("order");
        assertEquals(3, order.get("shop_id").getAsInt());
        assertEquals(when, order.get("book_time").getAsString());
        // The empty party size is sent as an empty string, not left out.
        assertEquals("", order.get("book_people_number").getAsString());
        assertEquals(1, order.get("book_room").getAsInt());
        assertEquals("王先生", order.get("book_name").getAsString());
        assertEquals("13800000011", order.get("phone").getAsString());
    }
}
