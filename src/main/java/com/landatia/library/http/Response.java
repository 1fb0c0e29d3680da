/*
 * Mutable holder for one request's method, code, type, URL, entity and target class, later filled
 * with its returned data, token, codes and error.
 */
package com.landatia.library.http;

import org.apache.http.HttpEntity;

/**
 * 一次请求及其结果
 */
public class Response {

    public int httpMethod;

    public int requestCode;

    /** 请求类型：1为上传文件 */
    public int requestType;

    public String requestUrl;

    public Class<?> cls;

    public HttpEntity entity;

    /** 返回的数据：先是原始字符串，解析后为cls的对象 */
    public Object data;

    public String token;

    /** 返回数据中的code */
    public int code;

    public int responseCode;

    public String error;
}
