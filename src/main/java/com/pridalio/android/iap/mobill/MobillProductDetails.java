/*
 * Wraps one product record received as JSON, reading each field from the stored JSONObject when
 * asked while keeping the text form captured at construction. The string constructor parses the
 * text and delegates to the JSONObject one; equals, hashCode and toString all rely on that
 * captured text.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillProductDetails {

    /**
     * Equality and hashing compare this text, so two instances match exactly when their serialized
     * JSON is identical.
     */
    private final String jsonString;
    private final JSONObject json;

    MobillProductDetails(@NonNull final JSONObject jsonProductDetails) {
        this.jsonString = jsonProductDetails.toString();
        this.json = jsonProductDetails;
    }

    MobillProductDetails(@NonNull final String jsonProductDetails) throws JSONException {
        this(new JSONObject(jsonProductDetails));
    }

    public String getId() {
        // optString yields an empty string, not null, when the key is absent; the other string
        // getters behave the same way.
        return json.optString("productId");
    }

    public String getSequence() {
        return json.optString("productSeq");
    }

    public String getType() {
        return json.optString("productType");
    }

    public String getTitle() {
        return json.optString("productName");
    }

    public boolean isActivated() {
        final String usingStatus = json.optString("usingStatus");
        // Compared case-insensitively, so "use" or "Use" count as activated; an absent key gives
        // an empty string and therefore false.
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    public String toJsonString(final int indentSpaces) {
        String jsonString = null;
        try {
            jsonString = json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final MobillProductDetails details = (MobillProductDetails) obj;
        return TextUtils.equals(jsonString, details.jsonString);
    }

    @Override
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }
}
