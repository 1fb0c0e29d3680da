package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopGenerateOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 到店点餐：菜单加菜 -> 立即下单（选桌） -> 服务器上有这张单 */
@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000001");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void dishesOrderedAtTableReachServer() throws Exception {
        // 川味小厨：先下单后付款（pay_order 1），菜单 水煮鱼 58、宫保鸡丁 32、米饭 2
        Intent start = new Intent(s.app, ToShopDetailActivity.class).putExtra("data", s.shop(2));
        ToShopDetailActivity menu = Robolectric.buildActivity(ToShopDetailActivity.class, start).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        OrderTestSupport.add(list, 0, 1);
        OrderTestSupport.add(list, 2, 2);
        menu.findViewById(R.id.btnSave).performClick();

        Intent toGenerate = OrderTestSupport.next(menu, ToShopGenerateOrderActivity.class);
        Activity generate = Robolectric.buildActivity(ToShopGenerateOrderActivity.class, toGenerate).setup().get();
        generate.findViewById(R.id.toshop_then_table_rl).performClick();
        Intent toTable = OrderTestSupport.next(generate, SelectTableActivity.class);
        Activity table = Robolectric.buildActivity(SelectTableActivity.class, toTable).setup().get();
        GridView tables = (GridView) table.findViewById(R.id.select_table_gv);
        OrderTestSupport.waitFor(() -> tables.getAdapter() != null && tables.getAdapter().getCount() == 2);
        tables.performItemClick(null, 1, 1);
        shadowOf(generate).receiveResult(toTable, Activity.RESULT_OK, shadowOf(table).getResultIntent());
        generate.findViewById(R.id.btnSave).performClick();

        OrderTestSupport.waitFor(() -> shadowOf(generate).peekNextStartedActivity() != null);
        Intent detail = OrderTestSupport.next(generate, ToShopFirstAfterDetailActivity.class);
        JsonObject order = s.order(detail.getStringExtra("data"));
        JsonArray items = order.getAsJsonArray("list");
        assertEquals(2, items.size());
        assertEquals("水煮鱼", items.get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals(1, items.get(0).getAsJsonObject().get("item_number").getAsInt());
        assertEquals("米饭", items.get(1).getAsJsonObject().get("product_name").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("item_number").getAsInt());
        assertEquals(62.0, order.getAsJsonObject("order").get("amount_payable").getAsDouble(), 0.001);
        assertEquals("大厅 2号桌", order.getAsJsonObject("order").get("table_name").getAsString());
    }
}
