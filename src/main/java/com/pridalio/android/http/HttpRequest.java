/*
 * Describes everything HttpClient applies to one connection, and execute reads each getter once
 * per send. A null body opens no output stream, while an empty string still enables output and
 * sends zero bytes.
 */
package com.pridalio.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * An HTTP request: what {@link HttpClient} sends.
 */
public interface HttpRequest {

    @NonNull
    URL getUrl();

    @NonNull
    String getMethod();

    /**
     * @return read timeout in milliseconds.
     */
    int getReadTimeout();

    /**
     * @return connect timeout in milliseconds.
     */
    int getConnectTimeout();

    /**
     * @return the headers, or null when there are none.
     */
    @Nullable
    Map<String, String> getHeaders();

    /**
     * @return the body, or null when there is none.
     */
    @Nullable
    String getBody();
}
