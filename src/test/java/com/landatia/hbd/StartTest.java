/*
 * Drives a first launch from the splash screen through the guide into the main screen, against the
 * test server that the TestSupport rule starts. Each screen's visible text is printed by walking
 * its view tree. settle idles the main looper until an expected string shows. The test also
 * accepts the upgrade dialog, checks the installer intent, and visits the four bottom tabs, ending
 * on home.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 像桌面启动器那样启动应用：加载画面 -> 引导 -> 主界面（升级到新版本）及其四个标签，打印每个画面显示的内容 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestSupport s = new TestSupport();

    @Before
    public void setUp() {
        // 手机所在位置：老街面馆旁
        shadowOf((Application) s.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        s.placeDevice(31.2325, 121.4778, "福州路", "上海市黄浦区福州路 100 号");
        // 手机的 SD 卡：已装上，有 1 GB 空闲
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The three counts are total, free and available blocks, and equal values make the whole
        // card appear free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    @Test
    public void startsSplashGuideMainAndShowsServerShops() throws Exception {
        Activity splash = open(SplashActivity.class);
        // 加载画面的图由 BitmapFactory 解出，作为背景
        assertNotNull(splash.findViewById(R.id.imageView).getBackground());
        print(splash);
        // Only the main looper's clock is advanced, so delayed work the splash screen posted
        // within 1.1 seconds runs; the next started activity must then be GuideActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Activity guide = openNext(splash, GuideActivity.class);
        print(guide);
        guide.findViewById(R.id.start_btn).performClick();

        Activity main = openNext(guide, MainActivity.class);
        settle(main, "");
        // 首次启动：服务器报有新版本时的升级提示框，首页的操作引导
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(dialog != null && dialog.isShowing() ? "Dialog\n" + walk(dialog.findViewById(android.R.id.content), "  ") : "");
        // The main screen has already started GuideHelpActivity by itself, and openNext takes that
        // intent off the queue, so the later check for the installer intent sees what follows it.
        print(openNext(main, GuideHelpActivity.class));
        // 升级提示框点“立即升级”：下载服务器上的新版本，下载完交给安装程序
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download reply arrives asynchronously, so waitFor idles the looper every 50 ms, for
        // about 5 seconds at most, until main starts the installer.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 底部四个标签：“附近”按手机位置列出替身服务器的商家
        String around = null;
        // order_rb comes first so around is set before the final assertion, and home_rb comes last
        // so the main screen ends on its home tab.
        for (int id : new int[]{R.id.order_rb, R.id.me_rb, R.id.more_rb, R.id.home_rb}) {
            main.findViewById(id).performClick();
            // An empty expectation is met at once, so every tab other than the order tab gets a
            // single idle pass.
            String screen = settle(main, id == R.id.order_rb ? "老街面馆" : "");
            around = id == R.id.order_rb ? screen : around;
            if (id == R.id.me_rb) {
                // The me tab must show no visible Button without a click listener, RadioButton
                // included since it extends Button; the list prints as [] when empty.
                assertEquals("[]", deadButtons(main.findViewById(R.id.frameLayout)).toString());
            }
        }
        // The whole tab text is the failure message, so a missing shop or address shows what was
        // on screen.
        assertTrue(around, around.contains("老街面馆") && around.contains("黄浦区福州路 101 号"));
    }

    /** 让主线程跑完请求的结果（最多 5 秒，直到画面出现 expect），再打印画面 */
    private String settle(Activity activity, String expect) throws InterruptedException {
        // The boolean from idleUntil is ignored: on timeout settle still prints and returns the
        // screen, and the caller's own assertion fails.
        TestSupport.idleUntil(() -> walk(activity.findViewById(android.R.id.content), "").contains(expect));
        return print(activity);
    }

    private String print(Activity activity) {
        String screen = activity.getClass().getSimpleName() + "\n" + walk(activity.findViewById(android.R.id.content), "  ");
        System.out.println(screen);
        return screen;
    }

    /** 显示着、点了却没有反应的按钮 */
    private static List<String> deadButtons(View view) {
        List<String> dead = new ArrayList<>();
        // Visibility is checked on the view itself; a hidden parent stops the descent, so buttons
        // inside it are never reported.
        if (view.getVisibility() == View.VISIBLE && view instanceof Button && !view.hasOnClickListeners()) {
            dead.add(((Button) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dead.addAll(deadButtons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return dead;
    }

    /** 可见的文字：TextView/Button 的文字、EditText 的提示，按层级缩进 */
    private static String walk(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // EditText extends TextView, so it must be tested first, or its typed text would be
        // printed instead of its hint.
        if (view instanceof EditText) {
            out.append(indent).append('[').append(((EditText) view).getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Indentation grows only when this group printed text or has several children. For
            // example, a text-less FrameLayout holding one LinearLayout with three TextViews
            // prints those texts at indent plus two spaces, not four.
            String inner = out.length() > 0 || group.getChildCount() > 1 ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(walk(group.getChildAt(i), inner));
            }
        }
        return out.toString();
    }
}
