/*
 * Exercises ToastIap with store code ONESTORE against BillingServiceClient and MobillServer. Store
 * screens run through proxy activities: answerStoreScreen finds the proxy the SDK started, builds
 * it and feeds it the answer BillingServiceClient gives for the store request, so login and
 * purchase flows finish without a store app. Purchases carry an encoded DeveloperPayload with
 * type, price and user. The tests check consumption on the store side and payment status at
 * MobillServer, including reprocessing, the legacy table import and refusals for another user,
 * unsold products and a missing login.
 */
package com.pridalio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapJobsTest;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.iap.ToastIapConfiguration;
import com.pridalio.android.iap.onestore.client.ProxyLoginActivity;
import com.pridalio.android.iap.onestore.client.ProxyPurchaseActivity;
import com.pridalio.android.iap.onestore.client.api.BillingServiceClient;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.legacy.LegacyDatabaseHelper;
import com.pridalio.android.security.Hash;
import com.pridalio.stubs.MobillServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The ToastIap jobs with store code ONESTORE, against the ONE store and Mobill stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ToastIapOneStoreTest extends IapJobsTest {

    @Before
    public void setUp() throws Exception {
        // Done before every test; productQueryNeedsTheStoreLoginAndAsksFirst calls logOut to undo
        // it.
        BillingServiceClient.answer(new BillingServiceClient(null).getLoginIntent(5)); // logged in to the store app
    }

    private void initialize() {
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("app-key").setStoreCode("ONESTORE").build());
    }

    /**
     * The proxy activity that the SDK started opens the store screen, which the ONE store stand-in
     * answers; returns that answer. (Store screens opened before are passed over.)
     */
    public static Intent answerStoreScreen(Activity activity, Class<? extends Activity> proxy) throws Exception {
        Intent started = await(() -> {
            Intent next;
            // Started intents without a component are store screens opened earlier, so they are
            // skipped up to the next explicit intent, the proxy; null keeps await polling.
            while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            }
            return next;
        });
        assertEquals(proxy.getName(), started.getComponent().getClassName());
        // setup runs the proxy's lifecycle, during which it starts the store screen for a result.
        Activity screen = Robolectric.buildActivity(proxy, started).setup().get();
        Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent answer = BillingServiceClient.answer(request);
        // The answer goes back to the proxy as an OK result, the way the store app would return
        // it.
        Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
        // Returned so a test can read the purchaseData of the purchase it made.
        return answer;
    }

    private static OneStorePurchase buy(String productId, String user) throws Exception {
        // The payload ties the purchase to a user and a price of 4900; the refusal for another
        // user relies on this.
        String payload = DeveloperPayload.newBuilder().setProductType("CONSUMABLE").setPrice("4900").setUserId(user).build().encode();
        return BillingServiceClient.buy(productId, "inapp", payload);
    }

    private static boolean owned(OneStorePurchase purchase) {
        for (OneStorePurchase p : BillingServiceClient.ownedPurchases()) {
            if (p.getPaymentId().equals(purchase.getPaymentId())) {
                return true;
            }
        }
        return false;
    }

    private void launch(String productId) {
        // Cleared first, so update() returns this flow's result and not one left from an earlier
        // launch.
        updates.clear();
        ToastIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
    }

    private IapPurchaseResult update() throws Exception {
        // Null means no update yet, which keeps await polling.
        return await(() -> updates.isEmpty() ? null : updates.get(0));
    }

    private IapResult queryPurchases(boolean consumable, List<IapPurchase> purchases) throws Exception {
        final IapResult[] result = new IapResult[1];
        IapService.PurchasesResponseListener answer = (r, list) -> {
            // A null list is treated as empty, so refused queries leave purchases empty.
            purchases.addAll(list != null ? list : new ArrayList<IapPurchase>());
            result[0] = r;
        };
        if (consumable) {
            ToastIap.queryConsumablePurchases(activity, answer);
        } else {
            ToastIap.queryActivatedPurchases(activity, answer);
        }
        return await(() -> result[0]);
    }

    @Test
    public void setupReprocessesTheStoresUnconsumedPurchases() throws Exception {
        OneStorePurchase pending = buy("os_gem_100", userId);

        initialize();

        // Once the store stops owning the purchase, setup has consumed it.
        await(() -> !owned(pending));
        JSONObject payment = payment(pending.getPaymentId());
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
        assertEquals(4900, payment.getDouble("price"), 0);
        // MobillServer recorded the payload's price of 4900 and the currency KRW.
        assertEquals("KRW", payment.getString("currency"));
    }

    @Test(expected = IllegalStateException.class)
    public void setupOffTheUiThreadIsRefused() throws Throwable {
        // A null return would throw NullPointerException instead, so the test also fails when
        // nothing was thrown.
        throw thrownOffTheUiThread(this::initialize);
    }

    @Test
    public void queryProductDetailsJoinsMobillProductsWithOneStoreDetails() throws Exception {
        initialize();
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();

        assertTrue(queryProductDetails(details, invalid).isSuccess());
        assertEquals(1, details.size());
        assertEquals("os_gem_100", details.get(0).getProductId());
        // 4900 × 1,000,000 = 4,900,000,000 micros, past the int maximum of 2,147,483,647, hence
        // the long literal.
        assertEquals(4_900_000_000L, details.get(0).getPriceAmountMicros());
        assertEquals("KRW", details.get(0).getPriceCurrencyCode());
        // Not consumable, and not sold on ONE store; the stopped product is left out.
        assertEquals(2, invalid.size());
        assertEquals("os_vip_monthly", invalid.get(0).getProductId());
        // The invalid list keeps this order: the non-consumable product first, then the one ONE
        // store does not sell.
        assertEquals("os_gem_500", invalid.get(1).getProductId());
    }

    @Test
    public void productQueryNeedsTheStoreLoginAndAsksFirst() throws Exception {
        BillingServiceClient.logOut();
        initialize();
        final IapResult[] result = new IapResult[1];
        final List<IapProductDetails> details = new ArrayList<>();
        IapService.ProductDetailsResponseListener answer = (r, d, i) -> {
            details.addAll(d != null ? d : new ArrayList<IapProductDetails>());
            result[0] = r;
        };
        ToastIap.queryProductDetails(activity, answer);
        // With the user logged out the query first shows a dialog; await returns once one exists.
        AlertDialog refused = await(ShadowAlertDialog::getLatestAlertDialog);
        // Declining ends the query with ONESTORE_SERVICE_NOT_LOGGED_IN and no details.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN, await(() -> result[0]).getCode());
        assertTrue(details.isEmpty());

        result[0] = null;
        ToastIap.queryProductDetails(activity, answer);
        // Waits for the new dialog, a different object from the declined one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting opens the login screen through ProxyLoginActivity; answering it lets the held
        // query go on.
        answerStoreScreen(activity, ProxyLoginActivity.class);

        assertTrue(await(() -> result[0]).isSuccess());
        assertEquals("os_gem_100", details.get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseFlowEndsCanceled() throws Exception {
        initialize();
        // payNextPurchase was not called, so the answered store screen reports no payment and the
        // flow ends canceled.
        launch("os_gem_100");

        answerStoreScreen(activity, ProxyPurchaseActivity.class);

        IapPurchaseResult result = update();
        assertEquals(IapResult.USER_CANCELED, result.getResult().getCode());
        assertNull(result.getPurchase());
        assertTrue(MobillServer.payments(userId).isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedMarkedAndConsumed() throws Exception {
        initialize();
        BillingServiceClient.payNextPurchase();
        launch("os_gem_100");

        Intent answer = answerStoreScreen(activity, ProxyPurchaseActivity.class);

        IapPurchaseResult result = update();
        assertTrue(result.getResult().toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals(userId, purchase.getUserId());
        assertEquals(4900, purchase.getPrice(), 0);
        assertEquals("VERIFY_COMPLETED", payment(purchase.getPaymentId()).getString("status"));
        // The answer's purchaseData is parsed only to get the payment id; the store must no longer
        // own that purchase after consumption.
        assertFalse(owned(new OneStorePurchase(answer.getStringExtra("purchaseData"), "")));
    }

    @Test
    public void purchaseForAnotherUsersPayloadIsRefused() throws Exception {
        initialize();
        BillingServiceClient.payNextPurchase();
        launch("os_gem_100");
        ToastSdk.setUserId("other-" + userId); // the payload was made for userId

        Intent answer = answerStoreScreen(activity, ProxyPurchaseActivity.class);

        IapPurchaseResult result = update();
        // The flow reports ERROR because the payload's user no longer matches the current one.
        assertEquals(IapResult.ERROR, result.getResult().getCode());
        OneStorePurchase paid = new OneStorePurchase(answer.getStringExtra("purchaseData"), "");
        assertTrue(owned(paid)); // neither verified nor consumed
        assertNull(payment(paid.getPaymentId()));
    }

    @Test
    public void queryConsumablePurchasesReprocessesFirstAndToleratesRefunds() throws Exception {
        initialize();
        OneStorePurchase pending = buy("os_gem_100", userId);
        OneStorePurchase refunded = buy("os_gem_100", userId);
        // Only the second purchase is marked at MobillServer before the query.
        MobillServer.mark(refunded.getPaymentId(), "REFUNDED");
        List<IapPurchase> purchases = new ArrayList<>();

        assertTrue(queryPurchases(true, purchases).isSuccess());

        assertEquals(1, purchases.size());
        assertEquals(pending.getPaymentId(), purchases.get(0).getPaymentId());
        // Both are consumed on the store, yet only the pending one is listed as a purchase.
        assertFalse(owned(pending) || owned(refunded));
    }

    @Test
    public void queryActivatedPurchasesIsNotSupported() throws Exception {
        initialize();
        List<IapPurchase> purchases = new ArrayList<>();

        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, queryPurchases(false, purchases).getCode());
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void legacyPurchasesAreVerifiedAndDeleted() throws Exception {
        // This legacy payload holds the price as hex text and the user id as an MD5 hash, both
        // computed here from 4900 and userId.
        String token = new JSONObject().put("p", Integer.toHexString(4900)).put("uId", Hash.md5(userId)).toString();
        OneStorePurchase bought = BillingServiceClient.buy("os_gem_100", "inapp", token);
        new BillingServiceClient(activity).consumePurchase(5, bought); // only the legacy table holds it
        ContentValues row = new ContentValues();
        row.put("paymentSeq", "legacy-seq");
        row.put("purchaseData", bought.getPurchaseData());
        row.put("purchaseSignature", "signature");
        // openOrCreateDatabase creates the file but not missing parent folders, so they are made
        // first.
        activity.getDatabasePath("nhn_iap_onestore").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("nhn_iap_onestore"), null);
        // Built by hand in the legacy layout, with the one row the import should pick up.
        db.execSQL("CREATE TABLE nhn_iap_onestore_v17 (paymentSeq TEXT, purchaseData TEXT, purchaseSignature TEXT)");
        db.insert("nhn_iap_onestore_v17", null, row);
        db.close();
        initialize();
        List<IapPurchase> purchases = new ArrayList<>();

        assertTrue(queryPurchases(true, purchases).isSuccess());

        assertEquals(1, purchases.size());
        assertEquals(bought.getPaymentId(), purchases.get(0).getPaymentId());
        assertEquals(4900, purchases.get(0).getPrice(), 0);
        // After the import the legacy table holds no purchases.
        assertTrue(new LegacyDatabaseHelper(activity).loadPurchases().isEmpty());
    }

    @Test
    public void purchaseFlowErrors() throws Exception {
        initialize();
        launch("os_starter_bundle"); // stopped at Mobill
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, update().getResult().getCode());
        launch("os_vip_monthly"); // not consumable
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, update().getResult().getCode());
        // launch clears updates, so each update() call reads only the result of the launch just
        // before it.
        ToastSdk.setUserId("");
        launch("os_gem_100");
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, update().getResult().getCode());
    }
}
