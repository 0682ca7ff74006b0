// Small replacement for xUtils' HttpRequest: only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
