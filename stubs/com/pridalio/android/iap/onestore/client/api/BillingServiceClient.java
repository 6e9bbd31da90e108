// Stand-in for the ONE store service app's billing interface (API v5), which the game reaches on
// the device; the store app is not here. The store's state is kept in this process: its catalogue
// (the "onestore" entries of the ONESTORE products in the Mobill stand-in's data file), whether the
// user has logged in to the store, and the purchases paid and not yet consumed (each paid one is
// told to the Mobill stand-in as sold). It answers
// need-login until a login has gone through, and a purchase screen ends unpaid (USER_CANCELED)
// unless a test has called payNextPurchase(). The store screens that the login and purchase
// intents open are answered by answer(Intent).
package com.pridalio.android.iap.onestore.client.api;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.pridalio.stubs.MobillServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceClient {
    private static final String ACTION_LOGIN = "onestore.standin.LOGIN";
    private static final String ACTION_PURCHASE = "onestore.standin.PURCHASE";
    private static final Map<String, OneStorePurchase> owned = new LinkedHashMap<>();
    private static boolean loggedIn;
    private static boolean payNext;
    private static int orders;

    public BillingServiceClient(Context context) {
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onNeedUpdate();
    }

    /** Test hook: the next purchase screen ends paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Test hook: the user logs out of the store app. */
    public static synchronized void logOut() {
        loggedIn = false;
    }

    /** Test hook (and the paid screen): the store records a paid, not yet consumed purchase. */
    public static synchronized OneStorePurchase buy(String productId, String type, String developerPayload)
            throws JSONException {
        String data = new JSONObject()
                .put("orderId", "ONESTORE-" + (++orders))
                .put("productId", productId)
                .put("type", type)
                .put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", developerPayload).toString();
        OneStorePurchase purchase = new OneStorePurchase(data, "signature-" + orders);
        owned.put(purchase.getPaymentId(), purchase);
        MobillServer.sold(purchase.getPaymentId());
        return purchase;
    }

    /** The purchases the store still holds (bought, not consumed). */
    public static synchronized List<OneStorePurchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    /**
     * The store screen that {@code request} (a login or purchase intent of this client) opens
     * answers with this result Intent: a login goes through; a purchase is paid only after
     * payNextPurchase().
     */
    public static synchronized Intent answer(Intent request) throws JSONException {
        Intent result = new Intent();
        OneStoreResult code = OneStoreResult.RESULT_OK;
        if (ACTION_LOGIN.equals(request.getAction())) {
            loggedIn = true;
        } else if (payNext) {
            payNext = false;
            OneStorePurchase purchase = buy(request.getStringExtra("productId"), request.getStringExtra("type"),
                    request.getStringExtra("developerPayload"));
            result.putExtra("purchaseData", purchase.getPurchaseData())
                    .putExtra("purchaseSignature", purchase.getPurchaseSignature());
        } else {
            code = OneStoreResult.RESULT_USER_CANCELED;
        }
        return result.putExtra("responseCode", code.getCode());
    }

    /**
     * Calls onConnected at once, on the caller's thread, and never onDisconnected or onNeedUpdate;
     * a real client has to reach the store app first, so it reports later and can fail or ask for
     * an update.
     */
    public void connect(ConnectionListener listener) {
        listener.onConnected();
    }

    public void disconnect() {
    }

    public int isBillingSupported(int apiVersion) throws RemoteException {
        synchronized (BillingServiceClient.class) {
            return (loggedIn ? OneStoreResult.RESULT_OK : OneStoreResult.RESULT_NEED_LOGIN).getCode();
        }
    }

    public Intent getLoginIntent(int apiVersion) throws RemoteException {
        return new Intent(ACTION_LOGIN);
    }

    public Intent getPurchaseIntent(int apiVersion, String productId, String type, String productName,
            String developerPayload, String gameUserId, boolean promotionApplicable) throws RemoteException {
        return new Intent(ACTION_PURCHASE).putExtra("productId", productId).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
    }

    public List<OneStorePurchase> getPurchases(int apiVersion, String type)
            throws RemoteException, NeedUpdateException, SecurityException {
        List<OneStorePurchase> list = new ArrayList<>();
        try {
            for (OneStorePurchase purchase : ownedPurchases()) {
                if (type.equals(new JSONObject(purchase.getPurchaseData()).optString("type"))) {
                    list.add(purchase);
                }
            }
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
        return list;
    }

    public List<ProductDetails> getProductDetails(int apiVersion, ArrayList<String> productIds, String type)
            throws RemoteException, NeedUpdateException, SecurityException {
        List<ProductDetails> list = new ArrayList<>();
        JSONArray products = MobillServer.products("ONESTORE");
        try {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                JSONObject listing = product.optJSONObject("onestore");
                if (listing != null && productIds.contains(product.getString("productId"))
                        && type.equals(listing.getString("type"))) {
                    list.add(new ProductDetails(listing.put("productId", product.getString("productId")).toString()));
                }
            }
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
        return list;
    }

    /** Consumes a purchase the store holds; one it does not hold gives RESULT_ERROR. */
    public int consumePurchase(int apiVersion, OneStorePurchase purchase) throws RemoteException {
        synchronized (BillingServiceClient.class) {
            return (owned.remove(purchase.getPaymentId()) != null
                    ? OneStoreResult.RESULT_OK : OneStoreResult.RESULT_ERROR).getCode();
        }
    }
}
