/*
 * Parses one product's JSON into required price, id and type plus an optional title, keeping the
 * parsed object for toString.
 */
package com.pridalio.android.iap.onestore.client.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    private final String price;
    private final String productId;
    private final String type;
    private final String title; // optional
    private JSONObject json;

    /**
     * Throws JSONException if the string isn't a JSON object or lacks price, productId or type.
     */
    ProductDetails(@NonNull String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
        price = json.getString("price");
        productId = json.getString("productId");
        type = json.getString("type");
        // optString gives an empty string, not an exception, when title is absent.
        title = json.optString("title");
    }

    @NonNull
    public String getPrice() {
        return this.price;
    }

    @NonNull
    public String getProductId() {
        return this.productId;
    }

    @NonNull
    public String getType() {
        return this.type;
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Override public String toString() {
        String string;

        try {
            // Prints the JSON indented by two spaces; on failure, falls back to Object's default
            // string.
            string = this.json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            string = super.toString();
        }

        return string;
    }
}
