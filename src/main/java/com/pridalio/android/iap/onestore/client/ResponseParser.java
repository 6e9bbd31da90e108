/*
 * Static helpers that turn what a store screen returns into a result code and a purchase object.
 * Failures come back as RESULT_ERROR or null instead of exceptions, so callers only need to check
 * the returned value.
 */
package com.pridalio.android.iap.onestore.client;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

import org.json.JSONException;

/**
 * Reads the answers of the ONE store screens that the proxy activities start.
 */
final class ResponseParser {

  private ResponseParser() {
  }

  /**
   * The result code the store put in its answer; no answer is RESULT_ERROR.
   */
  @NonNull
  static OneStoreResult parseResult(@Nullable Intent data) {
    if (data == null) {
      return OneStoreResult.RESULT_ERROR;
    }
    // An intent that is present but has no "responseCode" extra also maps to RESULT_ERROR, because
    // that code is the default passed to getIntExtra.
    return OneStoreResult.fromCode(data.getIntExtra("responseCode", OneStoreResult.RESULT_ERROR.getCode()));
  }

  /**
   * Null when there is no purchase data or it is not valid JSON.
   */
  @Nullable
  static OneStorePurchase parsePurchase(@Nullable String data, @Nullable String signature) {
    // Both a null and an empty purchase string give null before any parsing is tried, and the
    // signature is passed on unchecked.
    if (TextUtils.isEmpty(data)) {
      return null;
    }
    try {
      return new OneStorePurchase(data, signature);
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }
}
