// Stand-in for Google Play Billing's consumption callback (the store boundary on the device).
package com.pridalio.android.iap.google.billing.api;

public interface ConsumeListener {
    void onConsumeResult(int responseCode, String purchaseToken);
}
