/*
 * Starts a loopback HttpServer with three fixed replies and posts to it through HttpManager.
 * Results come back to an OnHttpTokenListener, handled by pumping the main looper. `post`
 * registers request code 7, sends shop_id=12 and waits until a callback fills `result`. The tests
 * check that the "data" object of a code-200 reply is parsed into Shop with the token passed
 * along. They also check that a server error, a non-JSON body and a refused connection each reach
 * `onFailure` with a message, request code 7 and response code 500.
 */
package com.landatia.library.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

// library tests run on a plain Application, not the app's MainApplication
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

    /**
     * Fields named like the keys of the /ok reply's "data" object, which `doPost` maps onto this
     * class.
     */
    static class Shop {
        String name;
        int tables;
    }

    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    private HttpServer server;
    private String base;
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String postedBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        // A code-200 envelope with a token and a data object.
        reply("/ok", "{\"code\":200,\"token\":\"t1\",\"data\":{\"name\":\"老王烧烤\",\"tables\":12}}");
        // Code 500 with a message; the HTTP status is still 200.
        reply("/error", "{\"code\":500,\"message\":\"店铺已关闭\",\"data\":\"\"}");
        // A body that is not JSON at all.
        reply("/html", "<html>502 Bad Gateway</html>");
        server.start();
        base = "http://" + LOOPBACK + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(String path, String body) {
        server.createContext(path, exchange -> {
            postedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every path claims JSON, even /html, so that case tests body parsing rather than the
            // content type.
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Posts shop_id=12 to url and returns {result or error, requestCode, responseCode/token}. */
    private Object[] post(String url) throws InterruptedException {
        // A one-element holder, because the anonymous listener can assign into an array but not to
        // a local variable.
        final Object[][] result = new Object[1][];
        HttpManager manager = new HttpManager(RuntimeEnvironment.getApplication());
        manager.addRequestCode(7);
        manager.setListener(new OnHttpTokenListener() {
            @Override
            public void onResponse(Object data, int requestCode, String token) {
                result[0] = new Object[]{data, requestCode, token};
            }

            @Override
            public void onFailure(String error, int responseCode, int requestCode, String token) {
                result[0] = new Object[]{error, requestCode, responseCode};
            }
        });
        List<NameValuePair> params = Collections.singletonList(new BasicNameValuePair("shop_id", "12"));
        manager.doPost(url, Shop.class, params);
        // Polls up to 500 × 20 ms (about 10 s), idling the main looper each time so a posted
        // callback runs. If no callback comes, null is returned and the assertions fail.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void postParsesDataEnvelopeIntoClass() throws Exception {
        Object[] result = post(base + "/ok");
        // The form body is URL-encoded name=value.
        assertEquals("shop_id=12", postedBody);
        Shop shop = (Shop) result[0];
        assertEquals("老王烧烤", shop.name);
        assertEquals(12, shop.tables);
        assertEquals(7, result[1]);
        assertEquals("t1", result[2]);
    }

    @Test
    public void postReportsFailures() throws Exception {
        assertEquals(List.of("店铺已关闭", 7, 500), List.of(post(base + "/error")));
        // Unparseable HTML gets "无法解析数据" and response code 500, although the HTTP status was 200.
        assertEquals(List.of("无法解析数据", 7, 500), List.of(post(base + "/html")));
        int freePort;
        // Binds port 0 to learn a free port, then closes the socket, so the post below finds
        // nothing listening and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // httpclient 4.5 throws a plain ConnectException here (Android's old 4.0 wrapped it in
        // HttpHostConnectException), so the user sees the "try again later" message
        assertEquals(List.of("网络连接不可用,请稍后重试", 7, 500),
                List.of(post("http://" + LOOPBACK + ":" + freePort + "/ok")));
    }
}
