// Part of the HBD stand-in server (HbdServer): delivery addresses, place search, reservations (tables, golf, hourly rooms).
package com.landatia.hbd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.landatia.hbd.server.HbdServer.arr;
import static com.landatia.hbd.server.HbdServer.integer;
import static com.landatia.hbd.server.HbdServer.num;
import static com.landatia.hbd.server.HbdServer.obj;
import static com.landatia.hbd.server.HbdServer.str;

final class Bookings {

    final HbdServer s;
    int nextAddressId = 1;

    Bookings(HbdServer s) {
        this.s = s;
        routes();
    }

    JsonObject address(JsonObject u, String id) {
        for (JsonElement e : arr(u, "_addresses")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject address(HbdServer.Req r) throws HbdServer.Refused {
        JsonObject a = address(s.me(r), r.s("id"));
        if (a == null) {
            throw new HbdServer.Refused("地址不存在");
        }
        return a;
    }

    /** 填地址字段；设为默认时取消其他默认 */
    private void fill(HbdServer.Req r, JsonObject a) throws HbdServer.Refused {
        if (r.s("delivery_name").isEmpty() || r.s("phone").isEmpty() || r.s("address").isEmpty()) {
            throw new HbdServer.Refused("请填写完整的收货信息");
        }
        a.addProperty("delivery_name", r.s("delivery_name"));
        a.addProperty("phone", r.s("phone"));
        a.addProperty("address", r.s("address"));
        int def = r.i("is_default", 0) == 1 ? 1 : 0;
        if (def == 1) {
            for (JsonElement e : arr(r.user, "_addresses")) {
                e.getAsJsonObject().addProperty("is_default", 0);
            }
        }
        a.addProperty("is_default", def);
    }

    static boolean hasRoom(JsonObject shop) {
        for (JsonElement e : arr(shop, "_tables")) {
            if ("包间".equals(str(e.getAsJsonObject(), "home"))) {
                return true;
            }
        }
        return false;
    }

    /** 可预定的日期与时段：从今天起 book_days 天，今天只留还没过的时段 */
    JsonObject setInfo(JsonObject shop) {
        JsonObject d = s.seed.getAsJsonObject("destine");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = new SimpleDateFormat("HH:mm").format(new Date());
        Calendar c = Calendar.getInstance();
        JsonArray days = new JsonArray();
        for (int i = 0; i < integer(d, "book_days"); i++) {
            JsonArray times = new JsonArray();
            for (JsonElement t : d.getAsJsonArray("times")) {
                if (i > 0 || t.getAsString().compareTo(nowTime) > 0) {
                    times.add(obj("book_time", t.getAsString()));
                }
            }
            days.add(obj("date", day.format(c.getTime()), "am_time", times));
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return obj("shop_id", integer(shop, "id"), "book_room", hasRoom(shop) ? 1 : 0, "book_days", integer(d, "book_days"),
                "now_day", day.format(new Date()), "book_people_min_number", integer(d, "book_people_min_number"),
                "book_people_max_number", integer(d, "book_people_max_number"), "book_days_array", days);
    }

    /** 订单：检查预定时间、人数，建单 */
    JsonObject book(HbdServer.Req r, JsonObject shop, boolean people) throws HbdServer.Refused {
        JsonObject u = s.me(r);
        JsonObject info = setInfo(shop);
        String[] bt = r.s("book_time").split(" ");
        boolean ok = false;
        for (JsonElement e : info.getAsJsonArray("book_days_array")) {
            JsonObject day = e.getAsJsonObject();
            if (bt.length == 2 && bt[0].equals(str(day, "date"))) {
                for (JsonElement t : day.getAsJsonArray("am_time")) {
                    ok |= bt[1].equals(str(t.getAsJsonObject(), "book_time"));
                }
            }
        }
        if (!ok) {
            throw new HbdServer.Refused("该时间不可预定");
        }
        int n = r.i("book_people_number", 0);
        if (people && (n < integer(info, "book_people_min_number") || n > integer(info, "book_people_max_number"))) {
            throw new HbdServer.Refused("预定人数不正确");
        }
        if (r.s("book_name").isEmpty()) {
            throw new HbdServer.Refused("请填写预定人姓名");
        }
        int cat = integer(shop, "shop_type") == 1 ? Orders.DESTINE : Orders.category(shop);
        JsonObject o = s.orders.newOrder(u, shop, cat);
        o.addProperty("book_time", r.s("book_time"));
        o.addProperty("book_name", r.s("book_name"));
        o.addProperty("user_name", r.s("book_name"));
        o.addProperty("phone", r.has("phone") ? r.s("phone") : str(u, "mobile"));
        o.addProperty("book_people_number", people ? String.valueOf(n) : "");
        o.addProperty("book_room", 0);
        o.addProperty("order_extension", r.s("count_info"));
        return o;
    }

    /** 场地/房型须是商家的之一 */
    static void court(HbdServer.Req r, JsonObject shop) throws HbdServer.Refused {
        JsonObject c = shop.getAsJsonObject("_court");
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("court_list")) {
                if (str(e.getAsJsonObject(), "count_info").equals(r.s("count_info"))) {
                    return;
                }
            }
        }
        throw new HbdServer.Refused("请选择场地");
    }

    static JsonObject added(JsonObject o) {
        return obj("order_id", str(o, "order_id"), "shop_id", str(o, "shop_id"));
    }

    JsonObject destineResponse(HbdServer.Req r, JsonObject shop, int collectType) {
        JsonObject v = s.shops.view(shop, r);
        v.addProperty("mobile", str(shop, "phone"));
        JsonArray tags = new JsonArray();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement e : arr(shop, "_foods")) {
            String t = str(e.getAsJsonObject(), "tag_name");
            if (!names.contains(t)) {
                names.add(t);
                tags.add(obj("id", names.size(), "tag_name", t));
            }
        }
        int type = r.i("type", 0);
        String tag = collectType == 3 && type > 0 && type <= names.size() ? names.get(type - 1) : "";
        java.util.List<JsonObject> foods = s.shops.foodsOf(shop, "", tag);
        JsonObject c = shop.getAsJsonObject("_court");
        JsonObject d = new JsonObject();
        d.add("shop_info", v);
        d.add("commodity_list", HbdServer.GSON.toJsonTree(r.has("page") && r.i("page", 0) > 0 ? s.shops.page(foods, r.i("page", 1), 0) : foods));
        d.add("tag_list", tags);
        d.add("interval_list", c == null ? obj("court_list", new JsonArray(), "survey", "", "facilities", "") : c.deepCopy());
        d.addProperty("isFav", s.shops.isFav(r, integer(shop, "id"), collectType));
        d.addProperty("shop_url", str(shop, "shop_url"));
        d.addProperty("pos_state", shop.get("pos_state").getAsBoolean());
        return d;
    }

