package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.landatia.hbd.db.SPreferenceConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 账号：注册（短信验证码）-> 登录 -> 在“我的资料”改昵称，都经过替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String MOBILE = "13800138000";
    @Rule
    public final TestSupport s = new TestSupport();

    @Test
    public void registerLoginAndRename() throws Exception {
        SPreferenceConfig config = new SPreferenceConfig(s.app);
        // 注册：发验证码，按手机收到的验证码填表
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.mobile_et, MOBILE);
        register.findViewById(R.id.send_auth_code_btn).performClick();
        waitFor(() -> s.server.lastSmsCode(MOBILE) != null);
        type(register, R.id.etVerificationCode, s.server.lastSmsCode(MOBILE));
        type(register, R.id.password_et, "abc123");
        register.findViewById(R.id.register_btn).performClick();
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(MOBILE, config.getUserMobile());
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
        assertNotEquals("", config.getToken());
        assertNotEquals(registerToken, config.getToken());

        // 我的资料：改昵称，要带登录得到的 token
        MyInformationActivity info = open(MyInformationActivity.class);
        info.findViewById(R.id.my_nickname_rllayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_coupon_add_dialog_et)).setText("老街食客");
        dialog.findViewById(R.id.confirm_btn).performClick();
        TextView nickname = info.findViewById(R.id.my_nickname_set);
        waitFor(() -> "老街食客".equals(nickname.getText().toString()));
        assertEquals("老街食客", config.getUser());
        s.token = null;
        assertEquals("老街食客", s.call("/v_4_app/Index/login", "mobile", MOBILE, "password", "abc123")
                .getAsJsonObject().get("name").getAsString());
    }
}
