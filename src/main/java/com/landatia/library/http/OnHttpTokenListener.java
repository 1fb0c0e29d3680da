/*
 * Receives HttpManager results; token carries the reply's "token" field when one is present.
 */
package com.landatia.library.http;

public interface OnHttpTokenListener {
    void onResponse(Object result, int requestCode, String token);

    void onFailure(String error, int responseCode, int requestCode, String token);
}
