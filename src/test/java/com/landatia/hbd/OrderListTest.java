package com.landatia.hbd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 我的订单（餐饮预订）：列出服务器上本人的预订单（不含买单），点一张打开其详情 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000041");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void listsReservationsAndOpensDetail() throws Exception {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        String orderId = s.call("/v_4_app/destine/addBookOrder", "shop_id", "3", "book_time", tomorrow + " 18:00",
                "book_people_number", "4", "book_room", "0", "phone", "13800000041", "book_name", "李女士")
                .getAsJsonObject().get("order_id").getAsString();
        s.call("/v_4_app/order/addCheckOrderInfo", "shop_id", "2", "price", "30", "pay_method", "2");

        // 如 MeFragment 的“餐饮预订”
        Intent start = new Intent(s.app, OrdersActivity.class).putExtra("shop_type", 6);
        OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class, start).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        int header = list.getHeaderViewsCount();
        OrderTestSupport.waitFor(() -> list.getAdapter().getCount() - header - list.getFooterViewsCount() == 1);
        TextView shopName = (TextView) list.getAdapter().getView(header, null, list).findViewById(R.id.tv_shopName);
        assertEquals("海港酒楼", shopName.getText().toString());

        list.performItemClick(null, header, header);
        Intent toDetail = OrderTestSupport.next(a, DestineOrderDetailActivity.class);
        assertEquals("3", toDetail.getStringExtra("shop_id"));
        DestineOrderDetailActivity detail = Robolectric.buildActivity(DestineOrderDetailActivity.class, toDetail).setup().get();
        TextView number = (TextView) detail.findViewById(R.id.orderNumber_tv);
        OrderTestSupport.waitFor(() -> orderId.equals(number.getText().toString()));
        assertEquals(tomorrow + " 18:00", ((TextView) detail.findViewById(R.id.orderTime_tv)).getText().toString());
        assertEquals("李女士", ((TextView) detail.findViewById(R.id.userName_tv)).getText().toString());
    }
}
