/*
 * Collects a URL and two timeouts and hands them to HttpUtils.request with no body and no headers,
 * so it always issues a plain GET.
 */
package com.up.ads.tool.http;

/**
 * A GET request: {@code create().url(u).connectTimeout(ms).readTimeout(ms).build().execute()}.
 */
public class HttpRequestBuilder {
    private String url;
    /**
     * The defaults equal the fixed 15-second timeout of HttpUtils. A value of 0 means
     * HttpURLConnection waits without a limit.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public static HttpRequestBuilder create() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder connectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpRequestBuilder readTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    /** The builder is the request. */
    public HttpRequestBuilder build() {
        return this;
    }

    /** @return the response body, or null when the request fails or the status is not 2xx */
    public String execute() {
        // A null url fails inside request and yields null.
        return HttpUtils.request(url, null, null, connectTimeout, readTimeout);
    }
}
