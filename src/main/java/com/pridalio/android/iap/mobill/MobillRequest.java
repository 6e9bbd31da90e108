/*
 * The base for each HTTP request the Mobill client sends: it fixes the method, the timeouts and
 * the headers, and leaves the URL and body to subclasses, which HttpClient reads through
 * HttpRequest.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the Mobill API: a JSON body sent by POST, with the auth key (the app key) in the
 * "Authorization" header. Subclasses give the URL and the body.
 */
abstract class MobillRequest implements HttpRequest {
    /**
     * Ten seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    @NonNull
    private final Map<String, String> headers = new HashMap<>();

    MobillRequest(@NonNull String authKey) {
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Authorization", authKey);
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return TIMEOUT_MILLIS;
    }

    @Override
    public int getConnectTimeout() {
        return TIMEOUT_MILLIS;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so changing it changes this request's headers.
        return headers;
    }
}
