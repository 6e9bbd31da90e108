/*
 * Packs a purchase's product type, price and user identity into a compact JSON object, then
 * Base64-encodes it for use as the developer payload, and reads such a string back. The builder
 * checks its three inputs and calls the private constructor, which stores the type as a numeric
 * code, the price in hexadecimal and the user ID only as its Hash.md5 value. encode() produces the
 * Base64 text, and the string constructor reverses it. getProductType and getPrice convert the
 * stored forms back, and verifyUserId compares hashes, so the plain user ID never has to be
 * stored.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.security.Hash;
import com.pridalio.android.util.Validate;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ONE store DeveloperPayload 클래스이다.
 */
public class DeveloperPayload {

    /**
     * Short keys shared by toJsonObject when encoding and by the decoding constructor; renaming
     * one side stops payloads made by the other from being read.
     */
    private static final String KEY_PRODUCT_TYPE = "pt";
    private static final String KEY_PRICE = "p";
    private static final String KEY_USER_ID = "usr";

    /**
     * Codes stored under "pt"; toTypeCode and toTypeName must stay exact inverses, e.g.
     * "AUTO_RENEWABLE" -> 2 -> "AUTO_RENEWABLE".
     */
    private static final int TYPE_CONSUMABLE = 0;
    private static final int TYPE_NON_CONSUMABLE = 1;
    private static final int TYPE_AUTO_RENEWABLE = 2;
    private static final int TYPE_NON_RENEWABLE = 3;

    private final int productType;
    /**
     * Hex form of the decimal price, or null when the input was not an integer string; putOpt then
     * leaves "p" out of the JSON.
     */
    @Nullable private final String price;
    @NonNull private final String userIdHash;

    /**
     * Throws IllegalArgumentException from toTypeCode when the product type name is not one of the
     * four known names.
     */
    private DeveloperPayload(@NonNull String productType,
                             @NonNull String price,
                             @NonNull String userId) {
        this.productType = toTypeCode(productType);
        this.price = toHexString(price);
        this.userIdHash = Hash.md5(userId);
    }

    /**
     * Reverses encode(): Base64 without line wrapping, then JSON; getInt and getString throw
     * JSONException when "pt", "p" or "usr" is missing.
     */
    DeveloperPayload(@NonNull String encodedJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(new String(Base64.decode(encodedJson, Base64.NO_WRAP)));
        this.productType = jsonObject.getInt(KEY_PRODUCT_TYPE);
        this.price = jsonObject.getString(KEY_PRICE);
        this.userIdHash = jsonObject.getString(KEY_USER_ID);
    }

    @NonNull
    String getProductType() {
        return toTypeName(productType);
    }

    @Nullable
    String getPrice() {
        // Turns the stored hex back into decimal text, e.g. "4b0" -> "1200".
        return price == null ? null : fromHexString(price);
    }

    boolean verifyUserId(@NonNull String userId) {
        // An empty stored hash always fails; equalsIgnoreCase lets upper- and lower-case hex
        // digests match.
        return !TextUtils.isEmpty(userIdHash) && userIdHash.equalsIgnoreCase(Hash.md5(userId));
    }

    @NonNull
    String encode() throws JSONException {
        // NO_WRAP keeps the Base64 text on one line, which the constructor above expects when it
        // decodes.
        return Base64.encodeToString(toJsonObject().toString().getBytes(), Base64.NO_WRAP);
    }

    private static int toTypeCode(@NonNull String productType) {
        switch (productType) {
            case "CONSUMABLE":
                return TYPE_CONSUMABLE;
            case "NON_CONSUMABLE":
                return TYPE_NON_CONSUMABLE;
            case "AUTO_RENEWABLE":
                return TYPE_AUTO_RENEWABLE;
            case "NON_RENEWABLE":
                return TYPE_NON_RENEWABLE;
            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    @NonNull
    private static String toTypeName(int productType) {
        switch (productType) {
            case TYPE_CONSUMABLE:
                return "CONSUMABLE";
            case TYPE_NON_CONSUMABLE:
                return "NON_CONSUMABLE";
            case TYPE_AUTO_RENEWABLE:
                return "AUTO_RENEWABLE";
            case TYPE_NON_RENEWABLE:
                return "NON_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product number.");
        }
    }

    @Nullable
    private static String toHexString(@NonNull String price) {
        try {
            // Parses the price as a decimal integer, e.g. "1200" -> "4b0"; text such as "12.5" or
            // "" throws NumberFormatException, and the method then returns null.
            return new BigInteger(price).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static String fromHexString(@NonNull String hexString) {
        try {
            // Radix 16 parse; invalid hex yields null instead of an exception.
            return new BigInteger(hexString, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private JSONObject toJsonObject() throws JSONException {
        return new JSONObject().putOpt(KEY_PRODUCT_TYPE, productType)
                               .putOpt(KEY_PRICE, price)
                               .putOpt(KEY_USER_ID, userIdHash);
    }

    @Nullable
    private String toJsonString() {
        try {
            // Indented by 2 for readability in toString; on JSONException, toString prints
            // "DeveloperPayload: null".
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "DeveloperPayload: " + toJsonString();
    }

    static PayloadBuilder newBuilder() {
        return new PayloadBuilder();
    }

    /**
     * The setters only store values. build() checks all three with Validate.notNullOrEmpty before
     * calling the private constructor, which can still reject an unknown product type.
     */
    static class PayloadBuilder {

        @Nullable private String productType;
        @Nullable private String price;
        @Nullable private String userId;

        private PayloadBuilder() { }

        PayloadBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        PayloadBuilder setPrice(@NonNull String price) {
            this.price = price;
            return this;
        }

        PayloadBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        DeveloperPayload build() {
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");

            return new DeveloperPayload(this.productType, this.price, this.userId);
        }

    }

}
