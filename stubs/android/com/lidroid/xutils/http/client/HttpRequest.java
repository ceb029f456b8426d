// Stand-in for xUtils 2 (com.lidroid.xutils): HttpRequest, here only its HttpMethod enum as HttpUtils.send takes it.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
