package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.toshop.activity.FirstHhgPayActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopGenerateOrderActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 到店点餐：菜单加菜 -> 立即下单（选桌） -> 服务器上有这张单 -> 订单详情里再加菜；惠惠购的店先付款，退款后可看退款详情 */
@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000001");

    @Test
    public void dishesOrderedAtTableReachServer() throws Exception {
        // 川味小厨：先下单后付款（pay_order 1），菜单 水煮鱼 58、宫保鸡丁 32、米饭 2
        Activity generate = s.pickDishes(ToShopDetailActivity.class, 2, 3, ToShopGenerateOrderActivity.class);
        next(generate, GuideHelpActivity.class); // 菜单首次打开时的点菜引导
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

        // 订单详情：共 1 + 2 份；“加菜”打开该店菜单，接着这张单点
        Activity shown = open(ToShopFirstAfterDetailActivity.class, detail);
        TextView portions = (TextView) shown.findViewById(R.id.totalNumber_tv);
        waitFor(() -> "共3份".contentEquals(portions.getText()));
        assertEquals(View.GONE, shown.findViewById(R.id.btnSave).getVisibility()); // 付款从“选择支付方式”一栏开始
        shown.findViewById(R.id.btnContinueBrowse).performClick();
        ShopResponse menu = (ShopResponse) nextAfterReply(shown, ToShopDetailActivity.class).getSerializableExtra("data");
        assertEquals(detail.getStringExtra("data"), menu.getOrder_id());
    }

    @Test
    public void hhgShopOrderIsPaidFirstAndShowsItsRefund() throws Exception {
        // 海港酒楼：惠惠购（is_hhg 1），选好菜即付款；菜单 虾饺 26、清蒸石斑鱼 168、叉烧包 18
        Activity pay = s.pickDishes(ToShopDetailActivity.class, 3, 3, FirstHhgPayActivity.class);
        next(pay, GuideHelpActivity.class); // 菜单首次打开时的点菜引导
        ListView ways = (ListView) pay.findViewById(R.id.lv_paybill_payways);
        waitFor(() -> ways.getAdapter().getCount() == 5);
        assertEquals("在线支付 现金支付", ((TextView) pay.findViewById(R.id.tv_online_pay_name)).getText() + " " + ((TextView) pay.findViewById(R.id.tv_cash_pay_name)).getText());
        ways.performItemClick(null, 2, 2); // 银联
        pay.findViewById(R.id.btnSave).performClick();
        Intent toPay = nextAfterReply(pay, PayActivity.class);
        returnResult(pay, toPay, open(PayActivity.class, toPay));
        Intent detail = next(pay, ToShopFirstAfterDetailActivity.class);
        JsonObject order = s.order(detail.getStringExtra("data")).getAsJsonObject("order");
        assertEquals("1", order.get("is_hhg_order").getAsString());
        assertEquals(62.0, order.get("amount_payable").getAsDouble(), 0.001);

        // 商家退款（受理成功）后，订单详情有退款一栏，点开是退款详情
        s.server.refund(detail.getStringExtra("data"), 2);
        Activity shown = open(ToShopFirstAfterDetailActivity.class, detail);
        View refundRow = shown.findViewById(R.id.hhg_refund_state_rl);
        waitFor(() -> refundRow.getVisibility() == View.VISIBLE);
        assertEquals("退款成功", ((TextView) shown.findViewById(R.id.hhg_refund_state_tx)).getText().toString());
        refundRow.performClick();
        Activity refund = openNext(shown, RefundDetailsActivity.class);
        assertEquals("退款已受理成功", ((TextView) refund.findViewById(R.id.refund_state_tx)).getText().toString());
    }
}
