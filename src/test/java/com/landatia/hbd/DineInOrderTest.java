/*
 * These Robolectric tests drive the dine-in ordering screens against the test server. Each test
 * picks dishes through TestSupport.pickDishes, steps through the order, table and payment screens,
 * and then checks the order the server now holds. Screens are chained by reading each activity's
 * queued start intent and opening the expected class with it. A few steps act on the server
 * directly: confirming, marking paid and refunding. The private helpers at the end submit with
 * UnionPay, pick a table and read labels or dish rows from the screens.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.schedule;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.base.activity.PayCashierActivity;
import com.landatia.hbd.modul.toshop.activity.FirstCallPayActivity;
import com.landatia.hbd.modul.toshop.activity.FirstHhgPayActivity;
import com.landatia.hbd.modul.toshop.activity.FirstPayActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopGenerateOrderActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** 到店点餐：菜单加菜 -> 立即下单（选桌） -> 服务器上有这张单 -> 订单详情里再加菜；需商家确认的店确认后在收银台付款；
 * 惠惠购的店先付款，退款后可看退款详情 */
@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000001");

    /**
     * pickDishes adds 1 of the first dish and 2 of the third, so this order is 水煮鱼 ×1 and 米饭 ×2.
     */
    @Test
    public void dishesOrderedAtTableReachServer() throws Exception {
        // 川味小厨：先下单后付款（pay_order 1），菜单 水煮鱼 58、宫保鸡丁 32、米饭 2
        Activity generate = s.pickDishes(ToShopDetailActivity.class, 2, 3, ToShopGenerateOrderActivity.class);
        // next() consumes the guide's start intent from the queue. Without this, the later
        // nextAfterReply would find the guide instead of the detail screen.
        next(generate, GuideHelpActivity.class); // 菜单首次打开时的点菜引导
        ListView dishes = (ListView) generate.findViewById(R.id.listView);
        // The menu had 3 dishes, but only the 2 that were picked appear here.
        waitFor(() -> dishes.getCount() == 2);
        assertEquals("[水煮鱼 x1, 米饭 x2]", rows(dishes, R.id.tvName, R.id.btnBuyNumber).toString());
        // The hall has 2 tables and position 1 is the second one, which the server later reports
        // as "大厅 2号桌".
        chooseTable(generate, R.id.toshop_then_table_rl, 2, 1);
        ((CommodityResponse) dishes.getItemAtPosition(0)).setPrice(50); // 水煮鱼已涨到 58
        generate.findViewById(R.id.btnSave).performClick();
        // The dialog only exists after the submit request has been answered, so this waits for it
        // rather than reading it straight away.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // 菜价有变，确定后按新价下单
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The detail intent's "data" extra is the new order id, used here to fetch the order from
        // the server.
        Intent detail = nextAfterReply(generate, ToShopFirstAfterDetailActivity.class);
        JsonObject order = s.order(detail.getStringExtra("data"));
        JsonArray items = order.getAsJsonArray("list");
        assertEquals(2, items.size());
        assertEquals("水煮鱼", items.get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals(1, items.get(0).getAsJsonObject().get("item_number").getAsInt());
        assertEquals("米饭", items.get(1).getAsJsonObject().get("product_name").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("item_number").getAsInt());
        // The server charges the menu price, not the lowered one: 58 × 1 + 2 × 2 = 62.
        assertEquals(62.0, order.getAsJsonObject("order").get("amount_payable").getAsDouble(), 0.001);
        assertEquals("大厅 2号桌", order.getAsJsonObject("order").get("table_name").getAsString());

        // 订单详情：共 1 + 2 份；“加菜”打开该店菜单，接着这张单点
        Activity shown = open(ToShopFirstAfterDetailActivity.class, detail);
        TextView portions = (TextView) shown.findViewById(R.id.totalNumber_tv);
        // "共3份" is 1 + 2 portions. Waiting for it means the detail reply has been bound before the
        // rows are read.
        waitFor(() -> "共3份".contentEquals(portions.getText()));
        assertEquals("[水煮鱼 共1份, 米饭 共2份]", dishRows(shown).toString());
        assertEquals(View.GONE, shown.findViewById(R.id.btnSave).getVisibility()); // 付款从“选择支付方式”一栏开始
        // schedule() clicks the progress button and reads the step names from the dialog. A new
        // order has a single step.
        assertEquals("[订单已提交]", schedule(shown).toString());
        shown.findViewById(R.id.btnContinueBrowse).performClick();
        // "Continue browsing" reopens the menu with a ShopResponse carrying this order's id.
        // Dishes added there therefore go on the same order.
        ShopResponse menu = (ShopResponse) nextAfterReply(shown, ToShopDetailActivity.class).getSerializableExtra("data");
        assertEquals(detail.getStringExtra("data"), menu.getOrder_id());
    }

    /**
     * pickDishes adds dishes 1 and 3 of this shop's 4-dish menu.
     */
    @Test
    public void cashOrderAtPayFirstShopGoesOnToItsDetail() throws Exception {
        // 老街面馆：先付款（pay_order 2）；选现金支付下单后到订单详情
        Activity pay = s.pickDishes(ToShopDetailActivity.class, 1, 4, FirstPayActivity.class);
        next(pay, GuideHelpActivity.class); // 菜单首次打开时的点菜引导
        // This screen's table row has its own id. The shop has 3 tables and position 0 is the
        // first.
        chooseTable(pay, R.id.toshop_first_table_rl, 3, 0);
        ListView ways = (ListView) pay.findViewById(R.id.lv_paybill_payways);
        // The pay-ways list fills in asynchronously, so the test waits for all 5 ways before
        // clicking by position.
        waitFor(() -> ways.getAdapter().getCount() == 5);
        ways.performItemClick(null, 4, 4); // 现金支付
        pay.findViewById(R.id.btnSave).performClick();

        Intent detail = nextAfterReply(pay, ToShopFirstAfterDetailActivity.class);
        // pay_method 4 on the server matches the cash row at position 4.
        assertEquals(4, s.order(detail.getStringExtra("data")).getAsJsonObject("order").get("pay_method").getAsInt());
    }

    /**
     * Order id flows from the submit reply's detail intent. The server's state is then changed
     * before the detail screen is opened, so its first load already sees the confirmation.
     */
    @Test
    public void confirmOrderShopIsPaidAtTheCashierOnceConfirmed() throws Exception {
        // 海港酒楼：叫号（pay_order 3），商家确认后才付款；菜单 虾饺 26、清蒸石斑鱼 168、叉烧包 18
        Activity call = s.pickDishes(ToShopDetailActivity.class, 3, 3, FirstCallPayActivity.class);
        next(call, GuideHelpActivity.class); // 菜单首次打开时的点菜引导
        // Submitting from the call-number screen leads straight to the order detail. There is no
        // payment step yet, because the merchant must confirm first.
        submitByUnionPay(call);
        Intent detail = nextAfterReply(call, ToShopFirstAfterDetailActivity.class);
        String orderId = detail.getStringExtra("data");

        // 商家确认后：选择支付方式 -> 收银台付银联 -> 订单已付款
        s.server.confirmOrder(orderId);
        Activity shown = open(ToShopFirstAfterDetailActivity.class, detail);
        TextView callNumber = (TextView) shown.findViewById(R.id.fristcall_call_tx);
        // The call number is the last thing filled in from the detail reply, so the test waits for
        // it before reading the pay labels.
        waitFor(() -> callNumber.getText().length() > 0);
        assertEquals("在线支付 现金支付", payKinds(shown));
        shown.findViewById(R.id.payment_choose_ll).performClick();
        Activity cashier = open(PayCashierActivity.class, nextAfterReply(shown, PayCashierActivity.class));
        ListView cashierWays = (ListView) cashier.findViewById(R.id.lv_paybill_payways);
        // The cashier lists 4 ways, one fewer than the order screens' 5, so UnionPay sits at
        // position 2 here too.
        waitFor(() -> cashierWays.getAdapter().getCount() == 4);
        cashierWays.performItemClick(null, 2, 2); // 银联
        cashier.findViewById(R.id.base_pay_pay_btn).performClick();
        Intent toPay = nextAfterReply(cashier, PayActivity.class);
        // Marks the order paid on the server and hands the PayActivity result back to the cashier.
        // The cashier then queries the payment result, which waitPaid polls for.
        s.payByUnionPay(cashier, toPay, orderId);
        s.waitPaid(orderId);
        // After payment the order's state is 3.
        assertEquals(3, s.order(orderId).getAsJsonObject("order").get("state").getAsInt());
        TextView payState = (TextView) shown.findViewById(R.id.payState_tv);
        // The detail screen opened earlier refreshes its pay state without being reopened. The
        // test waits for that.
        waitFor(() -> "已付款".contentEquals(payState.getText()));

        // 同店另一张单有自己的取餐号码
        String other = s.call("/v_4_app/catering/add_temporary_order", "shop_id", "3", "pay_method", "2",
                "order_content", "[{food_id:3001,food_price:26,food_num:1}]").getAsJsonObject().get("order_id").getAsString();
        // Copying the detail intent keeps its component and extras. Replacing "data" points the
        // same screen at the other order.
        Activity otherShown = open(ToShopFirstAfterDetailActivity.class, new Intent(detail).putExtra("data", other));
        TextView otherNumber = (TextView) otherShown.findViewById(R.id.fristcall_call_tx);
        waitFor(() -> otherNumber.getText().length() > 0);
        assertNotEquals(callNumber.getText().toString(), otherNumber.getText().toString());
    }

    /**
     * The order id is unknown until payment, because the flow goes to PayActivity before any
     * detail screen. It is read from the server's order list instead.
     */
    @Test
    public void hhgShopOrderIsPaidFirstAndShowsItsRefund() throws Exception {
        // 惠选茶餐厅：惠惠购（is_hhg 1），选好菜即付款；菜单 干炒牛河 26、丝袜奶茶 16、菠萝油 18
        Activity pay = s.pickDishes(ToShopDetailActivity.class, 14, 3, FirstHhgPayActivity.class);
        // Dishes 1 and 3 are picked: 干炒牛河 ×1 and 菠萝油 ×2.
        next(pay, GuideHelpActivity.class); // 菜单首次打开时的点菜引导
        submitByUnionPay(pay);
        Intent toPay = nextAfterReply(pay, PayActivity.class);
        // The newest order in this user's list is the one just submitted. The user is fresh for
        // each test, so no other orders compete.
        String orderId = s.lastOrderId();
        s.payByUnionPay(pay, toPay, orderId);
        // No waiting here: the detail start must already be queued once payByUnionPay has
        // delivered the pay result.
        Intent detail = next(pay, ToShopFirstAfterDetailActivity.class);
        JsonObject order = s.order(orderId).getAsJsonObject("order");
        assertEquals("1", order.get("is_hhg_order").getAsString());
        // 26 × 1 + 18 × 2 = 62.
        assertEquals(62.0, order.get("amount_payable").getAsDouble(), 0.001);

        // 付款后，到店点餐订单里这一单为已支付
        s.waitPaid(orderId);
        // Opens the order list filtered to dine-in orders (shop_type 3).
        OrdersActivity orders = open(OrdersActivity.class, new Intent(s.app, OrdersActivity.class).putExtra("shop_type", 3));
        ListView rows = (ListView) orders.findViewById(R.id.listView);
        // count() excludes header and footer rows, so exactly one real order row is expected.
        waitFor(() -> count(rows) == 1);
        // The first real row sits after the header views, so its adapter position is
        // getHeaderViewsCount().
        assertEquals("已支付", ((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(R.id.tv_trade_status)).getText().toString());

        // 商家退款（受理成功）后，订单详情有退款一栏，点开是退款详情
        s.server.refund(detail.getStringExtra("data"), 2);
        Activity shown = open(ToShopFirstAfterDetailActivity.class, detail);
        View refundRow = shown.findViewById(R.id.hhg_refund_state_rl);
        waitFor(() -> refundRow.getVisibility() == View.VISIBLE);
        assertEquals("退款成功", ((TextView) shown.findViewById(R.id.hhg_refund_state_tx)).getText().toString());
        refundRow.performClick();
        // openNext asserts that the refund row's click started RefundDetailsActivity, then opens
        // it with that intent.
        Activity refund = openNext(shown, RefundDetailsActivity.class);
        assertEquals("退款已受理成功", ((TextView) refund.findViewById(R.id.refund_state_tx)).getText().toString());
    }

    /** 下单页：等 5 种支付方式出来，两种付款方式有文字，选银联后提交 */
    private static void submitByUnionPay(Activity a) throws InterruptedException {
        // Shared by the call-number and hhg screens, both of which list 5 ways.
        ListView ways = (ListView) a.findViewById(R.id.lv_paybill_payways);
        waitFor(() -> ways.getAdapter().getCount() == 5);
        assertEquals("在线支付 现金支付", payKinds(a));
        // Position 2 is UnionPay in the 5-way list.
        ways.performItemClick(null, 2, 2); // 银联
        a.findViewById(R.id.btnSave).performClick();
    }

    /** 点下单页的选桌一栏（rowId），在选桌页等 tables 张桌出来后选第 position 张，带回下单页 */
    private static void chooseTable(Activity a, int rowId, int tables, int position) throws InterruptedException {
        // rowId differs between the pay-later and pay-first screens, so the caller passes it.
        a.findViewById(rowId).performClick();
        Intent toTable = next(a, SelectTableActivity.class);
        Activity table = open(SelectTableActivity.class, toTable);
        GridView grid = (GridView) table.findViewById(R.id.select_table_gv);
        // The adapter can still be null before the tables reply arrives, hence the null check
        // before counting.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tables);
        grid.performItemClick(null, position, position);
        // Delivers the table screen's result to the order screen's onActivityResult, as if the
        // table screen had finished.
        returnResult(a, toTable, table);
    }

    /** 在线支付、现金支付两行的文字 */
    private static String payKinds(Activity a) {
        // Returns for example "在线支付 现金支付" when both labels are set.
        return ((TextView) a.findViewById(R.id.tv_online_pay_name)).getText() + " " + ((TextView) a.findViewById(R.id.tv_cash_pay_name)).getText();
    }

    /** 订单详情里显示为菜品的行：名称 份数 */
    private static List<String> dishRows(Activity detail) {
        // The adapter is read directly rather than through on-screen children, so every row is
        // built even if it would not be visible.
        ListView list = (ListView) detail.findViewById(R.id.listView);
        List<String> dishes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Some rows keep content_ll hidden and are skipped. Only rows showing it are counted
            // as dishes.
            if (row.findViewById(R.id.content_ll).getVisibility() == View.VISIBLE) {
                dishes.add(((TextView) row.findViewById(R.id.orderDetailName_tv)).getText() + " "
                        + ((TextView) row.findViewById(R.id.number_tv)).getText());
            }
        }
        return dishes;
    }
}
