/*
 * Checks that feedback with a contact that is neither a phone number nor an email is refused with
 * a toast, and the screen stays open. A phone-number contact then submits and finishes the screen.
 * The test server must then hold exactly one feedback entry with the typed text and phone.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈：写下内容和联系方式 -> 服务器收到；联系方式不是手机号或邮箱时提示重填 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000041");

    @Test
    public void feedbackReachesServer() throws Exception {
        Activity a = open(FeedbackActivity.class);
        type(a, R.id.etContent, "希望能支持分开付款");
        type(a, R.id.contact_et, "abc");
        a.findViewById(R.id.submit_btn).performClick();
        // abc fails validation, so nothing is sent and the page must not finish.
        assertEquals("请输入正确的手机号码或邮箱地址", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.contact_et, "13800000041");
        a.findViewById(R.id.submit_btn).performClick();

        // Finishing the screen marks a completed submit, so the server is read only after it.
        waitFor(a::isFinishing);
        assertEquals(1, s.server.feedbacks().size());
        JsonObject f = s.server.feedbacks().get(0).getAsJsonObject();
        assertEquals("希望能支持分开付款", f.get("text").getAsString());
        assertEquals("13800000041", f.get("phone").getAsString());
    }
}
