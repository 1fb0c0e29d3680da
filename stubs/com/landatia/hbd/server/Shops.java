// Part of the HBD stand-in server (HbdServer): shops, foods, tables, favourites, comments, banners, search.
package com.landatia.hbd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import static com.landatia.hbd.server.HbdServer.arr;
import static com.landatia.hbd.server.HbdServer.integer;
import static com.landatia.hbd.server.HbdServer.num;
import static com.landatia.hbd.server.HbdServer.obj;
import static com.landatia.hbd.server.HbdServer.pub;
import static com.landatia.hbd.server.HbdServer.str;

final class Shops {

    /** 口味筛选，位置即 taste（同 restrurants_all_flavors_arrays） */
    static final List<String> TASTES = Arrays.asList("", "川菜", "粤菜", "湘菜", "鲁菜", "西餐", "快餐", "其他");

    final HbdServer s;
    final Map<Integer, JsonObject> byId = new LinkedHashMap<>();
    final Map<String, JsonObject> foods = new LinkedHashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, JsonObject> praises = new HashMap<>();

    Shops(HbdServer s) {
        this.s = s;
        for (JsonElement e : s.seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            byId.put(integer(shop, "id"), shop);
            for (JsonElement f : arr(shop, "_foods")) {
                JsonObject food = f.getAsJsonObject();
                String id = str(food, "id");
                food.addProperty("food_id", id);
                food.addProperty("shop_id", str(shop, "id"));
                food.addProperty("shop_url", str(shop, "shop_url"));
                food.addProperty("food_img", "{base}/img/food" + id + ".png");
                JsonArray big = new JsonArray();
                big.add("{base}/img/food" + id + "-big.png");
                food.add("big_img", big);
                food.addProperty("praise_number", 0);
                foods.put(id, food);
            }
        }
        routes();
    }

    JsonObject shop(int id) throws HbdServer.Refused {
        JsonObject shop = byId.get(id);
        if (shop == null) {
            throw new HbdServer.Refused("商家不存在");
        }
        return shop;
    }

    /** shop_id 字段，没有时取 shop_url 带来的商家 */
    JsonObject shop(HbdServer.Req r) throws HbdServer.Refused {
        return shop(r.has("shop_id") ? r.i("shop_id", 0) : r.ctxShop);
    }

    JsonObject food(String id) {
        return foods.get(id);
    }

    static boolean serves(JsonObject shop, int service) {
        return Arrays.asList(str(shop, "service_type").split(",")).contains(String.valueOf(service));
    }

    /** 收藏类型：餐厅 1，超市 4，水站 5，订场 6，生活 7，时租 8 */
    static int collectType(JsonObject shop) {
        switch (integer(shop, "shop_type")) {
            case 2:
                return 4;
            case 3:
                return 7;
            case 4:
                return 5;
            case 7:
                return 6;
            case 8:
                return 8;
            default:
                return 1;
        }
    }

    static boolean isOpen(JsonObject shop) {
        String t = new SimpleDateFormat("HH:mm").format(new Date());
        String a = str(shop, "start_time"), b = str(shop, "stop_time");
        return a.compareTo(b) <= 0 ? t.compareTo(a) >= 0 && t.compareTo(b) <= 0 : t.compareTo(a) >= 0 || t.compareTo(b) <= 0;
    }

