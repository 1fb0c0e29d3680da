/*
 * Starts two loopback HTTP servers that record every request and answer with a fixed JSON reply,
 * then drives VersionBiz against them. The "hbd.server" system property points the default server
 * at `main`; `setShopUrl` switches requests to `shop` and back. Each request goes through `await`,
 * which clears `result`, fires the call and polls until the listener stores a reply. The test
 * checks three things: which server answered, what form body it got, and that the token from the
 * first reply is saved and sent back on later requests.
 */
package com.landatia.hbd.biz;

import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.VersionResponse;
import com.landatia.library.http.OnHttpListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** 请求发往默认服务器或商家自己的服务器；回复里的 token 保存后随下一次请求带回 */
@RunWith(RobolectricTestRunner.class)
public class BizBaseTest {

    /**
     * The same loopback address is used both to bind the servers and to build their URLs, so the
     * two always match.
     */
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    /**
     * `main` plays the default server and `shop` plays a shop's own server; each is started in
     * setUp and stopped in tearDown.
     */
    private HttpServer main, shop;
    /** 收到的请求："main|shop 路径 表单" */
    private final List<String> received = new ArrayList<String>();
    /**
     * Set from either listener callback: a VersionResponse on success, or the error String on
     * failure.
     */
    private Object result;

    private HttpServer start(final String name, final String reply) throws Exception {
        // Port 0 lets the system pick a free port; `base` reads the chosen port back from
        // `getAddress()`.
        HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The handler runs on the server's thread while the test reads `received` on its own
            // thread, so appends are synchronized on the list.
            synchronized (received) {
                // Entries look like "shop /v_4_app/version/newest type=android&token=tokA".
                received.add(name + " " + exchange.getRequestURI().getPath() + " " + body);
            }
            // Every path gets the same reply, whatever was asked.
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String base(HttpServer server) {
        return "http://" + LOOPBACK + ":" + server.getAddress().getPort();
    }

    @Before
    public void setUp() throws Exception {
        // Only `main`'s reply carries a token, and the two servers report different version codes
        // (7 and 8), so the returned code shows which server answered.
        main = start("main", "{\"code\":200,\"token\":\"tokA\",\"data\":{\"version_code\":7,\"version_name\":\"1.7\"}}");
        shop = start("shop", "{\"code\":200,\"data\":{\"version_code\":8,\"version_name\":\"1.8\"}}");
        // Cleared again in tearDown, so later tests do not inherit this server address.
        System.setProperty("hbd.server", base(main));
    }

    @After
    public void tearDown() {
        System.clearProperty("hbd.server");
        main.stop(0);
        shop.stop(0);
    }

    private int await(VersionBiz biz) throws InterruptedException {
        // Reset first so that `waitFor` only ends on the reply to this request. If `onFailure`
        // fires instead, the cast below throws and the test fails.
        result = null;
        biz.getNewestVersion();
        waitFor(() -> result != null);
        return ((VersionResponse) result).getVersion_code();
    }

    @Test
    public void sendsToServerOrShopAndCarriesToken() throws Exception {
        VersionBiz biz = new VersionBiz(RuntimeEnvironment.getApplication());
        biz.setHttpListener(new OnHttpListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
                result = response;
            }

            @Override
            public void onFailure(String error, int responseCode, int requestCode) {
                result = error;
            }
        });
        assertEquals(7, await(biz));
        assertEquals("tokA", new SPreferenceConfig(RuntimeEnvironment.getApplication()).getToken());

        // With a shop URL set, the request goes to `shop`, as the returned version 8 and the
        // "shop" entry in `received` show.
        biz.setShopUrl(base(shop) + "/");
        assertEquals(8, await(biz));
        // 回复里没有 token 时保留原来的
        assertEquals("tokA", new SPreferenceConfig(RuntimeEnvironment.getApplication()).getToken());

        // An empty shop URL sends requests back to `main`, which still gets the saved token.
        biz.setShopUrl("");
        assertEquals(7, await(biz));
        // The first request carries no token because none is saved yet; the two later ones carry
        // tokA from `main`'s first reply.
        assertEquals(List.of("main /v_4_app/version/newest type=android",
                "shop /v_4_app/version/newest type=android&token=tokA",
                "main /v_4_app/version/newest type=android&token=tokA"), received);
    }
}
