package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserResponse;
import com.landatia.hbd.server.HbdServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** 下单测试共用：服务器替身、像 LoginActivity 那样登录、直接调接口查服务器、等主线程回调 */
final class OrderTestSupport {

    final HbdServer server = new HbdServer();
    final Context app = RuntimeEnvironment.getApplication();
    String token;

    void start() throws Exception {
        // 手机网络：真机上 APN 名（NetworkUtils.getAPNType 读它）不为空
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setExtraInfo("cmnet");
        System.setProperty("hbd.server", server.start());
    }

    void stop() {
        server.stop();
        System.clearProperty("hbd.server");
    }

    /** 直接请求服务器（带 token），返回 data，code 须为 200 */
    JsonElement call(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder(token == null ? "" : "token=" + token);
        for (int i = 0; i < kv.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hbd.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            return env.get("data");
        }
    }

    /** 注册后照 LoginActivity.onResponse 保存用户与 token */
    void login(String mobile) throws Exception {
        call("/v_4_app/Index/sendMessage", "mobile", mobile, "type", "1");
        UserResponse bean = new Gson().fromJson(call("/v_4_app/Index/signup", "mobile", mobile,
                "code", server.lastSmsCode(mobile), "password", "123456"), UserResponse.class);
        SPreferenceConfig config = new SPreferenceConfig(app);
        config.updateUserInfo(bean);
        config.setPassword("123456");
        ProductSelectCommon.getInstance(app).updateMyself(String.valueOf(bean.getId()));
        new UserBiz(app).resetToken(bean.getToken());
        token = bean.getToken();
    }

    /** 商家列表里的一项，即调用方放进 "data" 的 ShopResponse */
    ShopResponse shop(int id) throws Exception {
        return new Gson().fromJson(call("/v_4_app/catering/getShopInfoDetail", "shop_id", String.valueOf(id)), ShopResponse.class);
    }

    /** 订单详情 {shop, list, order, order_meta} */
    JsonObject order(String orderId) throws Exception {
        return call("/v_4_app/order/info", "orderId", orderId).getAsJsonObject();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** 点菜单第 position 行的加号 times 次 */
    static void add(AdapterView<?> list, int position, int times) {
        View row = list.getAdapter().getView(position, null, list);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.ibAdd).performClick();
        }
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }
}
