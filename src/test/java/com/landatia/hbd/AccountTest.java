/*
 * Drives account flows through real screens in Robolectric and checks both local preferences and
 * the test server. The first test registers with the SMS code the server recorded, logs in again
 * after the local user is cleared, and renames through the profile dialog. The second starts login
 * from the main screen, checks that Weixin login with no user only shows a toast, binds a new
 * Weixin user to a mobile, and logs in directly with that user once it is bound. Each step waits
 * for asynchronous replies before asserting.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.landatia.hbd.db.SPreferenceConfig;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** 账号：注册（短信验证码）-> 登录 -> 在“我的资料”改昵称；微信登录（先绑定手机号），都经过替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * One mobile is used for registering, logging in and binding, so the later steps find the
     * account made earlier.
     */
    private static final String MOBILE = "13800138000";
    @Rule
    public final TestSupport s = new TestSupport();

    @Test
    public void registerLoginAndRename() throws Exception {
        // Reads the app's stored user data, which each screen updates after a successful server
        // reply.
        SPreferenceConfig config = new SPreferenceConfig(s.app);
        // 注册：发验证码，按手机收到的验证码填表
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.mobile_et, MOBILE);
        register.findViewById(R.id.send_auth_code_btn).performClick();
        // The send button only asks the server; poll until it has issued a code for this mobile
        // before typing it in.
        waitFor(() -> s.server.lastSmsCode(MOBILE) != null);
        type(register, R.id.etVerificationCode, s.server.lastSmsCode(MOBILE));
        type(register, R.id.password_et, "abc123");
        register.findViewById(R.id.register_btn).performClick();
        // Registration finishes the screen only after the server accepts it, so finishing marks
        // success.
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(MOBILE, config.getUserMobile());
        // Kept so the login below can be shown to hand out a different token.
        String registerToken = config.getToken();

        // 像“退出登录”那样清掉本地用户，再用手机号和密码登录
        config.updateUserInfo(null);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.mobile_et, MOBILE);
        type(login, R.id.password_et, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MOBILE, config.getUserMobile());
        assertEquals("abc123", config.getPassword());
        // A token must be stored and must differ from the one issued at registration, so the login
        // issued its own.
        assertNotEquals("", config.getToken());
        assertNotEquals(registerToken, config.getToken());

        // 我的资料：改昵称，要带登录得到的 token
        MyInformationActivity info = open(MyInformationActivity.class);
        info.findViewById(R.id.my_nickname_rllayout).performClick();
        // Clicking the nickname row opens a dialog; the latest dialog is that editor.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_coupon_add_dialog_et)).setText("老街食客");
        dialog.findViewById(R.id.confirm_btn).performClick();
        TextView nickname = info.findViewById(R.id.my_nickname_set);
        // The label changes only after the server accepts the new name, so wait for it rather than
        // asserting at once.
        waitFor(() -> "老街食客".equals(nickname.getText().toString()));
        assertEquals("老街食客", config.getUser());
        // Clears the helper's token before calling login directly, so the name checked comes from
        // the mobile and password login itself.
        s.token = null;
        // Logging in again returns the stored name, proving the rename reached the server and not
        // only the screen.
        assertEquals("老街食客", s.call("/v_4_app/Index/login", "mobile", MOBILE, "password", "abc123")
                .getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void weixinSignInBindsMobileThenLogsInDirectly() throws Exception {
        SPreferenceConfig config = new SPreferenceConfig(s.app);
        // “我的”点登录
        MainActivity main = open(MainActivity.class);
        // The main screen opens its guide first on a fresh start; take that start so the next one
        // found is the login screen.
        next(main, GuideHelpActivity.class); // 首次启动时首页的操作引导
        main.findViewById(R.id.me_rb).performClick();
        // The login button exists only once the "me" tab has been built, so wait for it after
        // switching tabs.
        waitFor(() -> main.findViewById(R.id.startLogin_btn) != null);
        main.findViewById(R.id.startLogin_btn).performClick();
        LoginActivity login = openNext(main, LoginActivity.class);

        // 微信未给出用户：取消，登录页不动
        login.findViewById(R.id.weixin_login_btn).performClick();
        // No Weixin user has been set yet, so login reports a cancel and the screen neither
        // finishes nor starts anything.
        assertEquals("已取消微信登录", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // 微信用户尚未绑定：去绑定手机号
        Map<String, Object> weixin = Map.of("nickname", "微信食客", "headimgurl", "", "sex", 1, "unionid", "o6_bmasdasdsad6");
        // Supplies the user that the next Weixin login returns.
        UMServiceFactory.setNextWeixinUser(weixin);
        login.findViewById(R.id.weixin_login_btn).performClick();
        // Waits for the server's answer that this unionid has no account, which opens the bind
        // screen with the Weixin data.
        Intent toBind = nextAfterReply(login, ThirdPartyActivity.class);
        assertEquals("o6_bmasdasdsad6", toBind.getStringExtra("unionid"));
        assertEquals("1", toBind.getStringExtra("sex"));
        ThirdPartyActivity bind = open(ThirdPartyActivity.class, toBind);
        type(bind, R.id.mobile_et, MOBILE);
        bind.findViewById(R.id.send_auth_code_btn).performClick();
        waitFor(() -> s.server.lastSmsCode(MOBILE) != null);
        type(bind, R.id.etVerificationCode, s.server.lastSmsCode(MOBILE));
        type(bind, R.id.password_et, "abc123");
        bind.findViewById(R.id.register_btn).performClick();
        waitFor(bind::isFinishing);
        // Hands the bind screen's result back to login, which then finishes with RESULT_OK.
        returnResult(login, toBind, bind);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MOBILE, config.getUserMobile());
        TextView name = main.findViewById(R.id.userName_tv);
        // The main screen shows the Weixin nickname once its refresh of the user data completes.
        waitFor(() -> "微信食客".equals(name.getText().toString()));

        // 像“退出登录”那样清掉本地用户，再用同一微信登录：已绑定，直接登录
        config.updateUserInfo(null);
        // Set again before the second Weixin login.
        UMServiceFactory.setNextWeixinUser(weixin);
        LoginActivity again = open(LoginActivity.class);
        again.findViewById(R.id.weixin_login_btn).performClick();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The unionid is bound now, so login finishes without opening the bind screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(MOBILE, config.getUserMobile());
        assertNotEquals("", config.getToken());
    }
}
