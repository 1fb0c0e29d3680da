// Stand-in for Baidu wallet SDK's HTTP client base: Apache's DefaultHttpClient plus the request call its
// clients (ProxyHttpClient) implement.
package com.baidu.wallet.core.restframework.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

public abstract class BaseHttpClient extends DefaultHttpClient {
    public abstract HttpResponse executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException;
}
