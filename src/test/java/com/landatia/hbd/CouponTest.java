package com.landatia.hbd;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.landatia.hbd.modul.user.activity.CouponActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 代金券：输入券号添加 -> 服务器记下 -> 列表里出现 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000031");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void addedCouponIsListed() throws Exception {
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        View empty = a.findViewById(R.id.notExist_rllayout);
        OrderTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        a.findViewById(R.id.add_right_rl).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.user_coupon_add_dialog_et)).setText("HBD10");
        add.findViewById(R.id.confirm_btn).performClick();

        ListView list = (ListView) a.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> empty.getVisibility() == View.GONE && list.getAdapter().getCount() > 0);
        JsonArray mine = s.call("/v_4_app/coupon/mycoupon").getAsJsonArray();
        assertEquals(1, mine.size());
        assertEquals("10", mine.get(0).getAsJsonObject().get("price").getAsString());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("10", ((TextView) row.findViewById(R.id.user_coupon_item_price_tx)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.user_coupon_item_full_price_tx)).getText().toString());
    }
}
