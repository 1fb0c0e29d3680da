// Stand-in for Baidu wallet SDK's proxy settings: the system's HTTP proxy (http.proxyHost / http.proxyPort).
package com.baidu.wallet.core.restframework.client;

import android.content.Context;
import android.text.TextUtils;

public class ProxyConfig {
    private final String host;
    private final String port;

    public ProxyConfig(Context context) {
        this.host = System.getProperty("http.proxyHost");
        this.port = System.getProperty("http.proxyPort", "80");
    }

    public boolean isProxyEnabled() {
        return !TextUtils.isEmpty(host);
    }

    public String getProxyHost() {
        return host;
    }

    public String getProxyPort() {
        return port;
    }
}
