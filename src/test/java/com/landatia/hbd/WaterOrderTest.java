package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.library.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 送水与超市外送：选商品 -> 预览 -> 提交订单（默认地址、选支付方式） -> 服务器上有这张单 */
@RunWith(RobolectricTestRunner.class)
public class WaterOrderTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000003");
        s.call("/v_4_app/address/add", "delivery_name", "李四", "phone", "13800000003", "address", "广西北路 5 号", "is_default", "1");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void waterOrderReachesServer() throws Exception {
        // 山泉水站：配送费 2；矿泉水 18.9L 25
        JsonObject order = placeOrder(WaterDetailActivity.class, WaterPreviewSimpleOrderActivity.class,
                WaterGenerateOrderActivity.class, 9, 1, 0);
        JsonArray items = order.getAsJsonArray("list");
        assertEquals(1, items.size());
        assertEquals("矿泉水 18.9L", items.get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals(2, items.get(0).getAsJsonObject().get("item_number").getAsInt());
        JsonObject o = order.getAsJsonObject("order");
        assertEquals(52.0, o.get("amount_payable").getAsDouble(), 0.001); // 50 + 配送 2
        assertEquals("广西北路 5 号", o.get("address").getAsString());
        assertEquals(6, o.get("pay_method").getAsInt());
    }

    @Test
    public void supermarketOrderReachesServer() throws Exception {
        // 便民超市：起送 20、配送费 5；全脂牛奶 1L 12.5
        JsonObject order = placeOrder(ShopDetailActivity.class, ShopPreviewSimpleOrderActivity.class,
                ShopGenerateOrderActivity.class, 4, 3, 1);
        JsonArray items = order.getAsJsonArray("list");
        assertEquals(1, items.size());
        assertEquals("全脂牛奶 1L", items.get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals(30.0, order.getAsJsonObject("order").get("amount_payable").getAsDouble(), 0.001); // 25 + 配送 5
    }

    /** 详情页第 item 件商品加 2 份 -> 预览 -> 下单页（默认地址，选第一种支付）提交，返回服务器上的订单详情 */
    private JsonObject placeOrder(Class<? extends Activity> detailCls, Class<? extends Activity> previewCls,
            Class<? extends Activity> generateCls, int shopId, int count, int item) throws Exception {
        Intent start = new Intent(s.app, detailCls).putExtra("data", s.shop(shopId));
        Activity menu = Robolectric.buildActivity(detailCls, start).setup().get();
        GridView grid = ((PullToRefreshGridView) menu.findViewById(R.id.gv_commodities)).getRefreshableView();
        OrderTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        OrderTestSupport.add(grid, item, 2);
        menu.findViewById(R.id.btn_save).performClick();

        Activity preview = Robolectric.buildActivity(previewCls, OrderTestSupport.next(menu, previewCls)).setup().get();
        preview.findViewById(R.id.btn_ensure).performClick();

        Activity generate = Robolectric.buildActivity(generateCls, OrderTestSupport.next(preview, generateCls)).setup().get();
        TextView address = (TextView) generate.findViewById(R.id.tv_receive_address);
        OrderTestSupport.waitFor(() -> "广西北路 5 号".equals(address.getText().toString()));
        generate.findViewById(R.id.payment_rl).performClick();
        OrderTestSupport.waitFor(() -> shadowOf((Application) s.app).getLatestPopupWindow() != null);
        ListView pays = (ListView) shadowOf((Application) s.app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        pays.performItemClick(null, 0, 0); // 微信支付
        generate.findViewById(R.id.btn_submit).performClick();

        OrderTestSupport.waitFor(() -> shadowOf(generate).peekNextStartedActivity() != null);
        return s.order(OrderTestSupport.next(generate, OrderDetailActivity.class).getStringExtra("data"));
    }
}
