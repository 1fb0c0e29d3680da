/*
 * A JUnit rule that each test declares as a field. Before a test it sets mobile network extra
 * info, starts an HbdServer and publishes its base URL in the hbd.server system property, then
 * registers and logs in if a mobile number was given. After the test it stops the server, clears
 * the property and removes any injected geocoder. Between those points, call() posts forms to that
 * server with the saved token and returns the data field of a code-200 envelope. Most other
 * helpers either query orders through call() or drive screens with Robolectric. waitFor underlies
 * nearly all of them: it runs the main looper in 50 ms steps, for at most about 5 s, until a
 * condition holds.
 */
package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.CalendarChoose;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.UserResponse;
import com.landatia.hbd.modul.base.activity.FindShopList;
import com.landatia.hbd.server.HbdServer;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * 测试共用的规则（@Rule）：每个测试前启动服务器替身、app 经 hbd.server 找到它，测试后停掉。另有：像 LoginActivity 那样登录、
 * 直接调接口查服务器、设备位置（定位替身读 LocationManager，地址由 Geocoder 给出）、等主线程回调，及各画面共有的操作。
 */
public final class TestSupport extends ExternalResource {

    /**
     * The same server instance is started in before() and stopped in after(). Tests reach it
     * directly through this field to change server-side state.
     */
    public final HbdServer server = new HbdServer();
    public final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until login() finishes. call() adds it to every form while it is set.
     */
    String token;
    /**
     * Stays null unless as() is called, in which case before() skips the login.
     */
    private String mobile;

    /** 每个测试前另以此手机号注册并登录 */
    public TestSupport as(String mobile) {
        // Returns this so it can be chained onto the rule's constructor.
        this.mobile = mobile;
        return this;
    }

    @Override
    protected void before() throws Exception {
        // 手机网络：真机上 APN 名（NetworkUtils.getAPNType 读它）不为空
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires that the environment reports an active network; otherwise shadowOf would
        // receive null.
        shadowOf(cm.getActiveNetworkInfo()).setExtraInfo("cmnet");
        // start() returns the base URL, which call() prefixes to each path.
        System.setProperty("hbd.server", server.start());
        if (mobile != null) {
            // Logging in after the property is set matters, because login's requests go through
            // call().
            login(mobile);
        }
    }

    @Override
    protected void after() {
        // Stopping the server first and then clearing the property leaves no URL pointing at a
        // stopped server.
        server.stop();
        System.clearProperty("hbd.server");
        // Removes the geocoder injected by placeDevice, so the next test starts without it.
        LocationClient.setGeocoder(null);
    }

    // ---------------------------------------------------------------- 服务器

    /** 直接请求服务器（带 token），返回 data，code 须为 200 */
    public JsonElement call(String path, String... kv) throws Exception {
        // Builds a form body, e.g. with token t and kv ("a", "b c"): "token=t&a=b+c". Only the
        // values are URL-encoded. kv must hold key/value pairs, and an odd length fails on the
        // missing value.
        StringBuilder form = new StringBuilder(token == null ? "" : "token=" + token);
        for (int i = 0; i < kv.length; i += 2) {
            // Adds "&" only when the form is non-empty, so without a token the first pair has no
            // leading separator.
            form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput makes the request a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hbd.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The whole envelope is the failure message, so a failed call shows the server's
            // reply.
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            return env.get("data");
        }
    }

    /** 注册后照 LoginActivity.onResponse 保存用户与 token */
    void login(String mobile) throws Exception {
        // Requests an SMS code first; signup reads that code back from the server with
        // lastSmsCode.
        call("/v_4_app/Index/sendMessage", "mobile", mobile, "type", "1");
        // This call runs without a token, since the field is still null at this point.
        UserResponse bean = new Gson().fromJson(call("/v_4_app/Index/signup", "mobile", mobile,
                "code", server.lastSmsCode(mobile), "password", "123456"), UserResponse.class);
        // Saves the user, password, product-selection owner and token in the app's own stores. App
        // screens then see a logged-in user.
        SPreferenceConfig config = new SPreferenceConfig(app);
        config.updateUserInfo(bean);
        config.setPassword("123456");
        ProductSelectCommon.getInstance(app).updateMyself(String.valueOf(bean.getId()));
        new UserBiz(app).resetToken(bean.getToken());
        // Set last, so the earlier calls in login go out without a token.
        token = bean.getToken();
    }

