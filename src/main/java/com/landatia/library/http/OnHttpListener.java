/*
 * Success and failure callbacks without a token; HttpManager takes OnHttpTokenListener instead.
 */
package com.landatia.library.http;

public interface OnHttpListener {
    void onResponse(Object result, int requestCode);

    void onFailure(String error, int responseCode, int requestCode);

}
