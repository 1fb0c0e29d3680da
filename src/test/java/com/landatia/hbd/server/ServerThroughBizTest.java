/*
 * Drives the app's Biz classes against TestSupport's in-process HbdServer and checks the outcome
 * in the server's state. `call` installs a fresh Reply as the listener, runs the request and waits
 * until either callback marks it done. The tests cover three cases. A wrong SMS code creates no
 * user and returns the server's message. The shop list comes back sorted by distance from the
 * position sent. Takeout order amounts are computed on the server, and a refusal arrives as the
 * `onFailure` message.
 */
package com.landatia.hbd.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.landatia.hbd.TestSupport;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.biz.BizBase;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.hbd.model.Commodity;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.http.OnHttpListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** 应用自己的 Biz 类经 HttpManager 从替身服务器取到的数据：验证码校验、按距离排序的商家、外卖订单金额 */
@RunWith(RobolectricTestRunner.class)
public class ServerThroughBizTest {

    /**
     * One mobile number is used for the SMS code, registration and the delivery address.
     */
    private static final String MOBILE = "13900139000";
    @Rule
    public final TestSupport support = new TestSupport();
    /**
     * Field initializers run in declaration order, so `support` is already built when `app` and
     * `server` read from it.
     */
    private final Context app = support.app;
    private final HbdServer server = support.server;

    /** 一次请求的回调结果 */
    private static final class Reply implements OnHttpListener {
        Object data;
        String error;
        boolean done;

        @Override
        public void onResponse(Object response, int requestCode) {
            data = response;
            // `done` is set after the value, so the wait only ends once `data` or `error` is in
            // place.
            done = true;
        }

        @Override
        public void onFailure(String message, int responseCode, int requestCode) {
            error = message;
            done = true;
        }
    }

    /** 发出请求，等主线程收到回调 */
    private Reply call(BizBase biz, Runnable request) throws InterruptedException {
        Reply reply = new Reply();
        // A new Reply per call, so an earlier request's outcome cannot satisfy this wait.
        biz.setHttpListener(reply);
        request.run();
        TestSupport.waitFor(() -> reply.done);
        return reply;
    }

    @Test
    public void wrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
        UserBiz user = new UserBiz(app);
        assertEquals(true, call(user, () -> user.sendAuthCode(MOBILE, 1)).data);
        String code = server.lastSmsCode(MOBILE);
        // Picks a code that always differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", call(user, () -> user.register(MOBILE, "", "abc123", wrong)).error);
        // The refused registration left no user on the server.
        assertEquals(0, server.users.size());
    }

    @Test
    public void shopListIsSortedByDistanceFromThePositionSent() throws Exception {
        ShopBiz shops = new ShopBiz(app);
        // 站在绿茵高尔夫练习场门口，再站到到家家政门口
        double[][] here = {{121.4957, 31.2134}, {121.4697, 31.2414}};
        // Expected nearest shop ids for the two positions, in the same order.
        int[] nearest = {10, 7};
        for (int k = 0; k < here.length; k++) {
            double lon = here[k][0], lat = here[k][1];
            ShopResponse[] list = (ShopResponse[]) call(shops,
                    () -> shops.getShopList(lon, lat, 0, null, 0, 0, 0, null)).data;
            // A full page comes back.
            assertEquals(server.pageSize, list.length);
            assertEquals(nearest[k], list[0].getId());
            for (int i = 1; i < list.length; i++) {
                // The message prints the whole list when two neighbours are out of order.
                assertTrue(Arrays.toString(list), list[i - 1].getDistance() <= list[i].getDistance());
            }
            ShopResponse far = list[list.length - 1];
            // The farthest shop's reported distance must equal `Shops.meters` from the sent
            // position, rounded.
            assertEquals(Math.round(Shops.meters(lon, lat, far.getLongitude(), far.getLatitude())), far.getDistance());
        }
    }

    @Test
    public void takeoutOrderTotalIsComputedByTheServer() throws Exception {
        UserBiz user = new UserBiz(app);
        call(user, () -> user.sendAuthCode(MOBILE, 1));
        // The code is read from the server only after `sendAuthCode`, so it matches the one just
        // issued.
        call(user, () -> user.register(MOBILE, "", "abc123", server.lastSmsCode(MOBILE)));
        AddressBiz addresses = new AddressBiz(app);
        AddressResponse address = (AddressResponse) call(addresses,
                () -> addresses.addAddressInfo("张三", MOBILE, "上海市黄浦区福州路 100 号", 1)).data;

        // 像外卖下单页那样：商家的菜单，选中的菜带上数量
        ShopBiz shop = new ShopBiz(app);
        List<CommodityResponse> menu = ((Commodity) call(shop, () -> shop.getShopFoodList(1, 0, null, null, null)).data)
                .getFood_list();
        // Index 1 is not used; the first and fourth items go into the order and the third is used
        // for the refused order below.
        CommodityResponse noodles = menu.get(0), egg = menu.get(2), drink = menu.get(3);
        assertEquals("红烧牛肉面", noodles.getFood_name());
        noodles.setBuyNumber(2);
        drink.setBuyNumber(1);
        GenerateOrderResponse placed = (GenerateOrderResponse) call(shop, () -> shop.addRestauranOrder(0, "", address.getId(),
                "1", 64.5f, Arrays.asList(noodles, drink), null, 5, 0, null, "")).data;
        JsonObject order = server.orders.byOrderId.get(placed.getOrder_id());
        // 菜 2x28 + 8 = 64，包装 2x1 + 0.5，配送 3，满50减5
        assertEquals(64.0, HbdServer.num(order, "item_amount"), 0.001);
        assertEquals(2.5, HbdServer.num(order, "package_amount"), 0.001);
        assertEquals(3.0, HbdServer.num(order, "carriage"), 0.001);
        // 64 for food + 2.5 packaging + 3 delivery − 5 discount = 64.5.
        assertEquals(64.5, HbdServer.num(order, "amount_payable"), 0.001);
        assertEquals("上海市黄浦区福州路 100 号", HbdServer.str(order, "address"));

        // 不到起送价 15 元的单子被拒，服务器的话到 onFailure
        egg.setBuyNumber(1);
        assertEquals("未达到起送价 15.00 元", call(shop, () -> shop.addRestauranOrder(0, "", address.getId(),
                "1", 6f, Arrays.asList(egg), null, 5, 0, null, "")).error);
        // Only the first order was stored; the refused one added nothing.
        assertEquals(1, server.orders.all.size());
    }
}
