// Stand-in for Google Play Billing's product-details callback (the store boundary on the device).
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.Nullable;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetailsResult(int responseCode, @Nullable List<SkuDetails> details);
}
