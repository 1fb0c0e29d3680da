/*
 * Runs HTTP requests in the background and reports the results to one OnHttpTokenListener. Each
 * public request method packs the method, URL, body entity, target class and current requestCode
 * into a fresh Response and starts a new HttpTask with it. The background step calls Server, then
 * reads the reply's JSON "token", "code" and "data" fields, and on code 200 maps "data" into the
 * target class with Gson. onPostExecute calls onResponse when code is 200 and onFailure otherwise.
 * requestCode, listener and isReceiver are instance state, so set them before issuing the requests
 * they should apply to.
 */
package com.landatia.library.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.landatia.library.constants.BaseConstants;
import com.landatia.library.utils.AsyncTaskEx;
import com.landatia.library.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Log tag for the error message logged before onFailure is called.
     */
    private static final String TAG = "HttpManager";

    private static final String UMENG_EVENT_ID = "path";


    /**
     * Stored as Response.error for an IOException that is not a HttpHostConnectException.
     */
    private static final String ERROR_FAIL_CONNECTION = "网络连接不可用,请稍后重试";

    private static final String ERROR_NOT_NETWORK = "网络无连接";

    private static final String ERROR_OTHER = "出现错误了";

    /**
     * Stored as Response.error when JSON or Gson parsing throws.
     */
    private static final String ERROR_PARSE = "无法解析数据";

    /**
     * Passed to showLoadingProgressDialog and dismissProgressDialog around each request.
     */
    private Context context;

    /**
     * The only receiver of results; while it is null, finished requests are dropped without any
     * callback.
     */
    private OnHttpTokenListener listener;

    /**
     * Copied into each Response when it is dispatched, so a change affects only later requests. It
     * is echoed back so that one listener can tell its requests apart.
     */
    private int requestCode = -8802712;

    /**
     * Checked in both onPreExecute and onPostExecute. Changing it while a request is in flight
     * means the dialog calls no longer pair up.
     */
    private boolean isReceiver = true;

    /**
     * @param context used to show the loading dialog
     */
    public HttpManager(Context context) {
        this.context = context;
    }

    /**
     * Get request
     *
     * @param rawPath
     * @param cls
     * @param urlVariables
     */
    public final void doGet(String rawPath, Class<?> cls, Object... urlVariables) {
        // Only GET expands urlVariables. With no variables passed, varargs still gives an empty,
        // non-null array, so buildURL runs the template anyway.
        statistical(rawPath);
        executeAsync(HttpMethod.GET,
                buildURL(rawPath, urlVariables), cls,
                null);
    }

    /**
     * Post request
     *
     * @param rawPath
     * @param cls
     * @param params
     */
    public final void doPost(String rawPath, Class<?> cls,
                             List<NameValuePair> params) {
        statistical(rawPath);
        // The body is URL-encoded form data. A null list gives a null entity, and Server then
        // sends a POST with no body.
        executeAsync(HttpMethod.POST, rawPath, cls, buildEntity(params));
    }

    /**
     * Post request
     *
     * @param rawPath
     * @param cls
     * @param params
     */
    public final void doPost(String rawPath, Class<?> cls,
                             JSONObject params) {
        statistical(rawPath);
        // The body is the JSON text as a UTF-8 string entity; a null object means no body.
        executeAsync(HttpMethod.POST, rawPath, cls, buildEntity(params));
    }

    /**
     * Put request
     *
     * @param rawPath
     * @param cls
     * @param params
     */
    public final void doPut(String rawPath, Class<?> cls, List<NameValuePair> params) {
        statistical(rawPath);
        // Same as the form-data POST, but sent as PUT.
        executeAsync(HttpMethod.PUT, rawPath, cls, buildEntity(params));
    }

    /**
     * Put request
     *
     * @param rawPath
     * @param cls
     * @param params
     */
    public final void doPut(String rawPath, Class<?> cls, JSONObject params) {
        statistical(rawPath);
        // Same as the JSON POST, but sent as PUT.
        executeAsync(HttpMethod.PUT, rawPath, cls, buildEntity(params));
    }

    /**
     * Construct HttpEntity
     */
    private HttpEntity buildEntity(List<NameValuePair> pairs) {
        // Returns null for null pairs, and also when the encoding exception is swallowed below.
        HttpEntity httpEntity = null;
        if (pairs != null) {
            try {
                httpEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // *Can never happen *//
            }
        }
        return httpEntity;
    }

    /**
     * Construct HttpEntity
     */
    private HttpEntity buildEntity(JSONObject jsonObject) {
        HttpEntity httpEntity = null;
        if (jsonObject != null) {
            httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
        }
        return httpEntity;
    }

    /**
     * Execute asynchronous request ({@link HttpTask}).
     *
     * @param httpMethod
     * @param url
     * @param entity
     */
    private void executeAsync(int httpMethod, String url, Class<?> cls,
                              HttpEntity entity) {
        // The Response object carries the request into the task and comes back out as the result,
        // so one object holds both.
        Response response = new Response();
        response.httpMethod = httpMethod;
        response.requestCode = requestCode;
        response.requestUrl = url;
        response.cls = cls;
        response.entity = entity;
        // Any value other than 1 sends the task through Server.request rather than uploadFile.
        response.requestType = -8802712;
        HttpTask httpTask = new HttpTask();
        httpTask.execute(response);
    }

    /**
     * Upload files
     *
     * @param rawPath
     * @param mult
     * @param cls
     */
    public void executeUpload(String rawPath, MultipartEntity mult, Class<?> cls) {
        // The upload goes to rawPath unchanged (no template expansion) and uses the same HttpTask,
        // so dialog and listener handling match the other requests.
        statistical(rawPath);
        Response response = new Response();
        response.httpMethod = HttpMethod.POST;
        response.requestCode = requestCode;
        response.requestUrl = rawPath;
        response.cls = cls;
        response.entity = mult;
        // request type 1 marks an upload
        response.requestType = 1;
        HttpTask httpTask = new HttpTask();
        httpTask.execute(response);
    }

    /**
     * Each request creates a new task, and the task mutates the Response it is given.
     */
    class HttpTask extends AsyncTaskEx<Response, Void, Response> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isReceiver) {
                showLoadingProgressDialog(context);
            }
        }

        @Override
        protected Response doInBackground(Response... response) {
            Response responseHttp = response[0];
            try {
                switch (responseHttp.requestType) {
                    case 1:
                        // uploadFile catches its own errors and leaves data null on a non-200
                        // status or a failure. The parsing block is then skipped, and code is not
                        // set to 200 here.
                        responseHttp = Server.uploadFile(responseHttp);
                        break;
                    default:
                        // On a non-200 status, Server.request sets code to 500 and error to the
                        // reason phrase and leaves data null, so the listener gets onFailure.
                        responseHttp = Server.request(responseHttp);
                        break;
                }
                if (responseHttp.data != null) {
                    LogUtil.info(this.getClass(), responseHttp.data.toString());
                    // A body that is not a JSON object throws JSONException, which ends up as
                    // ERROR_PARSE with responseCode 500.
                    JSONObject jsonObject = new JSONObject(
                            responseHttp.data.toString());
                    // The token is read before code is checked, so onFailure also receives it.
                    if (!jsonObject.isNull("token")) {
                        responseHttp.token = jsonObject
                                .getString("token");
                    }
                    // The envelope is only unpacked when a target class is given. Example: with
                    // cls null, a body {"code":500} takes the else branch, code becomes 200, and
                    // data stays the raw string.
                    if (responseHttp.cls != null && !jsonObject.isNull("code")) {
                        responseHttp.code = jsonObject.getInt("code");
                        // Android's getString returns the JSON text for an object or array value,
                        // which Gson then parses.
                        responseHttp.data = jsonObject
                                .getString("data");
                        if (responseHttp.code == 200) {
                            if (responseHttp.cls != null) {
                                Gson gson = new GsonBuilder().create();
                                // A mismatch between the JSON and cls throws a JsonParseException
                                // subtype, which ends up as ERROR_PARSE.
                                responseHttp.data = gson.fromJson(
                                        (String) responseHttp.data,
                                        responseHttp.cls);
                            }
                        } else if (responseHttp.code == 500) {
                            // For code 500 the user-facing text comes from "message", and
                            // responseCode is set so that onFailure receives 500.
                            responseHttp.error = jsonObject
                                    .getString("message");
                            responseHttp.responseCode = 500;
                        } else {
                            // For any other code, the "data" text becomes the error; responseCode
                            // is left unset.
                            throw new HttpResponseException(
                                    (String) responseHttp.data);
                        }
                    } else {
                        responseHttp.code = 200;
                    }
                }
            } catch (HttpResponseException e) {
                responseHttp.error = e.getMessage() == null ? ERROR_OTHER
                        : e.getMessage();
            } catch (JsonParseException | JSONException e) {
                responseHttp.error = ERROR_PARSE;
                responseHttp.responseCode = 500;
            } catch (HttpHostConnectException e) {
                responseHttp.error = ERROR_NOT_NETWORK;
                responseHttp.responseCode = 500;
            } catch (IOException e) {
                responseHttp.error = ERROR_FAIL_CONNECTION;
                responseHttp.responseCode = 500;
            } catch (RuntimeException e) {
                responseHttp.error = ERROR_OTHER;
                responseHttp.responseCode = 500;
            } catch (Exception e) {
                responseHttp.error = ERROR_OTHER;
                responseHttp.responseCode = 500;
            }
            // The same object is returned in every case; exceptions become error fields instead of
            // propagating.
            return responseHttp;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            if (isReceiver) {
                dismissProgressDialog(context);
            }
            if (listener != null) {
                // Success depends only on code, while responseCode carries the failure kind to
                // onFailure.
                if (response.code == 200) {
                    listener.onResponse(response.data, response.requestCode,
                            response.token);
                } else {
                    // error can be null here, for example after an upload that returned no body.
                    if (response.error != null) {
                        Log.e(TAG, response.error);
                    }
                    listener.onFailure(response.error, response.responseCode,
                            response.requestCode, response.token);
                }

            }
        }
    }

    /**
     * Execution statistics
     *
     * @param url
     */
    private void statistical(String url) {
        if (BaseConstants.PRODUCTION_MODEL) {
        }
    }

    /**
     * Applies only to requests issued after this call, because executeAsync copies the value.
     */
    public void addRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Turns off dialog handling for every later request on this manager; no method turns it back
     * on.
     */
    public void unReceiverBroadcast() {
        this.isReceiver = false;
    }

    /**
     * Replaces any previous listener, and pending tasks report to whichever listener is set when
     * they finish.
     */
    public void setListener(OnHttpTokenListener listener) {
        this.listener = listener;
    }

    public String buildURL(String path, Object... urlVariables) {
        // Null variables return the path unchanged; otherwise UriTemplate expands path with the
        // variables.
        if (urlVariables != null) {
            UriTemplate uriTemplate = new UriTemplate(path);
            URI uri = uriTemplate.expand(urlVariables);
            path = uri.toString();
        }
        return path;
    }

}
