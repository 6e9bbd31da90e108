/*
 * Reads the "result" object from the parsed MobillResponse JSON and wraps it in a MobillPurchase;
 * a missing or non-object "result" throws JSONException.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResponse extends MobillResponse {

    PurchaseResponse(@NonNull String content) throws JSONException {
        super(content);
    }

    @NonNull
    MobillPurchase getPurchase() throws JSONException {
        JSONObject resultObject = getJSONObject().getJSONObject("result");
        return new MobillPurchase(resultObject);
    }

}
