package com.landatia.hbd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 意见反馈：写下内容和联系方式 -> 服务器收到 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000041");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etContent)).setText("希望能支持分开付款");
        ((EditText) a.findViewById(R.id.contact_et)).setText("13800000041");
        a.findViewById(R.id.submit_btn).performClick();

        OrderTestSupport.waitFor(a::isFinishing);
        assertEquals(1, s.server.feedbacks().size());
        JsonObject f = s.server.feedbacks().get(0).getAsJsonObject();
        assertEquals("希望能支持分开付款", f.get("text").getAsString());
        assertEquals("13800000041", f.get("phone").getAsString());
    }
}
