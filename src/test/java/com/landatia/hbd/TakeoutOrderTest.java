package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.modul.takeout.activity.TakeOutGenerateActivity;
import com.landatia.hbd.modul.takeout.activity.TakeoutDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 外卖：菜单加菜 -> 提交订单（默认地址、现金支付） -> 服务器上有这张单 */
@RunWith(RobolectricTestRunner.class)
public class TakeoutOrderTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000002");
        s.call("/v_4_app/address/add", "delivery_name", "张三", "phone", "13800000002", "address", "福州路 1 号", "is_default", "1");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void takeoutOrderWithAddressReachesServer() throws Exception {
        // 老街面馆：起送 15、配送费 3；红烧牛肉面 28（餐盒 1）、卤蛋 3
        Intent start = new Intent(s.app, RestaurantDetailActivity.class).putExtra("data", s.shop(1));
        Activity menu = Robolectric.buildActivity(RestaurantDetailActivity.class, start).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        OrderTestSupport.add(list, 0, 1);
        OrderTestSupport.add(list, 2, 2);
        menu.findViewById(R.id.btnSave).performClick();

        Intent toGenerate = OrderTestSupport.next(menu, TakeOutGenerateActivity.class);
        Activity generate = Robolectric.buildActivity(TakeOutGenerateActivity.class, toGenerate).setup().get();
        ListView pays = (ListView) generate.findViewById(R.id.lv_paybill_payways);
        OrderTestSupport.waitFor(() -> pays.getAdapter().getCount() == 5);
        pays.performItemClick(null, 4, 4); // 现金支付
        OrderTestSupport.waitFor(() -> "福州路 1 号".equals(
                ((android.widget.TextView) generate.findViewById(R.id.takeout_generate_address_tx)).getText().toString()));
        generate.findViewById(R.id.btnSave).performClick();

        OrderTestSupport.waitFor(() -> shadowOf(generate).peekNextStartedActivity() != null);
        Intent detail = OrderTestSupport.next(generate, TakeoutDetailActivity.class);
        JsonObject order = s.order(detail.getStringExtra("data"));
        JsonArray items = order.getAsJsonArray("list");
        assertEquals(2, items.size());
        assertEquals("红烧牛肉面", items.get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals("卤蛋", items.get(1).getAsJsonObject().get("product_name").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("item_number").getAsInt());
        JsonObject o = order.getAsJsonObject("order");
        assertEquals(38.0, o.get("amount_payable").getAsDouble(), 0.001); // 34 + 餐盒 1 + 配送 3
        assertEquals("福州路 1 号", o.get("address").getAsString());
        assertEquals(4, o.get("pay_method").getAsInt());
    }
}
