/*
 * Configures an HTTP client once, at construction, from proxy settings and a user agent, then runs
 * requests through executeRequest until close shuts its connections down. Settings come from the
 * given ProxyConfig, or from one built from the Context when none is passed.
 */
package com.baidu.wallet.core.restframework.client;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wallet.core.restframework.http.BaseHttpClient;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ProxyHttpClient extends BaseHttpClient {
    private static final String TAG = ProxyHttpClient.class.getSimpleName();
    private RuntimeException leakException = new IllegalStateException("ProxyHttpClient created and never closed");
    private final boolean proxyEnabled;
    private final String proxyHost;
    private final String proxyPort;

    public ProxyHttpClient(Context context, String userAgent) {
        this(context, userAgent, null);
    }

    public ProxyHttpClient(Context context, String userAgent, ProxyConfig preferences) {
        if (preferences == null) {
            preferences = new ProxyConfig(context);
        }
        this.proxyEnabled = preferences.isProxyEnabled();
        this.proxyHost = preferences.getProxyHost();
        this.proxyPort = preferences.getProxyPort();
        // A proxy route is installed whenever the host is non-empty. A port that is null or not a
        // decimal integer makes Integer.valueOf throw; the exception is printed and the client is
        // left without a proxy.
        if (this.proxyHost != null && this.proxyHost.length() > 0) {
            try {
                getParams().setParameter("http.route.default-proxy", new HttpHost(this.proxyHost, Integer.valueOf(this.proxyPort).intValue()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Connect and read timeouts are 60000 ms (one minute) each, with an 8192-byte socket
        // buffer.
        HttpConnectionParams.setConnectionTimeout(getParams(), 60000);
        HttpConnectionParams.setSoTimeout(getParams(), 60000);
        HttpConnectionParams.setSocketBufferSize(getParams(), 8192);
        if (!TextUtils.isEmpty(userAgent)) {
            HttpProtocolParams.setUserAgent(getParams(), userAgent);
        }
    }

    @Override
    public void close() {
        // leakException doubles as an open flag: the first close shuts the connection manager and
        // clears it, so later calls do nothing.
        if (this.leakException != null) {
            getConnectionManager().shutdown();
            this.leakException = null;
        }
    }

    protected HttpParams createHttpParams() {
        HttpParams params = super.createHttpParams();
        // With Expect: 100-continue off, request bodies are sent at once instead of after an
        // interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }

    @Override
    public HttpResponse executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException {
        try {
            return execute(request);
        } catch (NullPointerException e) {
            throw new ClientProtocolException(e);
        }
    }
}
