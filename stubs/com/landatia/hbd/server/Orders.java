// Part of the HBD stand-in server (HbdServer): orders and their totals, coupons, activity discounts, payments, pay-bill records.
package com.landatia.hbd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.landatia.hbd.server.HbdServer.arr;
import static com.landatia.hbd.server.HbdServer.integer;
import static com.landatia.hbd.server.HbdServer.money;
import static com.landatia.hbd.server.HbdServer.now;
import static com.landatia.hbd.server.HbdServer.num;
import static com.landatia.hbd.server.HbdServer.obj;
import static com.landatia.hbd.server.HbdServer.pub;
import static com.landatia.hbd.server.HbdServer.round2;
import static com.landatia.hbd.server.HbdServer.str;

final class Orders {

    // 订单分类（即订单列表的 shop_type）：1 外卖 2 超市外送 3 到店点餐 4 生活 5 娱乐 6 预订 7 买单
    static final int TAKEOUT = 1, MARKET = 2, TO_SHOP = 3, LIFE = 4, FUN = 5, DESTINE = 6, CHECK = 7;
    // 订单状态：1 已下单 3 商家已确认 4 已完成 5 已取消
    static final int NEW = 1, CONFIRMED = 3, DONE = 4, CANCELLED = 5;
    // 退款状态（refund_status）1 处理中 2 已受理 3 失败，及其文字
    static final String[] REFUNDS = {"", "退款中", "退款成功", "退款失败"};

    final HbdServer s;
    final List<JsonObject> all = new ArrayList<>();
    final Map<String, JsonObject> byOrderId = new HashMap<>();
    final Set<String> paidMarks = new HashSet<>();
    int nextId = 1, nextContentId = 1, nextCouponId = 1;

    Orders(HbdServer s) {
        this.s = s;
        routes();
    }

    /** 当前用户的订单，否则拒绝 */
    JsonObject mine(HbdServer.Req r, String orderId) throws HbdServer.Refused {
        JsonObject u = s.me(r);
        JsonObject o = byOrderId.get(orderId);
        if (o == null || integer(o, "_user") != integer(u, "id") || o.has("_deleted")) {
            throw new HbdServer.Refused("订单不存在");
        }
        return o;
    }

    static int category(JsonObject shop) {
        switch (integer(shop, "shop_type")) {
            case 1:
                return TAKEOUT;
            case 2:
                return MARKET;
            case 7:
                return FUN;
            default:
                return LIFE;
        }
    }

