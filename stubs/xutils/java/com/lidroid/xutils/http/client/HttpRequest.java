package com.lidroid.xutils.http.client;

/** Stands in for xUtils 2's HttpRequest, for its HttpMethod: the methods the callers send. */
public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
