/*
 * Robolectric tests that drive the water-station and supermarket ordering screens end to end and
 * then check the order the server records. Before each test, setUp gives the user a default
 * address, and placeOrder waits for the order form to show it. placeOrder walks through the
 * screens in order: catalogue, then preview, then order form, then the price-change dialog, then
 * the order detail screen. It returns the server's order so each test can assert on the items, the
 * total, the address and the payment method.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.add;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 送水与超市外送：选商品 -> 预览 -> 提交订单（默认地址、选支付方式） -> 服务器上有这张单 */
@RunWith(RobolectricTestRunner.class)
public class WaterOrderTest {

    /**
     * Each test runs as the user with this phone number; the address registered in setUp and the
     * order fetched in placeOrder belong to that user.
     */
    @Rule
    public final TestSupport s = new TestSupport().as("13800000003");

    @Before
    public void setUp() throws Exception {
        // Setting is_default to 1 lets the order form fill in this address by itself; placeOrder
        // does not pick one.
        s.call("/v_4_app/address/add", "delivery_name", "李四", "phone", "13800000003", "address", "广西北路 5 号", "is_default", "1");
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
        // Two units at 25 plus delivery 2 gives 52, even though placeOrder changes the on-screen
        // price to 1.
        assertEquals(52.0, o.get("amount_payable").getAsDouble(), 0.001); // 50 + 配送 2
        assertEquals("广西北路 5 号", o.get("address").getAsString());
        // This is the value the first entry in placeOrder's payment list must arrive as.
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
        // Two units at 12.5 is 25, which passes the 20 minimum, plus delivery 5 gives 30.
        assertEquals(30.0, order.getAsJsonObject("order").get("amount_payable").getAsDouble(), 0.001); // 25 + 配送 5
    }

    @Test
    public void supermarketTypeChooserShowsOnlyThatType() throws Exception {
        // 便民超市的分类：饮料、乳品、零食
        Activity menu = open(ShopDetailActivity.class, s.withShop(ShopDetailActivity.class, 4));
        GridView grid = ((PullToRefreshGridView) menu.findViewById(R.id.gv_commodities)).getRefreshableView();
        // The catalogue loads asynchronously, so the test waits for all 3 commodities before
        // opening the type menu.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        menu.findViewById(R.id.menu_rllayout).performClick();
        ListView types = (ListView) s.popup().findViewById(R.id.shop_detail_choose_list);
        waitFor(() -> types.getCount() == 3);
        // Position 1 is the second type, dairy, and only 1 commodity should remain.
        types.performItemClick(null, 1, 1);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("乳品", ((TextView) menu.findViewById(R.id.tv_commodity_type)).getText().toString());
    }

    /** 详情页第 item 件商品加 2 份 -> 预览 -> 下单页（默认地址，选第一种支付）提交，价格有变时确定，返回服务器上的订单详情 */
    private JsonObject placeOrder(Class<? extends Activity> detailCls, Class<? extends Activity> previewCls,
            Class<? extends Activity> generateCls, int shopId, int count, int item) throws Exception {
        Activity menu = open(detailCls, s.withShop(detailCls, shopId));
        GridView grid = ((PullToRefreshGridView) menu.findViewById(R.id.gv_commodities)).getRefreshableView();
        // The expected count shows that the right shop's catalogue has finished loading before a
        // cell is used.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        // Adds two units, which is where the factor of 2 in the expected totals comes from.
        add(grid, item, 2);
        menu.findViewById(R.id.btn_save).performClick();

        Activity preview = openNext(menu, previewCls);
        preview.findViewById(R.id.btn_ensure).performClick();

        Activity generate = openNext(preview, generateCls);
        TextView address = (TextView) generate.findViewById(R.id.tv_receive_address);
        // The form is only filled in once the default address from setUp has loaded.
        waitFor(() -> "广西北路 5 号".equals(address.getText().toString()));
        generate.findViewById(R.id.payment_rl).performClick();
        ListView pays = (ListView) s.popup().findViewById(R.id.listView);
        pays.performItemClick(null, 0, 0); // 微信支付
        ListView goods = (ListView) generate.findViewById(R.id.listView);
        ((CommodityResponse) goods.getItemAtPosition(0)).setPrice(1); // 价格已变
        generate.findViewById(R.id.btn_submit).performClick();
        // The dialog appears asynchronously; confirming it is what lets the order go through.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // 确定后按新价下单
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The order detail screen receives the new order's identifier in the "data" extra, and
        // s.order uses it to fetch the server's copy.
        return s.order(nextAfterReply(generate, OrderDetailActivity.class).getStringExtra("data"));
    }
}
