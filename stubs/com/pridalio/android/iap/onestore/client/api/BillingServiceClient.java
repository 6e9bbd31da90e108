// Stand-in for the ONE store service app's billing interface (API v5), which the game reaches on
// the device; the store app is not here. The store's state is kept in this process: its product
// catalog (read from onestore-products.json beside this class), whether the user has logged in to
// the store, and the purchases paid and not yet consumed. It answers need-login until a login has
// gone through, and every purchase screen ends unpaid unless a test's own call (payNext) makes the
// next one pay. The store screens (login, purchase) are answered by answer(Intent).
package com.pridalio.android.iap.onestore.client.api;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class BillingServiceClient {
    static final String ACTION_LOGIN = "onestore.standin.LOGIN";
    static final String ACTION_PURCHASE = "onestore.standin.PURCHASE";

    private static boolean loggedIn;
    private static boolean payNext;
    private static int orders;
    private static final List<OneStorePurchase> owned = new ArrayList<>();

    public BillingServiceClient(Context context) {
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onNeedUpdate();
    }

    public void connect(ConnectionListener listener) {
        listener.onConnected();
    }

    public void disconnect() {
    }

    public int isBillingSupported(int apiVersion) throws RemoteException {
        synchronized (owned) {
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
        synchronized (owned) {
            for (OneStorePurchase purchase : owned) {
                if (type.equals(typeOf(purchase))) {
                    list.add(purchase);
                }
            }
        }
        return list;
    }

    public List<ProductDetails> getProductDetails(int apiVersion, ArrayList<String> productIds, String type)
            throws RemoteException, NeedUpdateException, SecurityException {
        List<ProductDetails> list = new ArrayList<>();
        try (InputStream in = BillingServiceClient.class.getResourceAsStream("onestore-products.json")) {
            JSONArray catalog = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject product = catalog.getJSONObject(i);
                if (productIds.contains(product.getString("productId")) && type.equals(product.getString("type"))) {
                    list.add(new ProductDetails(product.toString()));
                }
            }
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
        return list;
    }

    /** Consumes a purchase the store holds; one it does not hold gives RESULT_ERROR. */
    public int consumePurchase(int apiVersion, OneStorePurchase purchase) throws RemoteException {
        synchronized (owned) {
            for (Iterator<OneStorePurchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPaymentId().equals(purchase.getPaymentId())) {
                    it.remove();
                    return OneStoreResult.RESULT_OK.getCode();
                }
            }
        }
        return OneStoreResult.RESULT_ERROR.getCode();
    }

    /** A test's own call: the next purchase screen ends paid. */
    public static void payNext() {
        synchronized (owned) {
            payNext = true;
        }
    }

    /** The user logs out of the store app. */
    public static void logOut() {
        synchronized (owned) {
            loggedIn = false;
        }
    }

    /**
     * The store screen that {@code request} opens (a login or purchase intent from this client)
     * answers: the result Intent it returns to its caller. A login goes through; a purchase is
     * paid (and held by the store until consumed) only when payNext was called before.
     */
    public static Intent answer(Intent request) throws JSONException {
        Intent result = new Intent();
        synchronized (owned) {
            OneStoreResult code = OneStoreResult.RESULT_OK;
            if (ACTION_LOGIN.equals(request.getAction())) {
                loggedIn = true;
            } else if (!payNext) {
                code = OneStoreResult.RESULT_USER_CANCELED;
            } else {
                payNext = false;
                String data = new JSONObject().put("orderId", "ONESTORE-ORDER-" + (++orders))
                        .put("productId", request.getStringExtra("productId"))
                        .put("type", request.getStringExtra("type"))
                        .put("developerPayload", request.getStringExtra("developerPayload"))
                        .put("purchaseTime", System.currentTimeMillis()).toString();
                String signature = Integer.toHexString(data.hashCode());
                owned.add(new OneStorePurchase(data, signature));
                result.putExtra("purchaseData", data).putExtra("purchaseSignature", signature);
            }
            return result.putExtra("responseCode", code.getCode());
        }
    }

    private static String typeOf(OneStorePurchase purchase) {
        try {
            return new JSONObject(purchase.getPurchaseData()).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }
}
