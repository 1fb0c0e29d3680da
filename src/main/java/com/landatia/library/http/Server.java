/*
 * Performs the blocking HTTP calls for HttpManager's background task. request uses exchange to
 * build a GET, PUT or POST from the Response's method, URL and entity, and runs it on a new
 * DefaultHttpClient. It then stores either the body text or a failure status in that same Response
 * and returns it. uploadFile posts the entity with longer timeouts and catches its own exceptions,
 * so a failed upload returns null data instead of throwing. Every call creates its own client, and
 * the static methods share only the constant timeouts.
 */
package com.landatia.library.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 *
 * {@link HttpClient}.
 *
 */
class Server {
    private static final String TAG = Server.class.getSimpleName();

    /**
     * Connect timeout for request, in milliseconds (15 s).
     */
    private static final int CONNECTION_TIMEOUT = 15000;

    /**
     * Socket read timeout for request, in milliseconds (30 s).
     */
    private static final int CONNECTION_SO_TIMEOUT = 30000;

    /**
     * Upload timeouts are longer: 30 s to connect and 60 s to read.
     */
    private static final int CONNECTION_TIMEOUT_UPLOAD = 30000;

    private static final int CONNECTION_SO_TIMEOUT_UPLOAD = 60000;

    /**
     * Request server data communication.
     *
     * @param response
     * @return
     * @throws Exception
     */
    public static final Response request(Response response) throws Exception {
        // Exceptions from exchange propagate, and HttpTask maps them to error messages.
        HttpResponse httpResponse = exchange(response);
        // Only exactly 200 counts as success; 201 or 204 also take the failure branch.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            // EntityUtils uses the charset the response declares, falling back to ISO-8859-1.
            String strResponse = EntityUtils.toString(httpResponse.getEntity());
            response.data = strResponse;
        } else {
            // data stays null, so HttpTask skips parsing and passes this code 500 to onFailure.
            response.code = 500;
            response.error = httpResponse.getStatusLine().getReasonPhrase();
        }
        return response;
    }

    /**
     * HTTP client and request objects constructed.
     *
     * @param response
     * @return
     * @throws IOException
     */
    private static final HttpResponse exchange(Response response)
            throws HttpResponseException, IOException {
        HttpRequestBase httpRequest = null;
        String url = response.requestUrl;
        Log.i(TAG, url);
        switch (response.httpMethod) {
            case HttpMethod.GET:
                httpRequest = new HttpGet(url);
                // Only GET requests send this Accept header.
                httpRequest.addHeader("Accept", "text/json");
                break;
            case HttpMethod.PUT:
                httpRequest = new HttpPut(url);
                // With a null entity, the PUT is sent without a body.
                if (response.entity != null) {
                    ((HttpPut) httpRequest).setEntity(response.entity);
                }
                break;
            case HttpMethod.POST:
                httpRequest = new HttpPost(url);
                if (response.entity != null) {
                    ((HttpPost) httpRequest).setEntity(response.entity);
                }
                break;
            // HEAD, DELETE, OPTIONS and any unknown code are all sent as GET.
            default:
                httpRequest = new HttpGet(response.requestUrl);
                httpRequest.addHeader("Accept", "text/json");
                break;
        }
        // A new client per request means connections are not reused between calls.
        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(),
                CONNECTION_SO_TIMEOUT);
        return httpclient.execute((HttpUriRequest) httpRequest);
    }

    /**
     * Use Apache HttpClient mode to Upload files to Web server via an HTTP POST
     * request.
     */
    public static Response uploadFile(Response response) throws Exception {
        // Stays null unless the status is 200 and the body is read.
        String resut = null;
        String urlString = response.requestUrl;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlString);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params,
                CONNECTION_TIMEOUT_UPLOAD);
        HttpConnectionParams
                .setSoTimeout(params, CONNECTION_SO_TIMEOUT_UPLOAD);
        // Here the timeouts are set on the request's params, not on the client as in exchange.
        httpPost.setParams(params);
        try {
            httpPost.setEntity(response.entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            Log.i(TAG, " http file upload response state  is:"
                    + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // Decoded as UTF-8 whatever charset the response declares, unlike request.
                resut = inStream2String(httpResponse.getEntity().getContent());
            }
            Log.i(TAG, " http file upload result is:" + resut);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " http file upload exception is:" + e.toString());
        }
        response.data = resut;
        return response;
    }

    /**
     * Converting InputStream to String
     *
     * @param in
     * @return
     * @throws Exception
     */
    private static String inStream2String(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the stream in 1 KB chunks until read returns -1, then decodes it all at once so
        // multibyte characters are not split.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), "utf-8");
    }
}
