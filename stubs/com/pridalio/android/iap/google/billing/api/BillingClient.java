// Stand-in for Google Play Billing's client (the store on the device, driven by
// BillingClientHelper). It connects with the answer a test has set (0 unless setSetupResponse is
// called), lists the Play catalogue ("play" entries of the GG products in the Mobill stand-in's data
// file) and answers unpaid: a purchase flow ends as USER_CANCELED (1) unless a test has called
// payNextPurchase(). Owned purchases stay until consumed; each paid one is told to the
// Mobill stand-in as sold (it verifies no other receipt). Answers arrive on the main thread.
package com.pridalio.android.iap.google.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.stubs.MobillServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int setupResponse;
    private static boolean payNext;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BillingConfig config;
    private boolean ready;

    private BillingClient(BillingConfig config) {
        this.config = config;
    }

    /** Test hook: the response code of the next connections (0 connects, 3 is billing unavailable). */
    public static synchronized void setSetupResponse(int responseCode) {
        setupResponse = responseCode;
    }

    /** Test hook: the next purchase flow is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Test hook (and the paid flow): the store records a paid, not yet consumed purchase. */
    public static synchronized Purchase buy(String productId, String developerPayload) throws JSONException {
        JSONObject receipt = new JSONObject()
                .put("orderId", "GPA.0000-" + (++orders))
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("developerPayload", developerPayload);
        Purchase purchase = new Purchase(receipt.toString(), "signature-" + orders);
        owned.put(purchase.getToken(), purchase);
        MobillServer.sold(purchase.getToken());
        return purchase;
    }

    /** The purchases the store still holds (bought, not consumed). */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void startConnection(final BillingSetupListener listener) {
        final int responseCode;
        synchronized (BillingClient.class) {
            responseCode = setupResponse;
        }
        ready = responseCode == 0;
        main.post(() -> listener.onSetupFinished(responseCode));
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        int responseCode = 4;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (listing(params.getProductId(), params.getProductType()) != null) {
                responseCode = payNext ? 0 : 1;
                try {
                    purchases = payNext ? Collections.singletonList(buy(params.getProductId(), params.getDeveloperPayload())) : null;
                } catch (JSONException e) {
                    responseCode = 6;
                }
                payNext = false;
            }
        }
        final int code = responseCode;
        final List<Purchase> result = purchases;
        main.post(() -> config.onPurchaseResult(code, result));
    }

    public void querySkuDetailsAsync(SkuDetailsQuery query, final SkuDetailsListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        int responseCode = 0;
        try {
            for (String productId : query.getProductIds()) {
                JSONObject listing = listing(productId, query.getProductType());
                if (listing != null) {
                    details.add(new SkuDetails(new JSONObject(listing.toString()).put("productId", productId).toString()));
                }
            }
        } catch (JSONException e) {
            responseCode = 6;
        }
        final int code = responseCode;
        main.post(() -> listener.onSkuDetailsResult(code, details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases()) {
            if (listing(purchase.getProductId(), skuType) != null) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(0, purchases);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeListener listener) {
        final int responseCode;
        synchronized (BillingClient.class) {
            responseCode = owned.remove(purchaseToken) != null ? 0 : 8;
        }
        main.post(() -> listener.onConsumeResult(responseCode, purchaseToken));
    }

    /** The Play listing of a product of this store type, or null when Play does not sell it. */
    private static JSONObject listing(String productId, String skuType) {
        JSONArray products = MobillServer.products("GG");
        for (int i = 0; i < products.length(); i++) {
            JSONObject listing = products.optJSONObject(i).optJSONObject("play");
            if (listing != null && productId.equals(products.optJSONObject(i).optString("productId"))
                    && listing.optString("type").equals(skuType)) {
                return listing;
            }
        }
        return null;
    }

    public static class Builder {
        private BillingConfig config;

        public Builder setConfig(BillingConfig config) {
            this.config = config;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(config);
        }
    }
}
