/*
 * Exercises paying a bill at a shop. The pay screen is opened with the extras that PayBillActivity
 * would pass, UnionPay is chosen, an amount is typed and the payable total is watched. One test
 * adds a coupon and returns from the UnionPay screen without success, then checks that the stored
 * bill and the waiting page both stay unpaid. One checks that a lone decimal point counts as no
 * amount. One covers a shop that must confirm the bill first: it confirms it on the test server,
 * pays, and checks that the bill shows as completed.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landatia.hbd.model.QrcodeShopResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.paybill.PayBillWaitDetailActivity;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 买单：输入消费金额、选银联、用代金券 -> 应付与服务器的买单记录一致 -> 支付未成功，账单仍待支付；
 * 须商家确认的店确认后付清，账单与买单记录显示已完成 */
@RunWith(RobolectricTestRunner.class)
public class PayBillTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000021");

    /** 照 PayBillActivity.onItemClick 打开买单页 */
    private Intent payBill(ShopResponse bean) {
        // Copies the shop's id, table id as a string, URL and name into a QrcodeShopResponse sent
        // as data, with the shop name, logo and address as separate extras.
        QrcodeShopResponse q = new QrcodeShopResponse();
        q.setShop_id(bean.getId());
        q.setTable_id(String.valueOf(bean.getTable_id()));
        q.setShop_url(bean.getShop_url());
        q.setShop_name(bean.getName());
        return new Intent(s.app, PaybillPayActivity.class).putExtra("data", q).putExtra("id", bean.getId())
                .putExtra("shopName", bean.getName()).putExtra("shopLogo", bean.getLogo())
                .putExtra("shopAddress", bean.getAddress());
    }

    /** 打开商家 shopId 的买单页，等金额可输入、4 种支付方式出来后选银联 */
    private PaybillPayActivity openByUnionPay(int shopId) throws Exception {
        PaybillPayActivity a = open(PaybillPayActivity.class, payBill(s.shop(shopId)));
        EditText amount = (EditText) a.findViewById(R.id.et_paybill_consume_amount);
        ListView ways = (ListView) a.findViewById(R.id.lv_paybill_payways);
        // Waits until the amount field is enabled and four ways are listed before choosing one.
        waitFor(() -> amount.isEnabled() && ways.getAdapter().getCount() == 4);
        // Position 2 is the third way; the unpaid test's comment lists 银联 third, and the stored
        // bill later has pay_method 2.
        ways.performItemClick(null, 2, 2);
        return a;
    }

    @Test
    public void unpaidBillStaysUnpaid() throws Exception {
        // 老街面馆：满50减5 只限支付宝、微信、百度钱包；支付方式 微信、支付宝、银联、百度钱包。持有老街面馆满80减20的券
        s.call("/v_4_app/coupon/addcoupon", "coupon_number", "LAOJIE20");
        PaybillPayActivity a = openByUnionPay(1);
        EditText amount = (EditText) a.findViewById(R.id.et_paybill_consume_amount);
        amount.setText("95");
        TextView toPayNow = (TextView) a.findViewById(R.id.tv_pay_amount);
        // Before a coupon is chosen, the total shows the plain amount with a ￥ prefix.
        waitFor(() -> "￥95.00".contentEquals(toPayNow.getText()));
        a.findViewById(R.id.rel_coupon).performClick();
        Intent toCoupon = next(a, OrderCouponActivity.class);
        Activity coupons = open(OrderCouponActivity.class, toCoupon);
        ListView couponList = (ListView) coupons.findViewById(R.id.listView);
        waitFor(() -> count(couponList) == 1);
        // The click passes the header-adjusted position with id 0.
        couponList.performItemClick(null, couponList.getHeaderViewsCount(), 0);
        returnResult(a, toCoupon, coupons);
        // 95 minus the 20 coupon gives 75, with no 满50减5 taken off, and the text switches to a 元
        // suffix.
        waitFor(() -> "75.00元".contentEquals(toPayNow.getText())); // 银联不享满减
        amount.setText("100"); // 改了金额，仍按所选的券算
        // 100 − 20 = 80.
        waitFor(() -> "80.00元".contentEquals(toPayNow.getText()));
        amount.setText("95");
        waitFor(() -> "75.00元".contentEquals(toPayNow.getText()));
        a.findViewById(R.id.btn_paybill_pay).performClick();

        // Returning from the UnionPay screen without success must still lead on to the waiting
        // page.
        Intent toPay = nextAfterReply(a, PayActivity.class);
        returnResult(a, toPay, open(PayActivity.class, toPay));
        Intent toWait = next(a, PayBillWaitDetailActivity.class);

        String orderId = toWait.getStringExtra("data");
        JsonObject bill = s.call("/v_4_app/order/getCheckOrderInfo", "order_id", orderId).getAsJsonObject();
        // The stored bill keeps the discounted 75.00, pay method 2 and pay state 0, unpaid.
        assertEquals("75.00", bill.get("price").getAsString());
        assertEquals(2, bill.get("pay_method").getAsInt());
        assertEquals(0, bill.get("pay_state").getAsInt());

        PayBillWaitDetailActivity wait = open(PayBillWaitDetailActivity.class, toWait);
        View bottom = wait.findViewById(R.id.bottom_ll);
        waitFor(() -> bottom.getVisibility() == View.VISIBLE);
        // The pay button stays available on the waiting page for a later attempt.
        assertEquals(View.VISIBLE, wait.findViewById(R.id.btn_paybill_pay).getVisibility());
        assertEquals(View.GONE, wait.findViewById(R.id.shop_add_comment_btn).getVisibility()); // 未付的账单不能评价
        // Opening the waiting page leaves the stored pay state at 0.
        assertEquals(0, s.call("/v_4_app/order/getCheckOrderInfo", "order_id", orderId).getAsJsonObject()
                .get("pay_state").getAsInt());
    }

    @Test
    public void aLonePointIsNoAmount() throws Exception {
        PaybillPayActivity a = openByUnionPay(1);
        EditText amount = (EditText) a.findViewById(R.id.et_paybill_consume_amount);
        // A lone point gives a total of ￥0.00, and pressing pay is refused with the enter-amount
        // toast.
        amount.setText(".");
        assertEquals("\uffe50.00", ((TextView) a.findViewById(R.id.tv_pay_amount)).getText().toString());
        a.findViewById(R.id.btn_paybill_pay).performClick();
        assertEquals(a.getString(R.string.please_enter_pay_amount), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmOrderBillIsPaidOnceTheShopConfirms() throws Exception {
        // 海港酒楼：买单须商家确认（confirm_order 1），提交后等确认，确认后以银联付清
        PaybillPayActivity a = openByUnionPay(3);
        EditText amount = (EditText) a.findViewById(R.id.et_paybill_consume_amount);
        amount.setText("120");
        a.findViewById(R.id.btn_paybill_pay).performClick();
        // Because this shop needs confirmation, submit goes to the waiting page instead of
        // UnionPay.
        Intent toWait = nextAfterReply(a, PayBillWaitDetailActivity.class);
        String orderId = toWait.getStringExtra("data");

        // Confirms the bill on the test server before the waiting page opens.
        s.server.confirmOrder(orderId);
        PayBillWaitDetailActivity wait = open(PayBillWaitDetailActivity.class, toWait);
        View pay = wait.findViewById(R.id.btn_paybill_pay);
        // Pay is enabled only once the page has loaded the confirmed bill.
        waitFor(() -> wait.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE && pay.isEnabled());
        pay.performClick();
        Intent toPay = nextAfterReply(wait, PayActivity.class);
        s.payByUnionPay(wait, toPay, orderId);
        // Waits until the server reports the bill paid before reopening the page.
        s.waitPaid(orderId);

        // 账单与买单记录都显示已付清
        PayBillWaitDetailActivity paid = open(PayBillWaitDetailActivity.class, toWait);
        TextView amountLabel = (TextView) paid.findViewById(R.id.order_detail_amount_payable111_tx);
        waitFor(() -> "实付金额：".contentEquals(amountLabel.getText()));
        assertEquals(View.GONE, paid.findViewById(R.id.bottom_ll).getVisibility());
        ListView records = (ListView) open(PayBillRecordsActivity.class).findViewById(R.id.listView);
        waitFor(() -> count(records) == 1);
        assertEquals("订单已完成", ((TextView) records.getAdapter().getView(records.getHeaderViewsCount(), null, records)
                .findViewById(R.id.tv_trade_status)).getText().toString());
    }
}
