/*
 * Converts a value to JSON text through JSONObject.wrap, failing in the constructor rather than in
 * toString when the value cannot be wrapped.
 */
package com.pridalio.android.util;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text of a value: a {@link java.util.Map} becomes an object, a collection or an array becomes
 * an array (nested values likewise).
 */
public class Json {

    private final Object value;

    /**
     * @throws JSONException when the value has no JSON form.
     */
    public Json(@Nullable Object object) throws JSONException {
        value = JSONObject.wrap(object);
        // wrap returns null for values it cannot convert. A null argument is wrapped to
        // JSONObject.NULL instead, so it does not throw and prints as "null".
        if (value == null) {
            throw new JSONException("Not convertible to JSON: " + object);
        }
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
