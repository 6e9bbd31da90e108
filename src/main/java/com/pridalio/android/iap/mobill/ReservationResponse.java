/*
 * Reservation reply that builds a ReservationInfo from its result object on demand.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationResponse extends MobillResponse {
    ReservationResponse(@NonNull final String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    ReservationInfo getReservationInfo() throws JSONException {
        // Requires the result object and throws JSONException when it is missing, although the
        // parent constructor treats it as optional.
        final JSONObject result = getJSONObject().getJSONObject("result");
        return new ReservationInfo(result);
    }
}
