/*
 * These Robolectric tests cover the takeout flow: order submission with the default address,
 * WeChat payment and the payment-way reset after clearing, plus how the shop profile's takeout
 * entry carries its offer to the menu. Each test runs as user 13800000002. setUp gives that user a
 * default delivery address through the API, which the order screen then shows. Screens are reached
 * through TestSupport, mainly pickDishes and nextAfterReply, and results are checked against the
 * server's copy of the order.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.profile;
import static com.landatia.hbd.TestSupport.schedule;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landatia.hbd.modul.takeout.activity.TakeOutGenerateActivity;
import com.landatia.hbd.modul.takeout.activity.TakeoutDetailActivity;
import com.landatia.hbd.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 外卖：菜单加菜 -> 提交订单（默认地址、现金支付） -> 服务器上有这张单，订单详情的应付与之相同；微信支付 -> 已付款；
 * 商家简介的“外卖”把满减活动带给菜单，活动行打开活动详情 */
@RunWith(RobolectricTestRunner.class)
public class TakeoutOrderTest {

    /**
     * The rule runs before setUp, so the token that setUp's API call needs is already in place.
     */
    @Rule
    public final TestSupport s = new TestSupport().as("13800000002");

    @Before
    public void setUp() throws Exception {
        // is_default 1 makes this the address the order screen fills in by itself.
        s.call("/v_4_app/address/add", "delivery_name", "张三", "phone", "13800000002", "address", "福州路 1 号", "is_default", "1");
    }

