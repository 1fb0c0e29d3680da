/*
 * Adds a coupon by its code through the add dialog and checks the server's record and the list
 * row. The test waits for the empty state first, so the add starts after the initial load, then
 * waits for the list to fill.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.landatia.hbd.modul.user.activity.CouponActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 代金券：输入券号添加 -> 服务器记下 -> 列表里出现 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000031");

    @Test
    public void addedCouponIsListed() throws Exception {
        CouponActivity a = open(CouponActivity.class);
        View empty = a.findViewById(R.id.notExist_rllayout);
        // The empty-state view is shown only after the first load returns nothing, which shows the
        // page has loaded.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        a.findViewById(R.id.add_right_rl).performClick();
        // The add button opens a dialog; the latest dialog is the code input.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.user_coupon_add_dialog_et)).setText("HBD10");
        add.findViewById(R.id.confirm_btn).performClick();

        ListView list = (ListView) a.findViewById(R.id.listView);
        // Both must hold: the empty view hides and the list has a row once the reload after adding
        // returns.
        waitFor(() -> empty.getVisibility() == View.GONE && list.getAdapter().getCount() > 0);
        JsonArray mine = s.call("/v_4_app/coupon/mycoupon").getAsJsonArray();
        assertEquals(1, mine.size());
        // The server, not the screen, decides the coupon's value for this code.
        assertEquals("10", mine.get(0).getAsJsonObject().get("price").getAsString());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("10", ((TextView) row.findViewById(R.id.user_coupon_item_price_tx)).getText().toString());
        // The second value shown is the coupon's other amount, also coming from the server.
        assertEquals("50", ((TextView) row.findViewById(R.id.user_coupon_item_full_price_tx)).getText().toString());
    }
}
