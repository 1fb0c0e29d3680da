// Stand-in for the HBD app's server: a small in-memory HTTP server (the JDK's com.sun.net.httpserver and Gson, no Android
// classes) that answers the app's /v_4_app/... and /company/... calls in the envelope the library's HttpManager reads,
// {"code":200,"data":...,"token":...} or {"code":500,"message":...}, from the seed in seed.json beside it. For tests and local runs.
package com.landatia.hbd.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.landatia.hbd.constant.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HbdServer {

    /** 一次请求：表单字段、上传的文件、登录用户、经 shop_url 带来的商家 */
    static final class Req {
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        int ctxShop;
        String token;
        JsonObject user;

        boolean has(String k) {
            return form.containsKey(k) && !form.get(k).isEmpty() && !"null".equals(form.get(k));
        }

        String s(String k) {
            return has(k) ? form.get(k).trim() : "";
        }

        double d(String k, double def) {
            try {
                return has(k) ? Double.parseDouble(s(k)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) d(k, def);
        }
    }

    /** 被拒绝的请求，回 code 500 */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    interface Handler {
        Object handle(Req r) throws Refused;
    }

    static final Gson GSON = new GsonBuilder().create();
    static final Pattern SHOP_PREFIX = Pattern.compile("^/s/(\\d+)(/.*)$");
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    final int pageSize = Constants.PAGE_SIZE;
    final Map<String, Handler> routes = new HashMap<>();
    final JsonObject seed;
    final Random random = new Random();
    // 用户：手机号 -> 用户；token -> 用户；手机号 -> 最后一条短信验证码
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<String> pushDevices = new ArrayList<>();
    int nextUserId = 1;
    String base = "";
    final Shops shops;
    final Orders orders;
    final Bookings bookings;
    private HttpServer server;
    private ExecutorService executor;

    public HbdServer() {
        try (InputStream in = HbdServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path beside HbdServer");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shops = new Shops(this);
        orders = new Orders(this);
        bookings = new Bookings(this);
        userRoutes();
    }

    /** 在 127.0.0.1 的空闲端口上启动，返回根地址，如 http://127.0.0.1:45678 */
    public synchronized String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** 某手机号收到的最后一条验证码（手机即设备，测试从这里读） */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** 测试标记订单已付款，queryqn/index 之后才报已付 */
    public synchronized void markPaid(String orderId) {
        orders.paidMarks.add(orderId);
    }

    /** 测试代商家确认订单（商家设置 confirm_order 为 1 时确认后才付款） */
    public synchronized void confirmOrder(String orderId) {
        Orders.setState(orders.byOrderId.get(orderId), Orders.CONFIRMED);
    }

    /** 测试代商家退款：status 1 处理中 2 已受理 3 失败 */
    public synchronized void refund(String orderId, int status) {
        JsonObject o = orders.byOrderId.get(orderId);
        o.addProperty("refund_status", String.valueOf(status));
        o.addProperty("refund_state", Orders.REFUNDS[status]);
        o.addProperty("refund_info", Orders.REFUNDS[status]);
    }

    /** 测试读服务器收到的意见反馈 */
    public synchronized JsonArray feedbacks() {
        return GSON.toJsonTree(feedbacks).getAsJsonArray();
    }

    /** 测试读某订单收到的呼叫服务员 {message, create_time} */
    public synchronized JsonArray calls(String orderId) {
        return arr(orders.byOrderId.get(orderId), "_calls").deepCopy();
    }

    public static void main(String[] args) throws IOException {
        HbdServer s = new HbdServer();
        String url = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HBD stand-in server at " + url + " (run the app with -Dhbd.server=" + url + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int ctxShop = 0;
            Matcher m = SHOP_PREFIX.matcher(path);
            if (m.matches()) {
                ctxShop = Integer.parseInt(m.group(1));
                path = m.group(2);
            }
            if (path.startsWith("/img/") || path.startsWith("/avatar/")) {
                byte[] img;
                synchronized (this) {
                    img = avatars.getOrDefault(path, PNG);
                }
                send(ex, 200, "image/png", img);
                return;
            }
            if (path.startsWith("/apk/")) { // 新版本安装包：占位字节，app 只下载后交给安装程序
                send(ex, 200, "application/vnd.android.package-archive", "HBD apk placeholder".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req();
            r.ctxShop = ctxShop;
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
            }
            Handler h = routes.get(path.toLowerCase());
            if (h == null) {
                reply(ex, 404, failure(404, "no such call: " + path));
                return;
            }
            JsonObject env = new JsonObject();
            synchronized (this) {
                String token = r.has("token") ? r.s("token") : ex.getRequestHeaders().getFirst("token");
                if (token != null && tokens.containsKey(token)) {
                    r.token = token;
                    r.user = tokens.get(token);
                }
                try {
                    Object data = h.handle(r);
                    env.addProperty("code", 200);
                    // String 的 data 再包一层引号，HttpManager 取出后交给 Gson 仍是原字符串
                    env.add("data", data instanceof String ? new JsonPrimitive(GSON.toJson(data)) : GSON.toJsonTree(data));
                    if (r.token != null) {
                        env.addProperty("token", r.token);
                    }
                } catch (Refused e) {
                    env = failure(500, e.getMessage());
                } catch (RuntimeException e) {
                    env = failure(500, "参数错误: " + e);
                }
            }
            reply(ex, 200, env);
        } finally {
            ex.close();
        }
    }

    private void reply(HttpExchange ex, int status, JsonObject env) throws IOException {
        // 种子里的 {base} 换成本服务器的根地址
        send(ex, status, "application/json; charset=utf-8", env.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject failure(int code, String message) {
        return obj("code", code, "message", message, "data", "");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (nm.find()) {
                if (head.contains("filename=")) {
                    r.files.put(nm.group(1), data);
                } else {
                    r.form.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    void route(Handler h, String... paths) {
        for (String p : paths) {
            routes.put(p.toLowerCase(), h);
        }
    }

    JsonObject me(Req r) throws Refused {
        if (r.user == null) {
            throw new Refused("请先登录");
        }
        return r.user;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double num(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int integer(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 去掉以 _ 开头的内部字段 */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    // ---------------------------------------------------------------- 用户

    private String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    private void checkCode(String mobile, String code) throws Refused {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new Refused("验证码错误");
        }
    }

    private JsonObject known(String mobile) throws Refused {
        JsonObject u = users.get(mobile);
        if (u == null) {
            throw new Refused("该手机号未注册");
        }
        return u;
    }

    /** 新 token，返回给 app 的 UserResponse */
    private JsonObject login(Req r, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        r.token = token;
        r.user = u;
        return userResponse(u, token);
    }

    private static JsonObject userResponse(JsonObject u, String token) {
        return obj("id", integer(u, "id"), "name", str(u, "name"), "token", token, "mobile", str(u, "mobile"),
                "avatar", str(u, "avatar"), "sex", str(u, "sex"));
    }

    private void userRoutes() {
        route(r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Refused("手机号格式不正确");
            }
            int type = r.i("type", 1);
            if (type == 1 && users.containsKey(mobile)) {
                throw new Refused("该手机号已注册");
            }
            if (type == 2) {
                known(mobile);
            }
            newCode(mobile);
            return true;
        }, "/v_4_app/Index/sendMessage");
        route(r -> {
            checkCode(r.s("mobile"), r.s("code"));
            return true;
        }, "/v_4_app/index/checkMessage");
        route(r -> {
            String mobile = r.s("mobile");
            checkCode(mobile, r.s("code"));
            JsonObject u = users.get(mobile);
            if (u != null) {
                // 第三方账号绑定到已注册的手机号
                if (!r.has("unicode")) {
                    throw new Refused("该手机号已注册");
                }
            } else {
                if (r.s("password").isEmpty()) {
                    throw new Refused("请输入密码");
                }
                u = obj("id", nextUserId++, "mobile", mobile, "password", r.s("password"),
                        "name", r.has("nickname") ? r.s("nickname") : r.has("name") ? r.s("name") : mobile,
                        "sex", r.s("sex"), "avatar", r.s("headimgurl"));
                users.put(mobile, u);
            }
            if (r.has("unicode")) {
                u.addProperty("unicode", r.s("type") + ":" + r.s("unicode"));
            }
            smsCodes.remove(mobile);
            return login(r, u);
        }, "/v_4_app/Index/signup");
        route(r -> {
            JsonObject u = known(r.s("mobile"));
            if (!str(u, "password").equals(r.s("password"))) {
                throw new Refused("密码错误");
            }
            return login(r, u);
        }, "/v_4_app/Index/login");
        route(r -> {
            String key = r.s("type") + ":" + r.s("unicode");
            for (JsonObject u : users.values()) {
                if (key.equals(str(u, "unicode"))) {
                    return login(r, u);
                }
            }
            throw new Refused("该账号尚未绑定手机号");
        }, "/v_4_app/index/checkEmpower");
        route(r -> {
            if (r.s("password").isEmpty()) {
                throw new Refused("请输入密码");
            }
            JsonObject u;
            if (r.has("code")) { // 找回密码
                u = known(r.s("mobile"));
                checkCode(r.s("mobile"), r.s("code"));
                smsCodes.remove(r.s("mobile"));
            } else {
                u = me(r);
            }
            u.addProperty("password", r.s("password"));
            return true;
        }, "/v_4_app/Index/modifiyPassword");
        route(r -> {
            if (r.token != null) {
                tokens.remove(r.token);
                r.token = null;
            }
            return true;
        }, "/v_4_app/Index/logout");
        route(r -> {
            JsonObject u = me(r);
            String mobile = r.s("new_mobile");
            if (!str(u, "mobile").equals(r.s("mobile"))) {
                throw new Refused("原手机号不正确");
            }
            if (!mobile.matches("1\\d{10}")) {
                throw new Refused("手机号格式不正确");
            }
            if (users.containsKey(mobile)) {
                throw new Refused("该手机号已注册");
            }
            checkCode(mobile, r.s("code"));
            smsCodes.remove(mobile);
            users.remove(str(u, "mobile"));
            u.addProperty("mobile", mobile);
            users.put(mobile, u);
            return userResponse(u, r.token);
        }, "/v_4_app/index/modifiyMobile");
        route(r -> {
            if (r.s("nickname").isEmpty()) {
                throw new Refused("昵称不能为空");
            }
            me(r).addProperty("name", r.s("nickname"));
            return true;
        }, "/v_4_app/index/modifiyNickname");
        route(r -> {
            me(r).addProperty("sex", r.s("sex"));
            return true;
        }, "/v_4_app/index/modifiySex");
        route(r -> {
            JsonObject u = me(r);
            byte[] img = r.files.get("avatar");
            if (img == null || img.length == 0) {
                throw new Refused("请选择头像");
            }
            String path = "/avatar/" + integer(u, "id") + "-" + (avatars.size() + 1) + ".jpg";
            avatars.put(path, img);
            u.addProperty("avatar", base + path);
            return base + path;
        }, "/v_4_app/index/changeAvatar");
        route(r -> {
            if (r.s("text").isEmpty()) {
                throw new Refused("请输入反馈内容");
            }
            feedbacks.add(obj("phone", r.s("phone"), "text", r.s("text"), "phone_type", r.s("phone_type"),
                    "app_version", r.s("app_version"), "create_time", now()));
            return true;
        }, "/v_4_app/opinion/set");
        route(r -> {
            if (!r.s("device_id").isEmpty() && !pushDevices.contains(r.s("device_id"))) {
                pushDevices.add(r.s("device_id"));
            }
            return true;
        }, "/v_4_app/public/addBaiudPushInfo");
        route(r -> seed.get("version"), "/v_4_app/version/newest");
    }
}
