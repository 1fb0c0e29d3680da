/*
 * Checked exception that carries only a message describing a failed HTTP response.
 */
package com.landatia.library.http;

public class HttpResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpResponseException(String message) {
        super(message);
    }
}
