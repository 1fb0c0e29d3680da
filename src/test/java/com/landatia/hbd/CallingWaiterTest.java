/*
 * Checks that a call for a waiter from a dine-in order reaches the server with the chosen service
 * items and the typed note. setUp creates the order on the server, opens the call screen with its
 * order and shop ids, and waits for the four service items. The tests pick items, submit text and
 * read the popup text and the server's record of calls for the order.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 呼叫服务员：到店点餐的订单，选服务项并写一句 -> 服务器收到这次呼叫 */
@RunWith(RobolectricTestRunner.class)
public class CallingWaiterTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000031");
    /**
     * All three fields are set in setUp before each test and used by the helpers below.
     */
    private String orderId;
    private Activity a;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // The order is created on the server directly, with a table, so the call screen has an
        // existing dine-in order to call for.
        orderId = s.call("/v_4_app/catering/addShopOrder", "shop_id", "2", "table_id", "201", "order_content",
                "[{\"food_id\":2002,\"food_price\":32,\"food_num\":1}]").getAsJsonObject().get("order_id").getAsString();
        // 同 ToShopFirstAfterDetailActivity 的“呼叫服务员”
        a = open(CallingWaiterActivity.class, new Intent(s.app, CallingWaiterActivity.class)
                .putExtra("order_id", orderId).putExtra("shop_id", 2));
        grid = (GridView) a.findViewById(R.id.calling_waiter_gv);
        // The service items load asynchronously; the tests click them by position, so wait for all
        // four.
        waitFor(() -> grid.getAdapter().getCount() == 4);
    }

    private void submit(String text) {
        type(a, R.id.calling_waiter_content_et, text);
        a.findViewById(R.id.calling_waiter_submit_btn).performClick();
    }

    /** 等弹出“已通知服务员”，返回其文字 */
    private String told() throws InterruptedException {
        // s.popup() gives the popup shown after a call is sent; its text repeats what was asked
        // for.
        return ((TextView) s.popup().findViewById(R.id.confirm_tv)).getText().toString();
    }

    @Test
    public void callReachesServer() throws Exception {
        grid.performItemClick(null, 0, 0); // 加水
        grid.performItemClick(null, 2, 2); // 催菜
        submit("要辣椒");

        // The message joins the chosen items in click order, then the note, with commas: positions
        // 0 and 2 plus the text.
        assertEquals("已通知服务员：您需要加水,催菜,要辣椒,请稍等！", told());
        assertEquals(1, s.server.calls(orderId).size());
        assertEquals("加水,催菜,要辣椒", s.server.calls(orderId).get(0).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void tooLongTextIsRefusedAndTheCorrectedCallIsSentAlone() throws Exception {
        grid.performItemClick(null, 0, 0); // 加水
        submit("请把空调温度调高一点");
        // A 10-character note is refused with a toast before anything is sent.
        assertEquals("输入的内容需小于8个字", ShadowToast.getTextOfLatestToast());
        submit("调高空调");

        assertEquals("已通知服务员：您需要加水,调高空调,请稍等！", told());
        // Exactly one call is recorded, so the refused submit never reached the server and the
        // corrected one went alone.
        assertEquals(1, s.server.calls(orderId).size());
        assertEquals("加水,调高空调", s.server.calls(orderId).get(0).getAsJsonObject().get("message").getAsString());
    }
}