    /** 商家列表里的一项，即调用方放进 "data" 的 ShopResponse */
    ShopResponse shop(int id) throws Exception {
        // Deserialises the shop detail reply into the same model the shop lists hand to screens.
        return new Gson().fromJson(call("/v_4_app/catering/getShopInfoDetail", "shop_id", String.valueOf(id)), ShopResponse.class);
    }

    /** 调用方打开商家画面 cls 时的 Intent */
    Intent withShop(Class<?> cls, int shopId) throws Exception {
        return new Intent(app, cls).putExtra("data", shop(shopId));
    }

    /** 订单详情 {shop, list, order, order_meta} */
    JsonObject order(String orderId) throws Exception {
        // Returns the data object, whose "order" member holds fields such as amount_payable,
        // pay_state and state.
        return call("/v_4_app/order/info", "orderId", orderId).getAsJsonObject();
    }

    /** 本人最新一张订单的订单号 */
    String lastOrderId() throws Exception {
        // Takes element 0 of the list, assumed to be the newest order.
        return call("/v_4_app/order/list").getAsJsonObject().getAsJsonArray("list").get(0)
                .getAsJsonObject().get("order_id").getAsString();
    }

    /** 银联付款成功：银联答 success，服务器记该单已付，结果交回打开银联的画面 a */
    void payByUnionPay(Activity a, Intent toPay, String orderId) {
        // Arms the UnionPay simulation and marks the order paid before PayActivity runs. The app's
        // later result query therefore already sees it paid.
        UPPayAssistEx.setNextResultPaid(true);
        server.markPaid(orderId);
        // Opens PayActivity with the app's intent and returns its result code and intent to the
        // screen that started it.
        returnResult(a, toPay, open(PayActivity.class, toPay));
    }

    /** 等 app 向服务器查过支付结果（queryqn），订单已付 */
    void waitPaid(String orderId) throws Exception {
        // Polls the server at most 100 times, 50 ms apart, running the main looper in between so
        // the app's result query can complete. The loop stops early once pay_state is no longer 0.
        for (int i = 0; i < 100 && order(orderId).getAsJsonObject("order").get("pay_state").getAsInt() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails if pay_state is not 1 after polling ends.
        assertEquals(1, order(orderId).getAsJsonObject("order").get("pay_state").getAsInt());
    }

    // ---------------------------------------------------------------- 设备

    /** 设备的 GPS 位置与该处的街道地址 */
    public void placeDevice(double latitude, double longitude, String street, String addressLine) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix carries the current time.
        here.setTime(System.currentTimeMillis());
        // Feeds this fix into the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海市");
        address.setThoroughfare(street);
        address.setAddressLine(0, addressLine);
        Geocoder geocoder = new Geocoder(app);
        // The shadow geocoder returns this single address for location lookups.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // Injected into LocationClient, and removed again in after().
        LocationClient.setGeocoder(geocoder);
    }

