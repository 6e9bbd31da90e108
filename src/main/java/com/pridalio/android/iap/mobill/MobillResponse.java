/*
 * Parses a server reply envelope made of a required header object and an optional result object,
 * and answers status questions from it. The header supplies the result code, the message and the
 * success flag, while a traceError object nested inside result supplies extra error detail.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class MobillResponse {

    @NonNull
    private final String responseBody;
    @NonNull
    private final JSONObject json;
    @NonNull
    private final JSONObject header;
    @Nullable
    private JSONObject traceError;

    MobillResponse(@NonNull final String jsonResponse) throws JSONException {
        responseBody = jsonResponse;

        json = new JSONObject(responseBody);
        // getJSONObject throws JSONException when the reply has no header object, so construction
        // fails rather than leaving header null.
        header = json.getJSONObject("header");

        final JSONObject result = json.optJSONObject("result");
        if (result != null) {
            traceError = result.optJSONObject("traceError");
        }
    }

    int getResultCode() {
        // When resultCode is missing, the code falls back to DEVELOPER_ERROR (9).
        return header.optInt("resultCode", MobillResult.DEVELOPER_ERROR);
    }

    @Nullable
    String getResultMessage() {
        return header.optString("resultMessage");
    }

    boolean hasTraceError() {
        return traceError != null;
    }

    int getTraceErrorCode() {
        return traceError != null ? traceError.optInt("code") : 0;
    }

    @Nullable
    String getTraceErrorMessage() {
        return traceError != null ? traceError.optString("message") : null;
    }

    boolean isSuccessful() {
        // Both conditions are needed: a header with resultCode 0 but no isSuccessful flag gives
        // false, because optBoolean defaults to false.
        return this.getResultCode() == 0 && header.optBoolean("isSuccessful");
    }

    boolean isFailure() {
        return !this.isSuccessful();
    }

    @NonNull
    public JSONObject getJSONObject() {
        return json;
    }

    @Nullable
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
    public String toString() {
        return responseBody;
    }
}
