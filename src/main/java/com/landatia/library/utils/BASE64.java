/*
 * Base64 encoding and decoding with NO_WRAP, so encoded output has no line breaks.
 */
package com.landatia.library.utils;

import android.util.Base64;

public class BASE64 {

    private BASE64() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
