// Stand-in for Google Play Billing's connection callback (the store boundary on the device).
package com.pridalio.android.iap.google.billing.api;

public interface BillingSetupListener {
    void onSetupFinished(int responseCode);

    void onDisconnected();
}