    @Test
    public void takeoutOrderWithAddressReachesServer() throws Exception {
        // 老街面馆：起送 15、配送费 3；红烧牛肉面 28（餐盒 1）、卤蛋 3
        Activity generate = s.pickDishes(RestaurantDetailActivity.class, 1, 4, TakeOutGenerateActivity.class);
        ListView pays = (ListView) generate.findViewById(R.id.lv_paybill_payways);
        waitFor(() -> pays.getAdapter().getCount() == 5);
        assertEquals("在线支付", ((TextView) generate.findViewById(R.id.tv_online_pay_name)).getText().toString());
        assertEquals("现金支付", ((TextView) generate.findViewById(R.id.tv_cash_pay_name)).getText().toString());
        // Position 4 is cash, and the server later records pay_method 4.
        pays.performItemClick(null, 4, 4); // 现金支付
        TextView address = (TextView) generate.findViewById(R.id.takeout_generate_address_tx);
        // The address arrives from its own request, so the test waits for it. Submitting without
        // it would not carry the address.
        waitFor(() -> "福州路 1 号".equals(address.getText().toString()));
        generate.findViewById(R.id.btnSave).performClick();

        // The takeout detail intent carries the new order id in "data".
        Intent toDetail = nextAfterReply(generate, TakeoutDetailActivity.class);
        JsonObject order = s.order(toDetail.getStringExtra("data"));
        JsonArray items = order.getAsJsonArray("list");
        assertEquals(2, items.size());
        assertEquals("红烧牛肉面", items.get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals("卤蛋", items.get(1).getAsJsonObject().get("product_name").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("item_number").getAsInt());
        JsonObject o = order.getAsJsonObject("order");
        // 34 = 28 × 1 + 3 × 2.
        assertEquals(38.0, o.get("amount_payable").getAsDouble(), 0.001); // 34 + 餐盒 1 + 配送 3
        assertEquals("福州路 1 号", o.get("address").getAsString());
        assertEquals(4, o.get("pay_method").getAsInt());

        // 订单详情：按所选支付方式向服务器问过价后，应付仍是这张单的应付
        Activity detail = open(TakeoutDetailActivity.class, toDetail);
        TextView activity = (TextView) detail.findViewById(R.id.first_after_activity_hui_tx);
        // The offer text only appears once the price query reply has been bound. Waiting for it
        // means should_pay_tv is final when it is read.
        waitFor(() -> "-￥0".contentEquals(activity.getText()));
        assertEquals("￥38.00", ((TextView) detail.findViewById(R.id.should_pay_tv)).getText().toString());
        assertEquals("[订单已提交]", schedule(detail).toString());
    }

    @Test
    public void takeoutPaidByWeixinShowsPaid() throws Exception {
        Activity generate = s.pickDishes(RestaurantDetailActivity.class, 1, 4, TakeOutGenerateActivity.class);
        ListView pays = (ListView) generate.findViewById(R.id.lv_paybill_payways);
        waitFor(() -> pays.getAdapter().getCount() == 5);
        // Position 0 is WeChat in the 5-way list.
        pays.performItemClick(null, 0, 0); // 微信支付
        TextView address = (TextView) generate.findViewById(R.id.takeout_generate_address_tx);
        waitFor(() -> "福州路 1 号".equals(address.getText().toString()));
        // 默认未装微信：订单已生成，提示装微信
        generate.findViewById(R.id.btnSave).performClick();
        String notInstalled = s.app.getString(R.string.install_weixin_can_pay);
        waitFor(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
        String orderId = s.lastOrderId();

        // 微信付款成功：微信带着结果打开回调界面（下单按钮 2.5 秒内不再响应点击）
        WXAPIFactory.setNextResultPaid(true);
        // The server must already mark the order paid, so the app's result query finds it paid.
        s.server.markPaid(orderId);
        // Waiting 2.6 s outlasts the button's 2.5 s click block. Otherwise this second click would
        // be ignored.
        Thread.sleep(2600);
        generate.findViewById(R.id.btnSave).performClick();
        // Opening the callback screen delivers the WeChat result. Only after that does the order
        // screen start the detail.
        open(WXPayEntryActivity.class, nextAfterReply(generate, WXPayEntryActivity.class));
        Intent toDetail = nextAfterReply(generate, TakeoutDetailActivity.class);
        // The second submit reuses the order created by the first click; it does not create a new
        // one.
        assertEquals(orderId, toDetail.getStringExtra("data"));
        // 下单页已向服务器查询支付结果（queryqn）
        s.waitPaid(orderId);
        TextView payState = open(TakeoutDetailActivity.class, toDetail).findViewById(R.id.payState_tv);
        waitFor(() -> "已付款".equals(payState.getText().toString()));
    }

    @Test
    public void cashRowAfterClearingTheOrderChoosesCash() throws Exception {
        Activity generate = s.pickDishes(RestaurantDetailActivity.class, 1, 4, TakeOutGenerateActivity.class);
        ListView pays = (ListView) generate.findViewById(R.id.lv_paybill_payways);
        waitFor(() -> pays.getAdapter().getCount() == 5);
        // Clearing shows a confirmation dialog. Only its positive button actually clears.
        generate.findViewById(R.id.tvRestaurantClear).performClick(); // 清空：支付方式也清掉
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the clear finish before the cash row is clicked. Without
        // it, the click could act on the state before clearing.
        shadowOf(Looper.getMainLooper()).idle();
        generate.findViewById(R.id.rl_cash_pay).performClick();
        ImageView cash = (ImageView) generate.findViewById(R.id.iv_cash_pay_isSelected);
        // Compares the drawable's resource id to show that the cash row's tick uses the selected
        // icon.
        assertEquals(R.drawable.choose_address_selected_ic_new, shadowOf(cash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shopProfileHandsItsActivityOnToTheMenu() throws Exception {
        // Places the device at this spot and geocodes it to the given street, so the food list
        // contains nearby shops.
        s.placeDevice(31.2325, 121.4778, "福州路", "上海市黄浦区福州路 100 号");
        // profile() goes from the home entry through the shop list to this shop's profile screen.
        ShopProfileActivity profile = profile(open(MainActivity.class), R.id.tv_main_test_food, "老街面馆");
        profile.findViewById(R.id.takeout_btn).performClick();
        // The takeout button must have started the menu screen. openNext asserts that and opens
        // it.
        Activity menu = openNext(profile, RestaurantDetailActivity.class);
        // The offer title comes from the profile, handed to the menu through its start intent
        // rather than fetched again.
        assertEquals("满50减5", ((TextView) menu.findViewById(R.id.activity_privilege_tx)).getText().toString());
        menu.findViewById(R.id.rl_shopprofile_activity_privilege).performClick();
        Activity offer = openNext(menu, FavourableActivityDetail.class);
        TextView time = (TextView) offer.findViewById(R.id.me_favourable_time_tv);
        // The period text arrives with the offer detail reply, so the test waits on it before
        // reading the other fields.
        waitFor(() -> "活动时间：2024-01-01至2030-12-31".equals(time.getText().toString()));
        assertEquals("满50减5", ((TextView) offer.findViewById(R.id.me_favourable_hui_tv)).getText().toString());
        assertEquals("参加活动支付方式：支付宝,微信支付,百度钱包",
                ((TextView) offer.findViewById(R.id.me_favourable_fu_tv)).getText().toString());
    }
}
