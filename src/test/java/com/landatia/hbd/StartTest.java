package com.landatia.hbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.landatia.hbd.server.HbdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** 像桌面启动器那样启动应用：加载画面 -> 引导 -> 主界面及其四个标签，打印每个画面显示的内容 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private HbdServer server;

    @Before
    public void startServer() throws Exception {
        server = new HbdServer();
        System.setProperty("hbd.server", server.start());
        // 手机所在位置：老街面馆旁
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2325);
        here.setLongitude(121.4778);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海市");
        address.setThoroughfare("福州路");
        address.setAddressLine(0, "上海市黄浦区福州路 100 号");
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        LocationClient.setGeocoder(geocoder);
    }

    @After
    public void stopServer() {
        server.stop();
        LocationClient.setGeocoder(null);
        System.clearProperty("hbd.server");
    }

    @Test
    public void startsSplashGuideMainAndShowsServerShops() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        print(guide);
        guide.findViewById(R.id.start_btn).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(main, "");
        // 首次启动：服务器报有新版本时的升级提示框，首页的操作引导
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(dialog != null && dialog.isShowing() ? "Dialog\n" + walk(dialog.findViewById(android.R.id.content), "  ") : "");
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideHelpActivity.class.getName(), next.getComponent().getClassName());
        print(Robolectric.buildActivity(GuideHelpActivity.class, next).setup().get());
        // 底部四个标签：“附近”按手机位置列出替身服务器的商家
        String around = null;
        for (int id : new int[]{R.id.order_rb, R.id.me_rb, R.id.more_rb, R.id.home_rb}) {
            main.findViewById(id).performClick();
            String screen = settle(main, id == R.id.order_rb ? "老街面馆" : "");
            around = id == R.id.order_rb ? screen : around;
        }
        assertTrue(around, around.contains("老街面馆") && around.contains("黄浦区福州路 101 号"));
    }

    /** 让主线程跑完请求的结果（最多 5 秒，直到画面出现 expect），再打印画面 */
    private String settle(Activity activity, String expect) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (walk(activity.findViewById(android.R.id.content), "").contains(expect)) {
                break;
            }
            Thread.sleep(100);
        }
        return print(activity);
    }

    private String print(Activity activity) {
        String screen = activity.getClass().getSimpleName() + "\n" + walk(activity.findViewById(android.R.id.content), "  ");
        System.out.println(screen);
        return screen;
    }

    /** 可见的文字：TextView/Button 的文字、EditText 的提示，按层级缩进 */
    private static String walk(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof EditText) {
            out.append(indent).append('[').append(((EditText) view).getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = out.length() > 0 || group.getChildCount() > 1 ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(walk(group.getChildAt(i), inner));
            }
        }
        return out.toString();
    }
}
