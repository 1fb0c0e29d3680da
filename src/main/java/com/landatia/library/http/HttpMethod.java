/*
 * Integer codes for HTTP verbs. Server.exchange builds GET, PUT and POST requests and sends any
 * other code as GET.
 */
package com.landatia.library.http;

public class HttpMethod {

    public static final int GET = 0;

    public static final int HEAD = 1;

    public static final int PUT = 2;

    public static final int DELETE = 3;

    public static final int POST = 4;

    public static final int OPTIONS = 5;

}
