/*
 * Wraps a Base64-encoded JSON payment payload and reads the currency, price, micro-unit price and
 * nested user ID from it. The constructor decodes and parses it once and requires a "userSession"
 * object. Other keys are looked up only when a getter runs, so a missing key throws JSONException
 * from that getter.
 */
package com.pridalio.android.iap.google.session;

import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class PaymentInfo {
    private static class UserSession {
        @NonNull
        private final JSONObject json;

        UserSession(@NonNull JSONObject json) {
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
    private final UserSession userSession;

    private PaymentInfo(@NonNull JSONObject json) throws JSONException {
        this.json = json;

        userSession = new UserSession(json.getJSONObject("userSession"));
    }

    public PaymentInfo(@NonNull String encodedPayload) throws JSONException {
        // Decodes without line wrapping and builds the String with the platform default charset
        // before parsing. Malformed JSON or a missing "userSession" object throws JSONException
        // here.
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    @NonNull
    public String getCurrency() throws JSONException {
        return json.getString("currency");
    }

    @NonNull
    public String getPrice() throws JSONException {
        return json.getString("price");
    }

    public long getPriceMicros() throws JSONException {
        return json.getLong("priceMicros");
    }

    @NonNull
    public String getUserId() throws JSONException {
        return userSession.getUserId();
    }
}