    private void routes() {
        // 收货地址
        s.route(r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(s.me(r), "_addresses")) {
                out.add(e.deepCopy());
            }
            return out;
        }, "/v_4_app/address/getList");
        s.route(r -> {
            JsonArray l = arr(s.me(r), "_addresses");
            for (JsonElement e : l) {
                if (integer(e.getAsJsonObject(), "is_default") == 1) {
                    return e;
                }
            }
            return l.size() > 0 ? l.get(0) : null;
        }, "/v_4_app/address/getDefault");
        s.route(r -> {
            s.me(r);
            JsonObject a = obj("id", String.valueOf(nextAddressId++));
            fill(r, a);
            if (arr(r.user, "_addresses").size() == 0) {
                a.addProperty("is_default", 1);
            }
            arr(r.user, "_addresses").add(a);
            return a;
        }, "/v_4_app/address/add");
        s.route(r -> {
            fill(r, address(r));
            return true;
        }, "/v_4_app/address/edit");
        s.route(r -> {
            JsonObject a = address(r);
            arr(r.user, "_addresses").remove(a);
            return true;
        }, "/v_4_app/address/del");
        // 地点检索：在商家地址里找
        s.route(r -> {
            JsonArray out = new JsonArray();
            String k = r.s("keywords");
            for (JsonObject shop : s.shops.byId.values()) {
                if (!k.isEmpty() && (str(shop, "name").contains(k) || str(shop, "address").contains(k) || str(shop, "district_name").contains(k))) {
                    out.add(obj("userId", "", "userName", str(shop, "name"), "longitude", num(shop, "longitude"),
                            "latitude", num(shop, "latitude"), "addrStr", str(shop, "address"), "city", r.s("city"),
                            "street", str(shop, "address").replaceAll("^.*区|\\s.*$", ""))); // 街道：地址去掉区名与门牌
                }
            }
            return out;
        }, "/v_4_app/baidu/getPoi");

        // 订座
        s.route(r -> Shops.list(s.shops.afterShop(s.shops.near(r, shop -> integer(shop, "shop_type") == 1 && Shops.serves(shop, 2), 1),
                r.i("lastShopId", 0))), "/v_4_app/destine/getNearList");
        s.route(r -> destineResponse(r, s.shops.shop(r), 3), "/v_4_app/destine/getDestineDetail");
        s.route(r -> setInfo(s.shops.shop(r)), "/v_4_app/destine/getDestineSetInfo");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            if (!Shops.serves(shop, 2)) {
                throw new HbdServer.Refused("该商家不接受预定");
            }
            int room = r.i("book_room", 0);
            if (room == 1 && !hasRoom(shop)) {
                throw new HbdServer.Refused("该商家没有包厢");
            }
            if (r.s("phone").isEmpty()) {
                throw new HbdServer.Refused("请填写联系电话");
            }
            String people = r.s("book_people_number"); // 同 DestineShopActivity：可不填，填时 1~199 人
            if (!people.isEmpty() && !people.matches("[1-9]\\d?|1\\d\\d")) {
                throw new HbdServer.Refused("预定人数不正确");
            }
            JsonObject o = book(r, shop, false);
            o.addProperty("book_people_number", people);
            o.addProperty("book_room", room);
            return added(o);
        }, "/v_4_app/destine/addBookOrder");
        s.route(r -> {
            JsonObject o = s.orders.mine(r, r.s("order_id"));
            JsonObject shop = s.shops.byId.get(integer(o, "shop_id"));
            return obj("order_id", str(o, "order_id"), "name", str(shop, "name"), "address", str(shop, "address"),
                    "mobile", str(shop, "phone"), "logo", str(shop, "logo"), "shop_url", str(shop, "shop_url"),
                    "longitude", num(shop, "longitude"), "latitude", num(shop, "latitude"), "book_name", str(o, "book_name"),
                    "phone", str(o, "phone"), "book_time", str(o, "book_time"), "book_people_number", str(o, "book_people_number"),
                    "book_room", integer(o, "book_room"), "create_time", str(o, "create_time"),
                    "order_extension", str(o, "order_extension"), "state", integer(o, "state"), "is_comment", integer(o, "is_comment"));
        }, "/v_4_app/destine/getOrderInfo");
        s.route(r -> {
            Orders.setState(s.orders.ongoing(r), Orders.CANCELLED);
            return true;
        }, "/v_4_app/destine/cancelOrder");

        // 娱乐：5 全部娱乐，7 高尔夫；详情 type 6 高尔夫、8 时租
        s.route(r -> Shops.list(s.shops.afterShop(s.shops.near(r, shop -> integer(shop, "shop_type") == 7
                && (r.i("type", 5) != 7 || "高尔夫".equals(str(shop, "tag_type"))), 1), r.i("lastShopId", 0))),
                "/v_4_app/entertainment/getNearList");
        s.route(r -> destineResponse(r, s.shops.shop(r), r.i("type", 6) == 8 ? 8 : 6), "/v_4_app/entertainment/getShopInfo");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            court(r, shop);
            if (r.s("phone").isEmpty()) {
                throw new HbdServer.Refused("请填写联系电话");
            }
            return added(book(r, shop, false));
        }, "/v_4_app/entertainment/addGolfOrder");
        s.route(r -> {
            JsonObject shop = s.shops.shop(r);
            court(r, shop);
            JsonObject a = address(s.me(r), r.s("address_id"));
            if (a == null) {
                throw new HbdServer.Refused("请选择地址");
            }
            JsonObject o = book(r, shop, true);
            o.addProperty("address", str(a, "address"));
            o.addProperty("phone", str(a, "phone"));
            return added(o);
        }, "/v_4_app/entertainment/addHourlyOrder");
    }
}
