package com.pridalio.android.iap.mobill;

/**
 * Input for consumePurchase. No caller builds one, and the client answers that consumption is not
 * supported, so it holds nothing.
 */
public class ConsumptionParams {
}
