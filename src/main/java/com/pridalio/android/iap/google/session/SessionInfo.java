/*
 * Decodes a Base64 JSON session payload and exposes the user ID from its nested "userSession"
 * object. That object is required at construction, while a missing "userId" only throws when
 * getUserId is called.
 */
package com.pridalio.android.iap.google.session;

import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class SessionInfo {
    private static class SessionUser {
        @NonNull
        private final JSONObject json;

        SessionUser(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        String getUserId() throws JSONException {
            return json.getString("userId");
        }
    }

    @NonNull
    private final JSONObject json;

    @NonNull
    private final SessionUser userSession;

    private SessionInfo(@NonNull JSONObject json) throws JSONException {
        this.json = json;

        userSession = new SessionUser(json.getJSONObject("userSession"));
    }

    public SessionInfo(@NonNull String encodedPayload) throws JSONException {
        // Decodes without line wrapping and uses the default charset. Malformed JSON throws
        // JSONException.
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    @NonNull
    public String getUserId() throws JSONException {
        return userSession.getUserId();
    }
}