    /** 让主线程跑请求的结果，直到 done（至多约 5 秒），返回 done */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. Each round first runs pending main-looper work
        // such as request callbacks.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle lets work posted during the last sleep run before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Turns a timeout into a test failure with the message "timed out".
        assertTrue("timed out", idleUntil(done));
    }

    // ---------------------------------------------------------------- 画面

    public static <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent.
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** a 接着打开的画面，须是 expected */
    public static Intent next(Activity a, Class<?> expected) {
        // Removes the intent from the started-activities queue, so each call sees the next one in
        // order.
        Intent i = shadowOf(a).getNextStartedActivity();
        // If nothing was started, the comparison is against null and the failure names the
        // expected class.
        assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** 等 a 收到服务器回复后打开下一个画面 */
    public static Intent nextAfterReply(Activity a, Class<?> expected) throws InterruptedException {
        // peek does not remove the intent, so next() can still check and consume it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, expected);
    }

    static <T extends Activity> T openNext(Activity a, Class<T> cls) {
        // Asserts that a started cls and opens it with the same intent, keeping the extras.
        return open(cls, next(a, cls));
    }

    /** 子画面的结果交回打开它的画面 */
    public static void returnResult(Activity parent, Intent request, Activity child) {
        // Uses whatever result code and intent the child set, and delivers them to the parent's
        // onActivityResult for this request.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 等弹出 PopupWindow，返回其内容 */
    View popup() throws InterruptedException {
        // Polls the application's latest PopupWindow until one has been shown.
        waitFor(() -> shadowOf((Application) app).getLatestPopupWindow() != null);
        return shadowOf((Application) app).getLatestPopupWindow().getContentView();
    }

    /** 点订单详情的“进度”，等进度对话框出来，返回各步的名称 */
    static List<String> schedule(Activity detail) throws InterruptedException {
        detail.findViewById(R.id.orderSchedule_ib).performClick();
        // Waits for both a dialog and its listView, because a dialog without that list is not the
        // progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        ListView steps = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < steps.getCount(); i++) {
            // Builds each step's row through the adapter and reads its stepName_tv.
            names.add(((TextView) steps.getAdapter().getView(i, null, steps).findViewById(R.id.stepName_tv)).getText().toString());
        }
        return names;
    }

    /** 点菜单第 position 行的加号 times 次 */
    static void add(AdapterView<?> list, int position, int times) {
        // Builds a row through the adapter for this position and clicks its add button times times
        // on that one view.
        View row = list.getAdapter().getView(position, null, list);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.ibAdd).performClick();
        }
    }

    /** 菜单页（商家 shopId）等 dishes 道菜出来，第 1 道加 1 份、第 3 道加 2 份，点“选好了”，返回打开的下单页 */
    <T extends Activity> T pickDishes(Class<? extends Activity> menuCls, int shopId, int dishes, Class<T> generateCls)
            throws Exception {
        // The menu gets the same ShopResponse extra a shop list would pass.
        Activity menu = open(menuCls, withShop(menuCls, shopId));
        ListView list = (ListView) menu.findViewById(R.id.listView);
        // Waits for exactly dishes rows, because the positions clicked next assume the menu has
        // finished loading.
        waitFor(() -> list.getAdapter().getCount() == dishes);
        add(list, 0, 1);
        add(list, 2, 2);
        menu.findViewById(R.id.btnSave).performClick();
        return openNext(menu, generateCls);
    }

    // ---------------------------------------------------------------- 列表

    /** 下拉刷新列表里的 ListView */
    public static ListView list(Activity a) {
        // The PullToRefresh wrapper holds the real ListView inside.
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    /** 头部、尾部之间的行数 */
    public static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // With a null adapter this yields 0 minus any header and footer counts.
        return (adapter == null ? 0 : adapter.getCount()) - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 各行的 名称 距离 */
    public static List<String> rows(ListView list, int nameId, int distanceId) {
        List<String> rows = new ArrayList<>();
        // Iterates only the rows between headers and footers. The caller chooses which two
        // TextViews to join, e.g. "米饭 x2".
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(distanceId)).getText());
        }
        return rows;
    }

    /** 打开附近商家列表画面，等商家出来 */
    static <T extends Activity> T openNearby(Class<T> cls) throws InterruptedException {
        T a = open(cls);
        ListView shops = list(a);
        waitFor(() -> count(shops) > 0);
        return a;
    }

    /** 附近列表点第一家，返回打开的详情页 */
    static <T extends Activity> T openFirst(Activity nearby, Class<T> cls) {
        ListView shops = list(nearby);
        int first = shops.getHeaderViewsCount();
        // Passes the adapter's item id along with the position, as a real click would.
        shops.performItemClick(null, first, shops.getAdapter().getItemId(first));
        return openNext(nearby, cls);
    }

    /** 主界面首页点入口 entry（美食、休闲娱乐等）-> FindShopList 点名为 name 的商家，返回打开的商家简介 */
    static ShopProfileActivity profile(MainActivity main, int entry, String name) throws InterruptedException {
        main.findViewById(entry).performClick();
        Activity shops = openNext(main, FindShopList.class);
        ListView list = (ListView) shops.findViewById(R.id.listView);
        // Waits until the named shop is in the list. Its position is then looked up again, for the
        // click.
        waitFor(() -> position(list, name) >= 0);
        // position() returns an index that includes header rows, which is what performItemClick
        // expects.
        list.performItemClick(null, position(list, name), 0);
        return openNext(shops, ShopProfileActivity.class);
    }

    /** 列表里名为 name 的商家所在行，没有时 -1 */
    private static int position(ListView list, String name) {
        // getCount includes headers and footers. The instanceof check skips any items that are not
        // shops.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ShopResponse && name.equals(((ShopResponse) item).getName())) {
                return i;
            }
        }
        // -1 keeps waitFor in profile() polling until the shop appears.
        return -1;
    }

    // ---------------------------------------------------------------- 预订

    /** 详情页两个场地/房型中点第二个的“预订”，返回打开的预订页 */
    static <T extends Activity> T bookSecond(Activity detail, Class<T> cls) throws InterruptedException {
        ListView items = (ListView) detail.findViewById(R.id.listView);
        // Waits for exactly 2 items before clicking the second one's button.
        waitFor(() -> items.getAdapter().getCount() == 2);
        items.getAdapter().getView(1, null, items).findViewById(R.id.destine_tv).performClick();
        return openNext(detail, cls);
    }

    /** 日期条点明天（今天的时间段可能已过），时间弹窗点第 index 个，返回 "yyyy-MM-dd HH:mm" */
    static String pickTomorrow(Activity a, int index) throws InterruptedException {
        GridView days = (GridView) a.findViewById(R.id.gridView);
        // Waits for the 7-day strip; position 1 is tomorrow.
        waitFor(() -> days.getAdapter().getCount() == 7);
        days.getAdapter().getView(1, null, days).findViewById(R.id.item_ll).performClick();
        a.findViewById(R.id.time_rl).performClick();
        Intent toTime = next(a, DestineShopPopActivity.class);
        Activity pop = open(DestineShopPopActivity.class, toTime);
        ((ListView) pop.findViewById(R.id.listView)).performItemClick(null, index, index);
        // Hands the chosen time back, so the booking screen updates timeTv.
        returnResult(a, toTime, pop);
        String time = ((TextView) a.findViewById(R.id.timeTv)).getText().toString();
        // A 5-character time, i.e. HH:mm, shows that a time was set.
        assertEquals(5, time.length());
        // Joins the chosen day's date with the time, as the screen would submit them.
        return ((CalendarChoose) days.getAdapter().getItem(1)).getCurrentDate() + " " + time;
    }

    /** 订单详情页：等订单号出来，须是 Intent 带来的订单 */
    static <T extends Activity> T showOrder(Class<T> cls, Intent toOrder) throws InterruptedException {
        T shown = open(cls, toOrder);
        TextView number = (TextView) shown.findViewById(R.id.orderNumber_tv);
        // The order number is bound from the detail reply, so the test waits for it to be
        // non-empty.
        waitFor(() -> number.getText().length() > 0);
        // The screen must show the order id that the intent carried in "data".
        assertEquals(toOrder.getStringExtra("data"), number.getText().toString());
        return shown;
    }
}