    static double meters(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    int sales(JsonObject shop) {
        int n = 0;
        for (JsonElement f : arr(shop, "_foods")) {
            n += integer(f.getAsJsonObject(), "sell_number");
        }
        return n;
    }

    boolean isFav(HbdServer.Req r, int shopId, int collectType) {
        if (r.user == null) {
            return false;
        }
        for (JsonElement e : arr(r.user, "_favs")) {
            JsonObject f = e.getAsJsonObject();
            if (integer(f, "shop_id") == shopId && (collectType == 0 || integer(f, "collect_type") == collectType)) {
                return true;
            }
        }
        return false;
    }

    /** app 看到的商家：公开字段 + 距离、营业、收藏、商品数、评论数 */
    JsonObject view(JsonObject shop, HbdServer.Req r) {
        JsonObject v = pub(shop);
        int id = integer(shop, "id");
        if (r.has("longitude") && r.has("latitude")) {
            v.addProperty("distance", Math.round(meters(r.d("longitude", 0), r.d("latitude", 0),
                    num(shop, "longitude"), num(shop, "latitude"))));
        } else {
            v.addProperty("distance", 0);
        }
        v.addProperty("isOpen", isOpen(shop));
        v.addProperty("collect_type", collectType(shop));
        v.addProperty("isFav", isFav(r, id, 0));
        v.addProperty("productCount", arr(shop, "_foods").size());
        v.addProperty("img_number", arr(shop, "_images").size());
        int n = 0;
        for (JsonObject c : comments) {
            n += integer(c, "_shop_id") == id ? 1 : 0;
        }
        v.addProperty("commentTotal", n);
        return v;
    }

    /** 按条件选出商家，算距离，按 distance 字段（米）限定范围，排序：1 距离 2 评价 3 人气 4 起送价 */
    List<JsonObject> near(HbdServer.Req r, Predicate<JsonObject> p, int sort) {
        List<JsonObject> out = new ArrayList<>();
        int max = r.i("distance", 0);
        for (JsonObject shop : byId.values()) {
            if (p.test(shop)) {
                JsonObject v = view(shop, r);
                if (max <= 0 || integer(v, "distance") <= max) {
                    v.addProperty("_sales", sales(shop));
                    out.add(v);
                }
            }
        }
        Comparator<JsonObject> c;
        switch (sort) {
            case 2:
                c = Comparator.comparingDouble(v -> -num(v, "star"));
                break;
            case 3:
                c = Comparator.comparingDouble(v -> -num(v, "_sales"));
                break;
            case 4:
                c = Comparator.comparingDouble(v -> num(v, "start_price"));
                break;
            default:
                c = Comparator.comparingDouble(v -> 0);
        }
        out.sort(c.thenComparingDouble(v -> num(v, "distance")).thenComparingInt(v -> integer(v, "id")));
        for (JsonObject v : out) {
            v.remove("_sales");
        }
        return out;
    }

    /** 按最后一条的 id 分页（为 0 时第一页），每页 count 条（0 时默认条数） */
    <T> List<T> after(List<T> list, int lastId, ToIntFunction<T> id, int count) {
        int from = 0;
        if (lastId != 0) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (id.applyAsInt(list.get(i)) == lastId) {
                    from = i + 1;
                }
            }
        }
        return page(list.subList(from, list.size()), 1, count);
    }

    List<JsonObject> afterShop(List<JsonObject> list, int lastId) {
        return after(list, lastId, v -> integer(v, "id"), 0);
    }

    /** 按页码分页，第 1 页开始 */
    <T> List<T> page(List<T> list, int page, int count) {
        int size = count > 0 ? count : s.pageSize;
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    boolean matches(JsonObject shop, String keywords) {
        if (keywords.isEmpty()) {
            return true;
        }
        for (String k : new String[]{"name", "tag_type", "district_name", "address"}) {
            if (str(shop, k).contains(keywords)) {
                return true;
            }
        }
        for (JsonElement f : arr(shop, "_foods")) {
            if (str(f.getAsJsonObject(), "food_name").contains(keywords)) {
                return true;
            }
        }
        return false;
    }

    /** 品类：二级品类 id，或一级品类 pid（首页“餐饮”等传的）包含商家的二级品类 */
    boolean inCategory(JsonObject shop, String id) {
        String own = str(shop, "_category_id");
        if (id.equals(own)) {
            return true;
        }
        for (JsonElement g : s.seed.getAsJsonObject("tags").getAsJsonArray("shop")) {
            if (id.equals(str(g.getAsJsonObject(), "pid"))) {
                for (JsonElement c : arr(g.getAsJsonObject(), "list")) {
                    if (own.equals(str(c.getAsJsonObject(), "category_id"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static JsonObject list(List<JsonObject> shops) {
        JsonObject o = new JsonObject();
        o.add("list", HbdServer.GSON.toJsonTree(shops));
        return o;
    }

    List<JsonObject> foodsOf(JsonObject shop, String key, String tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(shop, "_foods")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "food_name").contains(key) && (tag.isEmpty() || tag.equals(str(f, "tag_name")))) {
                out.add(f.deepCopy());
            }
        }
        return out;
    }

    JsonObject table(int id) throws HbdServer.Refused {
        for (JsonObject shop : byId.values()) {
            for (JsonElement e : arr(shop, "_tables")) {
                if (integer(e.getAsJsonObject(), "id") == id) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("_shop_id", integer(shop, "id"));
                    return t;
                }
            }
        }
        throw new HbdServer.Refused("桌号不存在");
    }

    private JsonObject withCommods(HbdServer.Req r, JsonObject shop, int collectType) {
        List<JsonObject> list = foodsOf(shop, r.s("search"), r.s("tag_name"));
        JsonObject o = new JsonObject();
        o.add("shop", view(shop, r));
        o.add("list", HbdServer.GSON.toJsonTree(page(list, 1, 0)));
        o.addProperty("collect_type", collectType);
        o.addProperty("is_fav", isFav(r, integer(shop, "id"), collectType));
        o.addProperty("market_id", str(shop, "id"));
        o.addProperty("tagName", r.s("tag_name"));
        return o;
    }

    private List<JsonObject> moreCommods(HbdServer.Req r, String shopField) throws HbdServer.Refused {
        JsonObject shop = shop(r.i(shopField, 0));
        return after(foodsOf(shop, r.s("search"), r.s("tag_name")), r.i("lastProductId", 0), f -> integer(f, "id"), 0);
    }

    private void routes() {
        // 商家列表
        s.route(r -> {
            int type = r.i("restaurant_type", 0);
            int taste = r.i("taste", 0), freight = r.i("freight", 0);
            List<JsonObject> l = near(r, shop -> integer(shop, "shop_type") == 1
                    && (type == 0 || serves(shop, type))
                    && (taste <= 0 || taste >= TASTES.size() || TASTES.get(taste).equals(str(shop, "tag_type")))
                    && (freight != 1 || num(shop, "freight") == 0)
                    && (freight != 2 || num(shop, "start_price") < 20)
                    && (freight != 3 || num(shop, "start_price") >= 20), r.i("order", 1) == 3 ? 4 : r.i("order", 1));
            return list(afterShop(l, r.i("lastShopId", 0)));
        }, "/v_4_app/restaurant/getNearList");
        s.route(r -> list(afterShop(near(r, shop -> integer(shop, "shop_type") == r.i("type", 2), 1), r.i("lastShopId", 0))),
                "/v_4_app/shop/getNearList", "/v_4_app/shop/getLifeServiceShopList");
        s.route(r -> {
            int type = r.i("shop_type", 0), service = r.i("s_type", 0);
            List<JsonObject> l = near(r, shop -> (type == 0 || integer(shop, "shop_type") == type)
                    && (service == 0 || serves(shop, service)) && matches(shop, r.s("keywords")), r.i("sort", 1));
            return afterShop(l, r.i("lastId", 0));
        }, "/v_4_app/shop/getShopsList");
        s.route(r -> {
            List<JsonObject> l = near(r, shop -> (!r.has("category_id") || inCategory(shop, r.s("category_id")))
                    && (!r.has("district_id") || r.s("district_id").equals(str(shop, "_district_id")))
                    && matches(shop, r.s("keywords")), r.i("sort_id", 1));
            return afterShop(l, r.i("lastId", 0));
        }, "/v_4_app/shop/getSearchShopList");
        s.route(r -> near(r, shop -> integer(shop, "shop_push") == 1, 1), "/v_4_app/shop/getIndexShopPush");
        s.route(r -> page(near(r, shop -> serves(shop, 1) && integer(shop, "shop_type") == 1, 1), 1, 0), "/v_4_app/Promise/promise");
        s.route(r -> page(near(r, shop -> serves(shop, 4), 1), r.i("page", 1), r.i("pageCount", 0)),
                "/v_4_app/order/getCheckShopList");
        s.route(r -> s.seed.get("tags"), "/v_4_app/shop/getSearchTagList");

        // 商家详情
        s.route(r -> {
            JsonObject shop = shop(r);
            return obj("phone", str(shop, "phone"), "is_fav", isFav(r, integer(shop, "id"), r.i("collect_type", 0)) ? 1 : 0,
                    "is_stop", isOpen(shop) ? 1 : 0); // app 视 is_stop 为 0 时已打烊
        }, "/v_4_app/shop/info");
        s.route(r -> view(shop(r), r), "/v_4_app/catering/getShopInfoDetail", "/v_4_app/shop/getBaseShopInfo");
        s.route(r -> {
            for (JsonObject shop : byId.values()) {
                if (!r.s("ssid").isEmpty() && r.s("ssid").equals(str(shop, "wifi_ssid"))) {
                    return view(shop, r);
                }
            }
            throw new HbdServer.Refused("未找到该 WiFi 的商家");
        }, "/v_4_app/shop/getShopInfoBySsid");
        s.route(r -> {
            JsonObject v = view(shop(r), r);
            v.addProperty("mobile", str(v, "phone"));
            return v;
        }, "/v_4_app/catering/getShopInfo");
        s.route(r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(shop(r), "_images")) {
                String img = e.getAsString().replace("{base}/", ""); // 相对地址，LargeGridAdapter 在前面加 shop_url + "/"
                out.add(obj("img", img, "thumb_174_142", img));
            }
            return out;
        }, "/v_4_app/shop/shopImg");
        s.route(r -> {
            Set<String> tags = new LinkedHashSet<>();
            for (JsonElement e : arr(shop(r), "_foods")) {
                tags.add(str(e.getAsJsonObject(), "tag_name"));
            }
            JsonArray out = new JsonArray();
            for (String t : tags) {
                out.add(obj("tag_name", t));
            }
            return out;
        }, "/v_4_app/shop/getType");
        s.route(r -> {
            JsonObject shop = shop(r);
            List<JsonObject> l = foodsOf(shop, r.s("key"), r.s("tag_name"));
            JsonObject o = new JsonObject();
            o.add("food_list", HbdServer.GSON.toJsonTree(r.has("page") ? page(l, r.i("page", 1), 0) : l));
            o.addProperty("pay_order", integer(shop, "_pay_order"));
            o.addProperty("confirm_order", str(shop, "confirm_order"));
            o.addProperty("is_hhg", str(shop, "is_hhg"));
            return o;
        }, "/v_4_app/catering/getshopfoodlist");
        s.route(r -> withCommods(r, shop(r), 4), "/company/market/marketList");
        s.route(r -> withCommods(r, shop(r), 5), "/company/water/waterList");
        s.route(r -> moreCommods(r, "market_id"), "/company/Market/nextMarketList");
        s.route(r -> moreCommods(r, "shop_id"), "/company/water/nextWarterList");
        s.route(r -> {
            Map<String, JsonObject> rooms = new LinkedHashMap<>();
            for (JsonElement e : arr(shop(r), "_tables")) {
                JsonObject t = e.getAsJsonObject();
                rooms.computeIfAbsent(str(t, "home"), k -> obj("name", k, "list", new JsonArray()));
                rooms.get(str(t, "home")).getAsJsonArray("list").add(t.deepCopy());
            }
            return rooms.values();
        }, "/v_4_app/restaurant/getShopTableNo");
        s.route(r -> pub(table(r.i("table_id", 0))), "/v_4_app/shop/gettableinfo");
        s.route(r -> {
            shop(r);
            return obj("list", s.seed.get("food_remarks"));
        }, "/v_4_app/shop/getFoodRemark");
        s.route(r -> {
            shop(r);
            return obj("calling_list", s.seed.get("calling_list"));
        }, "/v_4_app/Calling/Callinglist");
        s.route(r -> {
            JsonObject shop = shop(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("pay_types")) {
                if (integer(e.getAsJsonObject(), "type_id") != 4 || serves(shop, 3)) {
                    out.add(e);
                }
            }
            return out;
        }, "/v_4_app/catering/showShopPaymentType");

        // 广告、搜索
        s.route(r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                out.add(obj("id", str(b, "id"), "title", str(b, "title"), "picture", str(b, "picture"), "ad_url", str(b, "ad_url")));
            }
            return out;
        }, "/v_4_app/index/getAdList");
        s.route(r -> {
            for (JsonElement e : s.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "id").equals(r.s("id"))) {
                    return obj("title", str(b, "title"), "content", str(b, "content"), "content_picture", b.get("content_picture"));
                }
            }
            throw new HbdServer.Refused("广告不存在");
        }, "/v_4_app/index/getAdContent");
        s.route(r -> {
            String k = r.s("keywords");
            Set<String> out = new LinkedHashSet<>();
            if (!k.isEmpty()) {
                for (JsonObject v : near(r, shop -> true, 1)) {
                    JsonObject shop = byId.get(integer(v, "id"));
                    if (str(shop, "name").contains(k)) {
                        out.add(str(shop, "name"));
                    }
                    if (str(shop, "tag_type").contains(k)) {
                        out.add(str(shop, "tag_type"));
                    }
                    for (JsonElement f : arr(shop, "_foods")) {
                        if (str(f.getAsJsonObject(), "food_name").contains(k)) {
                            out.add(str(f.getAsJsonObject(), "food_name"));
                        }
                    }
                }
            }
            return page(new ArrayList<>(out), 1, 0);
        }, "/v_4_app/search/getKeywords");

        // 收藏
        s.route(r -> {
            JsonObject u = s.me(r);
            JsonObject shop = shop(r);
            int type = r.has("collect_type") ? r.i("collect_type", 1) : collectType(shop);
            if (!isFav(r, integer(shop, "id"), type)) {
                arr(u, "_favs").add(obj("shop_id", integer(shop, "id"), "collect_type", type));
            }
            return true;
        }, "/v_4_app/shop/fav");
        s.route(r -> {
            JsonArray favs = arr(s.me(r), "_favs");
            int id = r.i("shop_id", 0), type = r.i("collect_type", 0);
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject f = favs.get(i).getAsJsonObject();
                if (integer(f, "shop_id") == id && (type == 0 || integer(f, "collect_type") == type)) {
                    favs.remove(i);
                }
            }
            return true;
        }, "/v_4_app/shop/unFav");
        s.route(r -> {
            List<JsonObject> l = new ArrayList<>();
            JsonArray favs = arr(s.me(r), "_favs");
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject f = favs.get(i).getAsJsonObject();
                if (r.i("type", 0) == 0 || integer(f, "collect_type") == r.i("type", 0)) {
                    JsonObject v = view(byId.get(integer(f, "shop_id")), r);
                    v.addProperty("collect_type", integer(f, "collect_type"));
                    v.addProperty("isFav", true);
                    l.add(v);
                }
            }
            return list(page(l, r.i("page", 1), 0));
        }, "/v_4_app/shop/getFavAllList");

        // 评论、点赞
        s.route(r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (integer(comments.get(i), "_shop_id") == r.i("shop_id", 0)) {
                    l.add(comments.get(i));
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : after(l, r.i("lastId", 0), v -> integer(v, "id"), r.i("pageCount", 0))) {
                out.add(pub(c));
            }
            return out;
        }, "/v_4_app/comment/CommentList");
        s.route(r -> {
            JsonObject u = s.me(r);
            JsonObject order = s.orders.mine(r, r.s("order_id"));
            if (integer(order, "is_comment") == 1) {
                throw new HbdServer.Refused("该订单已评价");
            }
            if (r.s("content").isEmpty()) {
                throw new HbdServer.Refused("请输入评价内容");
            }
            int star = Math.max(1, Math.min(5, r.i("star", 5)));
            String mobile = str(u, "mobile");
            comments.add(obj("id", String.valueOf(comments.size() + 1), "phone", mobile.substring(0, 3) + "****" + mobile.substring(7),
                    "content", r.s("content"), "star_number", String.valueOf(star), "create_time", HbdServer.now(),
                    "_shop_id", integer(order, "shop_id")));
            order.addProperty("is_comment", 1);
            return true;
        }, "/v_4_app/comment/AddComment");
        s.route(r -> {
            JsonObject order = s.orders.mine(r, r.s("order_id"));
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(order, "_items")) {
                JsonObject it = e.getAsJsonObject();
                JsonObject food = food(str(it, "food_id"));
                String key = str(order, "order_id") + "/" + str(it, "food_id");
                out.add(obj("id", integer(order, "shop_id"), "name", str(order, "shop_name"), "store_id", str(it, "food_id"),
                        "food_name", str(it, "food_name"), "food_img", food == null ? "" : str(food, "food_img"),
                        "isupnote", praises.containsKey(key) ? integer(praises.get(key), "flag") : 0, "order_id", str(order, "order_id")));
            }
            return out;
        }, "/v_4_app/order/getOrderStoreList");
        s.route(r -> {
            JsonObject order = s.orders.mine(r, r.s("order_id"));
            JsonObject food = null;
            for (JsonElement e : arr(order, "_items")) {
                if (str(e.getAsJsonObject(), "food_id").equals(r.s("store_id"))) {
                    food = food(r.s("store_id"));
                }
            }
            if (food == null) {
                throw new HbdServer.Refused("订单中没有该商品");
            }
            String key = str(order, "order_id") + "/" + r.s("store_id");
            int old = praises.containsKey(key) ? integer(praises.get(key), "flag") : 0;
            int flag = r.i("flag", 1) == 1 ? 1 : 0; // PraiseActivity：1 点赞，2 取消
            praises.put(key, obj("flag", flag));
            food.addProperty("praise_number", integer(food, "praise_number") + (flag == 1 ? 1 : 0) - (old == 1 ? 1 : 0));
            return true;
        }, "/v_4_app/upnote/setUpnote");
    }
}
