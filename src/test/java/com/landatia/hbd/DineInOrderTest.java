package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopGenerateOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 到店点餐：菜单加菜 -> 立即下单（选桌） -> 服务器上有这张单 */
@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000001");

    @Test
    public void dishesOrderedAtTableReachServer() throws Exception {
        // 川味小厨：先下单后付款（pay_order 1），菜单 水煮鱼 58、宫保鸡丁 32、米饭 2
        Activity generate = s.pickDishes(ToShopDetailActivity.class, 2, 3, ToShopGenerateOrderActivity.class);
        ListView dishes = (ListView) generate.findViewById(R.id.listView);
        waitFor(() -> dishes.getCount() == 2);
        assertEquals("[水煮鱼 x1, 米饭 x2]", rows(dishes, R.id.tvName, R.id.btnBuyNumber).toString());
        generate.findViewById(R.id.toshop_then_table_rl).performClick();
        Intent toTable = next(generate, SelectTableActivity.class);
        Activity table = open(SelectTableActivity.class, toTable);
        GridView tables = (GridView) table.findViewById(R.id.select_table_gv);
        waitFor(() -> tables.getAdapter() != null && tables.getAdapter().getCount() == 2);
        tables.performItemClick(null, 1, 1);
        returnResult(generate, toTable, table);
        generate.findViewById(R.id.btnSave).performClick();

        Intent detail = nextAfterReply(generate, ToShopFirstAfterDetailActivity.class);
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