    JsonObject newOrder(JsonObject u, JsonObject shop, int cat) {
        int id = nextId++;
        String orderId = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id);
        JsonObject o = obj("id", id, "order_id", orderId, "shop_id", integer(shop, "id"), "shop_name", str(shop, "name"),
                "shop_logo", str(shop, "logo"), "shop_type", integer(shop, "shop_type"), "state", NEW, "pay_state", 0,
                "pay_method", 0, "knownstate", 0, "is_comment", 0, "calling_state", 0, "storeNum", 0, "create_time", now(),
                "item_amount", 0, "amount_payable", 0, "carriage", 0, "package_amount", 0, "address", "", "phone", "",
                "user_name", "", "message", "", "invoice", "", "coupon_id", "", "coupon_price", "", "discount_price", "",
                "bar_code", orderId, "confirm_order", str(shop, "confirm_order"), "confirm_add_order", "0", "receive_all", "0",
                "is_hhg_order", "0", "is_room", "0", "is_room_time", "", "room_time", "", "refund_state", "", "refund_info", "",
                "refund_status", "", "verification_show_type", "0",
                "table_id", 0, "table_name", "", "book_people_number", "", "_user", integer(u, "id"), "_cat", cat);
        o.add("_meta", new JsonArray());
        o.add("_items", new JsonArray());
        meta(o, NEW);
        all.add(o);
        byOrderId.put(orderId, o);
        return o;
    }

    static void meta(JsonObject o, int state) {
        arr(o, "_meta").add(obj("state", state, "create_time", now()));
    }

    static void setState(JsonObject o, int state) {
        o.addProperty("state", state);
        meta(o, state);
    }

    /** 当前用户还没结束的订单，否则拒绝 */
    JsonObject ongoing(HbdServer.Req r) throws HbdServer.Refused {
        JsonObject o = mine(r, r.s("order_id"));
        if (integer(o, "state") >= DONE) {
            throw new HbdServer.Refused("订单已结束");
        }
        return o;
    }

    /** 用户未删除的订单，新的在前 */
    List<JsonObject> ofUser(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i);
            if (integer(o, "_user") == integer(u, "id") && !o.has("_deleted")) {
                l.add(o);
            }
        }
        return l;
    }

    /** 下单被拒：撤回刚建的订单 */
    HbdServer.Refused drop(JsonObject o, HbdServer.Refused e) {
        all.remove(o);
        byOrderId.remove(str(o, "order_id"));
        return e;
    }

    /** 新订单用券，券不可用时撤回订单 */
    void applyCouponOrDrop(JsonObject u, JsonObject o, String couponId) throws HbdServer.Refused {
        try {
            applyCoupon(u, o, couponId);
        } catch (HbdServer.Refused e) {
            throw drop(o, e);
        }
    }

    // ---------------------------------------------------------------- 下单与金额

    /** 解析 order_content（ShopBiz 拼的 [{food_id, food_price, food_num, food_message}]）；价格变了时填 result_list */
    JsonArray items(HbdServer.Req r, JsonObject shop, JsonObject resp, int index) throws HbdServer.Refused {
        JsonArray content;
        try {
            content = JsonParser.parseString(r.s("order_content")).getAsJsonArray();
        } catch (RuntimeException e) {
            content = new JsonArray();
        }
        JsonArray items = new JsonArray();
        JsonArray changed = new JsonArray();
        for (JsonElement e : content) {
            JsonObject c = e.getAsJsonObject();
            JsonObject food = s.shops.food(str(c, "food_id"));
            if (food == null || integer(food, "shop_id") != integer(shop, "id")) {
                throw new HbdServer.Refused("商品不存在: " + str(c, "food_id"));
            }
            int n = integer(c, "food_num");
            if (n <= 0) {
                continue;
            }
            if (Math.abs(num(c, "food_price") - num(food, "price")) > 0.001) {
                changed.add(obj("id", str(food, "id"), "food_id", str(food, "id"), "shop_id", str(shop, "id"),
                        "food_name", str(food, "food_name"), "price", num(food, "price")));
            }
            items.add(obj("id", String.valueOf(nextContentId++), "food_id", str(food, "id"), "food_name", str(food, "food_name"),
                    "price", num(food, "price"), "package_amount", num(food, "package_amount"), "item_number", n,
                    "message", str(c, "food_message"), "receive_state", "0", "remind_state", "0", "index", index,
                    "is_confirm", index == 0));
        }
        if (items.size() == 0) {
            throw new HbdServer.Refused("购物车是空的");
        }
        if (changed.size() > 0) {
            resp.addProperty("result", false);
            resp.addProperty("food_state", true);
            resp.addProperty("message", "商品价格有变动，请确认后重新下单");
            resp.add("result_list", changed);
            return null;
        }
        return items;
    }

    /** 满减活动优惠；活动列了支付方式时只用于这些方式（payMethod 0：未选） */
    static double activity(JsonObject shop, double price, int payMethod) {
        JsonObject a = shop.getAsJsonObject("_activity");
        return a != null && price >= num(a, "full") && (str(a, "pay_method").isEmpty() || payMethod == 0
                || Arrays.asList(str(a, "pay_method").split(",")).contains(String.valueOf(payMethod))) ? num(a, "minus") : 0;
    }

    /** 支付方式代码（如 "5,6,7"）换成 pay_types 里的名称，逗号分隔 */
    String payNames(String codes) {
        List<String> names = new ArrayList<>();
        for (String code : codes.split(",")) {
            for (JsonElement e : s.seed.getAsJsonArray("pay_types")) {
                if (code.equals(str(e.getAsJsonObject(), "type_id"))) {
                    names.add(str(e.getAsJsonObject(), "type_name"));
                }
            }
        }
        return String.join(",", names);
    }

    JsonObject coupon(JsonObject u, String couponId) {
        for (JsonElement e : arr(u, "_coupons")) {
            if (str(e.getAsJsonObject(), "coupon_id").equals(couponId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 可用于该商家该金额的券：未用（或正被本订单占用）、满额、限店 */
    boolean usable(JsonObject c, int shopId, double price, String orderId) {
        return c != null && (integer(c, "state") == 1 || orderId.equals(str(c, "_order")))
                && price >= num(c, "full_price") && (integer(c, "_shop_id") == 0 || integer(c, "_shop_id") == shopId);
    }

    /** 由明细算订单金额：商品 + 包装 + 配送 - 活动 - 券 */
    void total(JsonObject o) {
        double items = 0, pack = 0;
        int portions = 0;
        for (JsonElement e : arr(o, "_items")) {
            JsonObject it = e.getAsJsonObject();
            items += num(it, "price") * integer(it, "item_number");
            pack += num(it, "package_amount") * integer(it, "item_number");
            portions += integer(it, "item_number");
        }
        if (integer(o, "_cat") == CHECK) {
            items = num(o, "item_amount");
        }
        boolean delivery = integer(o, "_cat") == TAKEOUT || integer(o, "_cat") == MARKET || integer(o, "_cat") == LIFE;
        JsonObject shop = s.shops.byId.get(integer(o, "shop_id"));
        double carriage = delivery ? num(shop, "freight") : 0;
        double discount = activity(shop, items, integer(o, "pay_method"));
        double coupon = str(o, "coupon_price").isEmpty() ? 0 : Double.parseDouble(str(o, "coupon_price"));
        o.addProperty("item_amount", round2(items));
        o.addProperty("package_amount", round2(delivery ? pack : 0));
        o.addProperty("carriage", round2(carriage));
        o.addProperty("discount_price", discount > 0 ? money(discount) : "");
        o.addProperty("amount_payable", round2(Math.max(0, items + (delivery ? pack : 0) + carriage - discount - coupon)));
        o.addProperty("storeNum", portions);
    }

    /** 订单用券（换券时先退回旧券） */
    void applyCoupon(JsonObject u, JsonObject o, String couponId) throws HbdServer.Refused {
        JsonObject old = coupon(u, str(o, "coupon_id"));
        if (old != null) {
            old.addProperty("state", 1);
            old.remove("_order");
        }
        o.addProperty("coupon_id", "");
        o.addProperty("coupon_price", "");
        total(o);
        if (couponId.isEmpty() || "0".equals(couponId)) {
            return;
        }
        JsonObject c = coupon(u, couponId);
        if (!usable(c, integer(o, "shop_id"), num(o, "item_amount"), str(o, "order_id"))) {
            throw new HbdServer.Refused("优惠券不可用");
        }
        c.addProperty("state", 2);
        c.addProperty("_order", str(o, "order_id"));
        o.addProperty("coupon_id", couponId);
        o.addProperty("coupon_price", str(c, "price"));
        total(o);
    }

    /** 下单：外卖、超市、到店、暂存单 */
    Object place(HbdServer.Req r, int cat) throws HbdServer.Refused {
        JsonObject u = s.me(r);
        JsonObject shop = s.shops.shop(r);
        JsonObject resp = obj("result", true, "order_id", "", "tn", "", "message", "", "food_state", true);
        if (cat == TO_SHOP && r.has("order_id")) { // 加菜
            JsonObject o = mine(r, r.s("order_id"));
            if (integer(o, "state") >= DONE) {
                throw new HbdServer.Refused("订单已结束，不能加菜");
            }
            int index = 1;
            for (JsonElement e : arr(o, "_items")) {
                index = Math.max(index, integer(e.getAsJsonObject(), "index") + 1);
            }
            JsonArray items = items(r, shop, resp, index);
            if (items == null) {
                return resp;
            }
            arr(o, "_items").addAll(items);
            o.addProperty("confirm_add_order", "1");
            total(o);
            resp.addProperty("order_id", str(o, "order_id"));
            resp.addProperty("message", "加菜成功");
            return resp;
        }
        if (cat == 0) {
            cat = category(shop);
        }
        JsonArray items = items(r, shop, resp, 0);
        if (items == null) {
            return resp;
        }
        JsonObject address = null;
        if (cat != TO_SHOP) {
            address = s.bookings.address(u, r.s("address_id"));
            if (address == null) {
                throw new HbdServer.Refused("请选择收货地址");
            }
        }
        JsonObject table = null;
        if (r.has("table_id") && r.i("table_id", 0) != 0) {
            table = s.shops.table(r.i("table_id", 0));
            if (integer(table, "_shop_id") != integer(shop, "id")) {
                throw new HbdServer.Refused("桌号不存在");
            }
        }
        JsonObject o = newOrder(u, shop, cat);
        o.add("_items", items);
        total(o);
        if (cat != TO_SHOP && num(o, "item_amount") < num(shop, "start_price")) {
            throw drop(o, new HbdServer.Refused("未达到起送价 " + money(num(shop, "start_price")) + " 元"));
        }
        if (address != null) {
            o.addProperty("address", str(address, "address"));
            o.addProperty("phone", str(address, "phone"));
            o.addProperty("user_name", str(address, "delivery_name"));
        } else {
            o.addProperty("phone", str(u, "mobile"));
            o.addProperty("user_name", str(u, "name"));
        }
        if (table != null) {
            o.addProperty("table_id", integer(table, "id"));
            o.addProperty("table_name", str(table, "home") + " " + str(table, "name"));
        }
        o.addProperty("message", r.s("message"));
        o.addProperty("invoice", r.s("invoice"));
        o.addProperty("book_people_number", r.s("book_people_number"));
        o.addProperty("pay_method", r.i("pay_method", 0));
        o.addProperty("is_hhg_order", r.has("is_hhg_order") ? r.s("is_hhg_order") : "0");
        if (r.has("room_time")) {
            o.addProperty("is_room", "1");
            o.addProperty("room_time", r.s("room_time"));
            o.addProperty("is_room_time", r.s("room_time"));
        }
        applyCouponOrDrop(u, o, r.s("coupon_id"));
        resp.addProperty("order_id", str(o, "order_id"));
        resp.addProperty("message", "下单成功");
        if (integer(o, "pay_method") == 2) {
            resp.addProperty("tn", tn(o));
        }
        return resp;
    }

    // ---------------------------------------------------------------- 订单的各种视图

    JsonObject detail(JsonObject o) {
        JsonObject shop = s.shops.byId.get(integer(o, "shop_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(o, "_items")) {
            JsonObject it = e.getAsJsonObject();
            list.add(obj("product_name", str(it, "food_name"), "price", num(it, "price"), "item_number", integer(it, "item_number"),
                    "message", str(it, "message")));
        }
        JsonArray metas = new JsonArray();
        for (JsonElement e : arr(o, "_meta")) {
            metas.add(obj("state", str(e.getAsJsonObject(), "state"), "create_time", str(e.getAsJsonObject(), "create_time")));
        }
        JsonObject d = new JsonObject();
        d.add("shop", obj("name", str(shop, "name"), "phone", str(shop, "phone"), "logo", str(shop, "logo"),
                "shop_url", str(shop, "shop_url"), "confirm_order", str(o, "confirm_order")));
        d.add("list", list);
        d.add("order", pub(o));
        d.add("order_meta", metas);
        return d;
    }

    static JsonObject food(JsonObject it) {
        return obj("id", str(it, "id"), "food_name", str(it, "food_name"), "price", num(it, "price"),
                "item_number", integer(it, "item_number"), "message", str(it, "message"), "state", "1".equals(str(it, "receive_state")),
                "receive_state", str(it, "receive_state"), "remind_state", str(it, "remind_state"), "status", 2,
                "index", integer(it, "index"), "is_confirm", it.get("is_confirm").getAsBoolean());
    }

    JsonObject toShop(JsonObject o) {
        JsonObject shop = s.shops.byId.get(integer(o, "shop_id"));
        JsonObject d = pub(o);
        for (String k : new String[]{"name", "address", "logo", "shop_url"}) {
            d.addProperty(k, str(shop, k));
        }
        d.addProperty("mobile", str(shop, "phone"));
        d.addProperty("longitude", num(shop, "longitude"));
        d.addProperty("latitude", num(shop, "latitude"));
        d.addProperty("pos_state", shop.get("pos_state").getAsBoolean());
        // 订单类型（ToShopOrderResponse）：1 堂吃 2 预约 3 外卖
        d.addProperty("order_type", integer(o, "_cat") == DESTINE ? 2 : integer(o, "_cat") == TAKEOUT ? 3 : 1);
        d.addProperty("order_extension", "");
        JsonArray first = new JsonArray();
        Map<Integer, JsonObject> adds = new java.util.TreeMap<>();
        boolean confirmed = true;
        for (JsonElement e : arr(o, "_items")) {
            JsonObject it = e.getAsJsonObject();
            int index = integer(it, "index");
            if (index == 0) {
                first.add(food(it));
                continue;
            }
            boolean ok = it.get("is_confirm").getAsBoolean();
            confirmed &= ok;
            JsonObject add = adds.computeIfAbsent(index, k -> obj("message", "第" + k + "次加菜", "index", k,
                    "list", new JsonArray(), "is_confirm", ok, "receive_state", "0", "remind_state", "0"));
            add.getAsJsonArray("list").add(food(it));
        }
        d.add("order_content", first);
        d.add("add_order_content", HbdServer.GSON.toJsonTree(adds.values()));
        d.addProperty("order_content_num", integer(o, "storeNum"));
        d.addProperty("order_is_confirm", confirmed);
        d.addProperty("is_confirm", confirmed);
        d.addProperty("order_discount", str(o, "discount_price"));
        d.addProperty("payment_order", String.valueOf(integer(shop, "_pay_order")));
        d.addProperty("hhg_take_code", str(o, "order_id").substring(str(o, "order_id").length() - 4));
        d.addProperty("call_number", str(o, "id")); // 取餐号码
        return d;
    }

    JsonObject payBill(JsonObject o) {
        JsonObject shop = s.shops.byId.get(integer(o, "shop_id"));
        JsonObject a = shop.getAsJsonObject("_activity");
        return obj("shop_id", str(o, "shop_id"), "order_id", str(o, "order_id"), "price", money(num(o, "amount_payable")),
                "state", integer(o, "state"), "knownstate", integer(o, "knownstate"), "table_name", str(o, "table_name"),
                "shop_name", str(o, "shop_name"), "create_time", str(o, "create_time"), "pay_method", integer(o, "pay_method"),
                "item_amount", money(num(o, "item_amount")), "is_comment", integer(o, "is_comment"),
                "activity_info", a == null ? "" : str(a, "desc"), "coupon_price", str(o, "coupon_price"),
                "electro_list", new JsonArray(), "electron_list", new JsonArray(), "electro_info", "", "activity_type", a == null ? "0" : "1",
                "confirm_order", str(o, "confirm_order"), "bar_code", str(o, "bar_code"), "pay_state", integer(o, "pay_state"),
                "activity_price", str(o, "discount_price"), "verification_show_type", "0");
    }

    // ---------------------------------------------------------------- 支付

    JsonObject unpaid(HbdServer.Req r, int payMethod) throws HbdServer.Refused {
        JsonObject o = mine(r, r.s("order_id"));
        if (integer(o, "pay_state") == 1) {
            throw new HbdServer.Refused("订单已支付");
        }
        if (integer(o, "state") == CANCELLED) {
            throw new HbdServer.Refused("订单已取消");
        }
        o.addProperty("pay_method", payMethod);
        total(o);
        return o;
    }

    static String cents(JsonObject o) {
        return String.valueOf(Math.round(num(o, "amount_payable") * 100));
    }

    static String tn(JsonObject o) {
        return "20" + str(o, "order_id") + cents(o);
    }

    /**
     * appId and partnerId are fixed here. prepayId is built from the order id, whereas a real
     * server gets it from WeChat Pay's order API.
     */
    JsonObject wxReq(JsonObject o) {
        String nonce = Integer.toHexString(s.random.nextInt());
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + str(o, "order_id");
        return obj("appId", "wxhbdstandin", "partnerId", "1900000109", "prepayId", prepay, "nonceStr", nonce,
                "timeStamp", ts, "packageValue", "Sign=WXPay", "sign", sign(prepay + nonce + ts + cents(o)));
    }

    static String aliInfo(JsonObject o) {
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@hbd.example\"&out_trade_no=\"" + str(o, "order_id")
                + "\"&subject=\"" + str(o, "shop_name") + "\"&body=\"" + str(o, "shop_name") + "\"&total_fee=\""
                + money(num(o, "amount_payable")) + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
        return info + "&sign=\"" + sign(info) + "\"&sign_type=\"RSA\"";
    }

    static String bfbInfo(JsonObject o) {
        String info = "currency=1&goods_name=" + str(o, "shop_name") + "&order_no=" + str(o, "order_id")
                + "&service_code=1&sp_no=1000000000&total_amount=" + cents(o);
        return info + "&sign=" + sign(info) + "&sign_method=1";
    }

    /** 买单记录的 tn：所选支付方式的 SDK 支付信息（微信为 PayReq 的 JSON） */
    String payInfo(JsonObject o) {
        switch (integer(o, "pay_method")) {
            case 2:
                return tn(o);
            case 5:
                return aliInfo(o);
            case 6:
                return HbdServer.GSON.toJson(wxReq(o));
            case 7:
                return bfbInfo(o);
            default:
                return "";
        }
    }

    /**
     * Joins the hex hash codes of the text and of its reversed text. Alipay (whose sign_type is
     * declared RSA above) and WeChat Pay check real signatures, so the real SDKs would not accept
     * strings signed this way.
     */
    static String sign(String text) {
        return Integer.toHexString(text.hashCode()) + Integer.toHexString(new StringBuilder(text).reverse().toString().hashCode());
    }

    private void routes() {
        s.route(r -> place(r, 0), "/v_4_app/order/takeOutOrder");
        s.route(r -> place(r, TO_SHOP), "/v_4_app/catering/addShopOrder", "/v_4_app/catering/add_temporary_order");

        s.route(r -> {
            List<JsonObject> orders = ofUser(s.me(r));
            String[] names = {"", "restaurant", "store", "shop", "life", "arder", "book", "check"};
            JsonObject res = new JsonObject();
            for (int cat = 1; cat < names.length; cat++) {
                int doing = 0, done = 0, history = 0, known = 0;
                for (JsonObject o : orders) {
                    if (integer(o, "_cat") == cat) {
                        history++;
                        doing += integer(o, "state") < DONE ? 1 : 0;
                        done += integer(o, "state") == DONE ? 1 : 0;
                        known += integer(o, "knownstate");
                    }
                }
                res.add(names[cat], obj("doing", doing, "done", done, "history", history, "knownstate", known > 0 ? 1 : 0,
                        "knownstate_number", known));
            }
            return res;
        }, "/v_4_app/order/count");
        s.route(r -> {
            int type = r.i("type", 1), cat = r.i("shop_type", 0);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : ofUser(s.me(r))) {
                int state = integer(o, "state");
                if ((cat == 0 || integer(o, "_cat") == cat)
                        && (type == 1 || (type == 2 && state < DONE) || (type == 3 && state >= DONE))) {
                    l.add(pub(o));
                }
            }
            return obj("list", s.shops.after(l, r.i("lastOrderId", 0), o -> integer(o, "id"), 0));
        }, "/v_4_app/order/list");
        s.route(r -> detail(mine(r, r.s("orderId"))), "/v_4_app/order/info", "/v_4_app/order/getTakeOutOrderInfo");
        s.route(r -> toShop(mine(r, r.s("order_id"))), "/v_4_app/catering/getNewOrderInfo");
        s.route(r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(mine(r, r.s("orderId")), "_meta")) {
                list.add(e.deepCopy());
            }
            return obj("list", list);
        }, "/v_4_app/order/meta");
        s.route(r -> {
            setState(ongoing(r), DONE);
            return true;
        }, "/v_4_app/order/changeState");
        s.route(r -> {
            JsonObject o = ongoing(r);
            if (integer(o, "pay_state") == 1) {
                throw new HbdServer.Refused("订单已支付，不能取消");
            }
            applyCoupon(r.user, o, "");
            setState(o, CANCELLED);
            return true;
        }, "/v_4_app/catering/updateOrder");
        s.route(r -> {
            JsonObject o = mine(r, r.s("order_id"));
            if (integer(o, "state") < DONE) {
                throw new HbdServer.Refused("进行中的订单不能删除");
            }
            o.addProperty("_deleted", true);
            return true;
        }, "/v_4_app/order/deleteMyOrder");
        s.route(r -> {
            JsonObject o = unpaid(r, r.i("pay_method", 0));
            if (r.has("coupon_id")) {
                applyCoupon(r.user, o, r.s("coupon_id"));
            }
            return true;
        }, "/v_4_app/catering/setOrderPayMethod");
        s.route(r -> {
            JsonObject o = mine(r, r.s("order_id"));
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(o, "_items")) {
                JsonObject it = e.getAsJsonObject();
                if (!it.get("is_confirm").getAsBoolean()) {
                    list.add(obj("food_name", str(it, "food_name"), "price", money(num(it, "price")),
                            "item_number", String.valueOf(integer(it, "item_number"))));
                }
            }
            return obj("message", list.size() == 0 ? "没有待确认的加菜" : "请确认以下加菜", "list", list);
        }, "/v_4_app/catering/get_jiadan_info");
        s.route(r -> {
            JsonObject o = mine(r, r.s("order_id"));
            for (JsonElement e : arr(o, "_items")) {
                e.getAsJsonObject().addProperty("is_confirm", true);
            }
            o.addProperty("confirm_add_order", "0");
            return true;
        }, "/v_4_app/catering/set_jiadan_info");
        s.route(r -> {
            JsonObject o = mine(r, r.s("order_id"));
            Set<String> ids = new HashSet<>(Arrays.asList(r.s("order_content_ids").split(",")));
            boolean allIn = true;
            for (JsonElement e : arr(o, "_items")) {
                JsonObject it = e.getAsJsonObject();
                if (ids.contains(str(it, "id"))) {
                    it.addProperty("receive_state", "1");
                }
                allIn &= "1".equals(str(it, "receive_state"));
            }
            o.addProperty("receive_all", allIn ? "1" : "0");
            return true;
        }, "/v_4_app/catering/orderContentReceive");
        s.route(r -> {
            JsonObject o = mine(r, r.s("order_id"));
            if (r.s("message").isEmpty()) {
                throw new HbdServer.Refused("请选择呼叫内容");
            }
            arr(o, "_calls").add(obj("message", r.s("message"), "create_time", now()));
            o.addProperty("calling_state", 1);
            return true;
        }, "/v_4_app/Calling/Callingpush");

        // 支付：给 SDK 的支付信息；queryqn 只在测试 markPaid 之后报已付
        s.route(r -> wxReq(unpaid(r, 6)), "/v_4_app/wxpay/index");
        s.route(r -> tn(unpaid(r, 2)), "/v_4_app/purchase/orderSend");
        s.route(r -> aliInfo(unpaid(r, 5)), "/v_4_app/order/getAliPayOrderInfo");
        s.route(r -> bfbInfo(unpaid(r, 7)), "/v_4_app/Bfbpay/index");
        s.route(r -> {
            JsonObject o = mine(r, r.s("order_id"));
            if (!paidMarks.contains(str(o, "order_id"))) {
                return false;
            }
            if (integer(o, "pay_state") != 1) {
                o.addProperty("pay_state", 1);
                meta(o, 2);
                // 付清的买单即完成；到店点餐的单付清后读作已支付（状态 3）
                int paid = integer(o, "_cat") == CHECK ? DONE : integer(o, "_cat") == TO_SHOP ? CONFIRMED : 0;
                o.addProperty("state", Math.max(integer(o, "state"), paid));
            }
            return true;
        }, "/v_4_app/queryqn/index");

        // 优惠券、活动
        s.route(r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(s.me(r), "_coupons")) {
                out.add(pub(e.getAsJsonObject()));
            }
            return out;
        }, "/v_4_app/coupon/mycoupon");
        s.route(r -> {
            JsonObject u = s.me(r);
            for (JsonElement e : s.seed.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "number").equalsIgnoreCase(r.s("coupon_number"))) {
                    for (JsonElement m : arr(u, "_coupons")) {
                        if (str(m.getAsJsonObject(), "_number").equals(str(c, "number"))) {
                            throw new HbdServer.Refused("已领取过该优惠券");
                        }
                    }
                    arr(u, "_coupons").add(obj("coupon_id", String.valueOf(nextCouponId++), "limit_shop", str(c, "limit_shop"),
                            "price", str(c, "price"), "full_price", str(c, "full_price"), "effective_time", str(c, "effective_time"),
                            "state", 1, "_shop_id", integer(c, "shop_id"), "_number", str(c, "number")));
                    return true;
                }
            }
            throw new HbdServer.Refused("优惠券号码无效");
        }, "/v_4_app/coupon/addcoupon");
        s.route(r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(s.me(r), "_coupons")) {
                if (usable(e.getAsJsonObject(), r.i("shop_id", 0), r.d("price", 0), "")) {
                    out.add(pub(e.getAsJsonObject()));
                }
            }
            return out;
        }, "/v_4_app/coupon/orderCouponList");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            // 本人已有的订单：按该单的商品、餐盒与配送费算
            JsonObject o = r.user == null ? null : byOrderId.get(r.s("order_id"));
            boolean own = o != null && integer(o, "_user") == integer(r.user, "id");
            double price = own ? num(o, "item_amount") : r.d("price", 0);
            double extra = own ? num(o, "package_amount") + num(o, "carriage") : 0;
            JsonObject a = shop.getAsJsonObject("_activity");
            double act = activity(shop, price, r.i("paymethod", 0));
            JsonObject c = r.user == null ? null : coupon(r.user, r.s("coupon_id"));
            boolean ok = usable(c, integer(shop, "id"), price, r.s("order_id"));
            double cp = ok ? num(c, "price") : 0;
            return obj("activity_id", a == null ? "" : str(shop, "id"), "coupon_state", ok ? "1" : "0",
                    "amount_payable", money(Math.max(0, price + extra - act - cp)), "activity_poor_price", act > 0 ? money(act) : "",
                    "coupon_price", ok ? str(c, "price") : "0", "coupon_poor_price", money(cp));
        }, "/v_4_app/public/getActivityPrice");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            JsonObject a = shop.getAsJsonObject("_activity");
            return a == null ? new String[0] : new String[]{str(a, "desc"), money(activity(shop, r.d("price", 0), 0))};
        }, "/v_4_app/public/getActivityPoorPrice");
        s.route(r -> {
            JsonObject a = s.shops.shop(r).getAsJsonObject("_activity");
            return a == null ? obj("start_time", "", "end_time", "", "poor_price", "", "pay_method", "", "use_number", "")
                    : obj("start_time", str(a, "start_time"), "end_time", str(a, "end_time"), "poor_price", str(a, "desc"),
                    "pay_method", payNames(str(a, "pay_method")), "use_number", str(a, "use_number"));
        }, "/v_4_app/public/getShopActivityInfo");
        s.route(r -> {
            JsonObject a = s.shops.shop(r).getAsJsonObject("_activity");
            return a == null ? "" : str(a, "desc");
        }, "/v_4_app/shop/getCheckShopActivify");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            JsonArray list = arr(shop, "_vouchers"); // 商家的电子代金券
            return obj("shop_id", str(shop, "id"), "shop_name", str(shop, "name"), "electron_list", list, "electro_list", list,
                    "electro_info", list.size() == 0 ? "" : "可用代金券 " + list.size() + " 张",
                    "confirm_order", str(shop, "confirm_order"));
        }, "/v_4_app/shop/getElectronCouponByShop");

        // 买单
        s.route(r -> {
            JsonObject u = s.me(r);
            JsonObject shop = s.shops.shop(r);
            if (!Shops.serves(shop, 4)) {
                throw new HbdServer.Refused("该商家不支持买单");
            }
            double price = r.d("price", 0);
            if (price <= 0) {
                throw new HbdServer.Refused("请输入消费金额");
            }
            JsonObject o = newOrder(u, shop, CHECK);
            o.addProperty("item_amount", round2(price));
            o.addProperty("pay_method", r.i("pay_method", 0));
            applyCouponOrDrop(u, o, r.s("coupon_id"));
            return obj("order_id", str(o, "order_id"), "tn", payInfo(o));
        }, "/v_4_app/order/addCheckOrderInfo");
        s.route(r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : ofUser(s.me(r))) {
                if (integer(o, "_cat") == CHECK) {
                    l.add(obj("shop_id", str(o, "shop_id"), "order_id", str(o, "order_id"), "amount_payable", num(o, "amount_payable"),
                            "state", integer(o, "state"), "knownstate", integer(o, "knownstate"), "table", str(o, "table_name"),
                            "shop_name", str(o, "shop_name"), "create_time", str(o, "create_time"), "is_comment", integer(o, "is_comment")));
                }
            }
            return obj("list", s.shops.page(l, r.i("page", 1), r.i("pageCount", 0)));
        }, "/v_4_app/order/getCheckOrderList");
        s.route(r -> payBill(mine(r, r.s("order_id"))), "/v_4_app/order/getCheckOrderInfo");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            return obj("shop_id", integer(shop, "id"), "shop_name", str(shop, "name"), "shop_url", str(shop, "shop_url"),
                    "logo", str(shop, "logo"), "address", str(shop, "address"), "table_id", "", "order_id", "", "type", "1");
        }, "/v_4_app/order/getQrcodeShopInfo");
        s.route(r -> {
            JsonObject u = s.me(r);
            String n = r.s("number"); // 订单号、条码，或订单号后六位（扫付款码、买单页输入）
            for (JsonObject o : all) {
                if (integer(o, "_user") == integer(u, "id") && (n.equals(str(o, "order_id"))
                        || n.equals(str(o, "bar_code")) || n.length() == 6 && str(o, "order_id").endsWith(n))) {
                    return obj("order_id", str(o, "order_id"), "tn", payInfo(o));
                }
            }
            throw new HbdServer.Refused("订单不存在");
        }, "/v_4_app/order/getOrderByNumber");
    }
}
