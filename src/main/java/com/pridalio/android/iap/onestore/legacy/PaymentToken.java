/*
 * Parses a JSON payment token that holds a hex payment sequence under "p" and a user id hash under
 * "uId". It returns the sequence in decimal and checks whether the token belongs to a given user.
 */
package com.pridalio.android.iap.onestore.legacy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.security.Hash;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentToken {

    private static final String KEY_ENCODED_SEQ = "p";
    private static final String KEY_USER_ID_HASH = "uId";

    private String encodedSeq;
    private String userIdHash;

    public PaymentToken(@NonNull String json) throws JSONException {
        this(new JSONObject(json));
    }

    private PaymentToken(@NonNull JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when a key is missing, so construction fails instead of
        // leaving a field null.
        encodedSeq = jsonObject.getString(KEY_ENCODED_SEQ);
        userIdHash = jsonObject.getString(KEY_USER_ID_HASH);
    }

    @Nullable
    public String getPaymentSeq() {
        return hexToDecimal(encodedSeq);
    }

    public boolean matchesUserId(@NonNull String userId) {
        // Compares, ignoring case, against Hash.md5 of userId; an empty stored hash never matches.
        return !TextUtils.isEmpty(userIdHash) && userIdHash.equalsIgnoreCase(Hash.md5(userId));
    }

    @Nullable
    private static String hexToDecimal(@NonNull String str) {
        try {
            // Converts from radix 16 to radix 10, so "1f" becomes "31". Text that is not valid hex
            // gives null.
            return new BigInteger(str, 16).toString(10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
