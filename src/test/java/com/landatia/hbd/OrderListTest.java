/*
 * Seeds one reservation at shop 3 and one pay-bill order at shop 2 through server calls, then
 * opens the orders screen with shop_type 6. Exactly one row must show, for the reservation's shop
 * 海港酒楼, so the pay-bill order is left out. Clicking it must start the reservation detail with the
 * shop id and order id. That detail must show the booked time and name.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.showOrder;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 我的订单（餐饮预订）：列出服务器上本人的预订单（不含买单），点一张打开其详情 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000041");

    @Test
    public void listsReservationsAndOpensDetail() throws Exception {
        // Tomorrow as yyyy-MM-dd: now plus 86,400,000 ms, which is one day.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        String orderId = s.call("/v_4_app/destine/addBookOrder", "shop_id", "3", "book_time", tomorrow + " 18:00",
                "book_people_number", "4", "book_room", "0", "phone", "13800000041", "book_name", "李女士")
                .getAsJsonObject().get("order_id").getAsString();
        s.call("/v_4_app/order/addCheckOrderInfo", "shop_id", "2", "price", "30", "pay_method", "2");

        // 如 MeFragment 的“餐饮预订”
        OrdersActivity a = open(OrdersActivity.class, new Intent(s.app, OrdersActivity.class).putExtra("shop_type", 6));
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Header rows come before the data, so the first order sits at index header for both
        // getView and performItemClick.
        int header = list.getHeaderViewsCount();
        waitFor(() -> count(list) == 1);
        // Builds the first data row's view straight from the adapter to read its shop name.
        TextView shopName = (TextView) list.getAdapter().getView(header, null, list).findViewById(R.id.tv_shopName);
        assertEquals("海港酒楼", shopName.getText().toString());

        list.performItemClick(null, header, header);
        Intent toDetail = next(a, DestineOrderDetailActivity.class);
        assertEquals("3", toDetail.getStringExtra("shop_id"));
        // The data extra must be the order id returned by addBookOrder above.
        assertEquals(orderId, toDetail.getStringExtra("data"));
        DestineOrderDetailActivity detail = showOrder(DestineOrderDetailActivity.class, toDetail);
        assertEquals(tomorrow + " 18:00", ((TextView) detail.findViewById(R.id.orderTime_tv)).getText().toString());
        assertEquals("李女士", ((TextView) detail.findViewById(R.id.userName_tv)).getText().toString());
    }
}
