/*
 * Exercises ToastIap with store code GG against the BillingClient of the billing api package and
 * MobillServer. Each test resets the billing setup answer, initialises the service on the test
 * thread, then buys, queries or reprocesses purchases. It checks both the store side, where
 * consumed purchases leave the owned list, and the payment records at MobillServer. The helpers
 * owned, queryPurchases and purchase wrap the callbacks in await, so each test reads as a straight
 * sequence of steps.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.util.Base64;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.google.billing.api.BillingClient;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.google.session.PurchaseLogDatabase;
import com.pridalio.stubs.MobillServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The ToastIap jobs with store code GG, against the Play Billing and Mobill stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ToastIapGoogleTest extends IapJobsTest {

    @Before
    public void setUp() {
        // Every test starts from the same setup answer; storeNotReadyFailsTheProductQuery replaces
        // it with BILLING_UNAVAILABLE before initialising.
        BillingClient.setSetupResponse(0);
    }

    private void initialize() {
        // Runs on the test's UI thread; the off-thread test calls it from a worker to get the
        // IllegalStateException.
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("app-key").setStoreCode("GG").build());
    }

    /**
     * True while the store's owned list has a purchase with this order id; the tests take its
     * absence to mean the purchase was consumed.
     */
    private static boolean owned(String orderId) {
        for (Purchase p : BillingClient.ownedPurchases()) {
            if (p.getOrderId().equals(orderId)) {
                return true;
            }
        }
        return false;
    }

    private List<IapPurchase> queryPurchases(boolean consumable) throws Exception {
        final IapResult[] result = new IapResult[1];
        final List<IapPurchase> purchases = new ArrayList<>();
        IapService.PurchasesResponseListener answer = (r, list) -> {
            if (list != null) {
                purchases.addAll(list);
            }
            result[0] = r;
        };
        if (consumable) {
            ToastIap.queryConsumablePurchases(activity, answer);
        } else {
            ToastIap.queryActivatedPurchases(activity, answer);
        }
        // A failed query fails the test with the result's text, so callers only get purchases from
        // a successful one.
        if (!await(() -> result[0]).isSuccess()) {
            fail(result[0].toString());
        }
        return purchases;
    }

    private IapPurchaseResult purchase(String productId) throws Exception {
        ToastIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        // Waits for the first update, then demands exactly one, so a duplicate delivery for a
        // single flow fails here.
        await(() -> !updates.isEmpty());
        assertEquals(1, updates.size());
        return updates.get(0);
    }

    @Test
    public void setupReprocessesTheStoresUnconsumedPurchases() throws Exception {
        // Bought with an empty payload before initialize, so only the store knows it until setup
        // reprocesses it.
        Purchase pending = BillingClient.buy("gem_pack_100", "");

        initialize();

        // The store no longer owning the order shows that setup consumed it.
        await(() -> !owned(pending.getOrderId()));
        JSONObject payment = payment("gem_pack_100");
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
        // The 0.001 delta allows for the double stored for 1.99.
        assertEquals(1.99, payment.getDouble("price"), 0.001);
    }

    @Test
    public void queryProductDetailsJoinsMobillProductsWithPlayDetails() throws Exception {
        initialize();
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();

        assertTrue(queryProductDetails(details, invalid).isSuccess());
        assertEquals(2, details.size());
        assertEquals("gem_pack_100", details.get(0).getProductId());
        // Micros are the price times a million: 1.99 × 1,000,000 = 1,990,000, matching "$1.99".
        assertEquals(1990000, details.get(0).getPriceAmountMicros());
        assertEquals("$1.99", details.get(0).getLocalizedPrice());
        // The second entry is the subscription, with a one-month period.
        assertEquals("P1M", details.get(1).getSubscriptionPeriod());
        // Active at Mobill but not sold on Google Play; the stopped product is left out.
        assertEquals(1, invalid.size());
        assertEquals("gem_pack_500", invalid.get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseFlowEndsCanceledForEveryRegisteredListener() throws Exception {
        List<IapPurchaseResult> other = new ArrayList<>();
        IapService.PurchasesUpdatedListener removed = other::addAll;
        ToastIap.registerPurchasesUpdatedListener(removed);
        // Registered, then unregistered before the flow, so other must stay empty at the end.
        ToastIap.unregisterPurchasesUpdatedListener(removed);
        initialize();

        IapPurchaseResult result = purchase("gem_pack_100");

        assertEquals(IapResult.USER_CANCELED, result.getResult().getCode());
        // A canceled flow hands over no purchase and leaves no payment at MobillServer.
        assertNull(result.getPurchase());
        assertNull(payment("gem_pack_100"));
        assertTrue(other.isEmpty());
    }

    @Test
    public void initializeOffTheUiThreadIsRefusedAndTheServiceKeepsItsListener() throws Exception {
        initialize();
        // The second call runs on a worker thread and must throw without taking away the listener
        // of the first initialisation, as the purchase below shows.
        Throwable thrown = thrownOffTheUiThread(this::initialize);
        assertTrue(String.valueOf(thrown), thrown instanceof IllegalStateException);

        assertEquals(IapResult.USER_CANCELED, purchase("gem_pack_100").getResult().getCode());
    }

    @Test
    public void paidPurchaseIsVerifiedMarkedAndConsumed() throws Exception {
        initialize();
        // Without this call the next flow ends canceled, as in the unpaid test.
        BillingClient.payNextPurchase();

        IapPurchaseResult result = purchase("gem_pack_100");

        assertTrue(result.getResult().toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals(userId, purchase.getUserId());
        assertEquals("USD", purchase.getPriceCurrencyCode());
        assertEquals("VERIFY_COMPLETED", payment("gem_pack_100").getString("status"));
        // The purchase's payment sequence is the one MobillServer recorded for that payment.
        assertEquals(purchase.getPaymentSequence(), payment("gem_pack_100").getString("paymentSeq"));
        // owned matches on order ids, so the payment id is passed in as one here.
        assertTrue(!owned(purchase.getPaymentId()));
    }

    @Test
    public void queryConsumablePurchasesReprocessesFirst() throws Exception {
        initialize();
        // Bought after initialize, so setup never saw it and only the query's reprocessing can
        // consume it.
        Purchase pending = BillingClient.buy("gem_pack_100", "");

        List<IapPurchase> purchases = queryPurchases(true);

        assertEquals(1, purchases.size());
        assertEquals("gem_pack_100", purchases.get(0).getProductId());
        assertTrue(!owned(pending.getOrderId()));
    }

    @Test
    public void queryActivatedPurchasesListsTheSubscription() throws Exception {
        initialize();
        BillingClient.payNextPurchase();
        assertTrue(purchase("vip_monthly").isSuccess());

        List<IapPurchase> purchases = queryPurchases(false);

        assertEquals(1, purchases.size());
        assertEquals("AUTO_RENEWABLE", purchases.get(0).getProductType());
        assertTrue(purchases.get(0).getExpiryTime() > System.currentTimeMillis());
        assertTrue(owned(purchases.get(0).getPaymentId())); // subscriptions are not consumed
    }

    @Test
    public void newUserIdReprocessesForThatUser() throws Exception {
        ToastSdk.setUserId(""); // no user yet: setup reprocesses nothing
        initialize();
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // setup finishes
        Purchase pending = BillingClient.buy("gem_pack_100", "");

        // Setting a user starts reprocessing for that user, which consumes the purchase bought
        // while no user was set.
        ToastSdk.setUserId(userId);

        await(() -> !owned(pending.getOrderId()));
        assertNotNull(payment("gem_pack_100"));
    }

    @Test
    public void legacyPurchasesAreVerifiedAndDeleted() throws Exception {
        // The payload is Base64 of a JSON object holding the user id and the price as micros,
        // currency and text.
        String payload = Base64.encodeToString(new JSONObject()
                .put("userSession", new JSONObject().put("userId", userId))
                .put("priceMicros", 1990000).put("currency", "USD").put("price", "1.99")
                .toString().getBytes(), Base64.NO_WRAP);
        Purchase bought = BillingClient.buy("gem_pack_100", payload);
        BillingClient.newBuilder(activity).build().consumeAsync(bought.getToken(), (code, token) -> { }); // only the log holds it
        PurchaseLogDatabase db = new PurchaseLogDatabase(activity);
        // The table must exist before the two rows go in.
        db.createTable();
        db.insertPurchase("legacy-seq", bought.getOriginalJson(), "signature", "gem_pack_100", userId, "GG", "PAID", "0");
        String forged = new JSONObject(bought.getOriginalJson()).put("orderId", "GPA.forged")
                .put("purchaseToken", "forged").put("token", "forged").toString(); // no store sold it
        // Both rows name the same user and product; only the forged one carries ids the store
        // never issued.
        db.insertPurchase("forged-seq", forged, "signature", "gem_pack_100", userId, "GG", "PAID", "0");
        initialize();

        List<IapPurchase> purchases = queryPurchases(true);

        assertEquals(1, db.getPurchases().size()); // the forged receipt is refused and kept
        assertEquals(1, purchases.size());
        // Only the real receipt comes back, under the store's order id.
        assertEquals(bought.getOrderId(), purchases.get(0).getPaymentId());
    }

    @Test
    public void refundedAndAlreadyConsumedPaymentsAreStillConsumedOnThePlayStore() throws Exception {
        Purchase refunded = BillingClient.buy("gem_pack_100", "");
        Purchase consumed = BillingClient.buy("gem_pack_100", "");
        // MobillServer already holds these two payments with those statuses before setup sees
        // them.
        MobillServer.mark(refunded.getToken(), "REFUNDED");
        MobillServer.mark(consumed.getToken(), "VERIFY_COMPLETED");
        initialize();

        List<IapPurchase> purchases = queryPurchases(true);

        // Both are consumed on the store whatever their status at MobillServer.
        assertTrue(!owned(refunded.getOrderId()) && !owned(consumed.getOrderId()));
        // Only the one Mobill kept is listed: it was already completed before.
        assertEquals(1, purchases.size());
        assertEquals(consumed.getOrderId(), purchases.get(0).getPaymentId());
    }

    @Test
    public void purchaseFlowErrors() throws Exception {
        initialize();
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, purchase("starter_bundle").getResult().getCode()); // stopped at Mobill
        // purchase expects exactly one update, so earlier ones are cleared between flows.
        updates.clear();
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, purchase("no_such_product").getResult().getCode());
        updates.clear();
        // Emptying the user id is enough to refuse the next purchase, even though setup succeeded.
        ToastSdk.setUserId("");
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, purchase("gem_pack_100").getResult().getCode());
    }

    @Test
    public void storeNotReadyFailsTheProductQuery() throws Exception {
        // The setup failure code comes back unchanged from the later product query.
        BillingClient.setSetupResponse(IapResult.BILLING_UNAVAILABLE);
        initialize();
        final IapResult[] result = new IapResult[1];

        ToastIap.queryProductDetails(activity, (r, d, i) -> result[0] = r);

        assertEquals(IapResult.BILLING_UNAVAILABLE, await(() -> result[0]).getCode());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownStoreCodeIsRefused() {
        // Only known store codes are accepted; XX makes initialize throw at once.
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("app-key").setStoreCode("XX").build());
    }
}
