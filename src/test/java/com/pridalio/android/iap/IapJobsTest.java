/*
 * Base for the store-specific ToastIap tests. Before each test it starts MobillServer, builds an
 * activity, initialises the SDK with a fresh random user id and registers one listener that copies
 * every purchase update into updates. After each test that listener is removed again. Subclasses
 * drive ToastIap through helpers such as queryProductDetails and await, which idles the main
 * looper until a callback has stored its answer.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.ToastSdk;
import com.pridalio.stubs.MobillServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * What the ToastIap job tests of each store share: the Mobill stand-in, an activity, the core SDK
 * with a new user id per test, and the purchase updates that ToastIap hands to its listeners.
 */
public abstract class IapJobsTest {
    protected final List<IapPurchaseResult> updates = new ArrayList<>();
    /**
     * Bound once into a field, so the very instance that was registered is the one unregistered; a
     * second updates::addAll would be a different object.
     */
    private final IapService.PurchasesUpdatedListener listener = updates::addAll;
    protected Activity activity;
    protected String userId;

    @Before
    public void setUpIap() {
        MobillServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastSdk.initialize(activity.getApplicationContext());
        // A random id per test keeps payments made in earlier tests out of
        // MobillServer.payments(userId).
        userId = "user-" + UUID.randomUUID();
        ToastSdk.setUserId(userId);
        ToastIap.registerPurchasesUpdatedListener(listener);
    }

    @After
    public void tearDownIap() {
        ToastIap.unregisterPurchasesUpdatedListener(listener);
    }

    /** The user's payment at the Mobill stand-in for a product id or payment id, or null. */
    protected JSONObject payment(String id) {
        for (JSONObject payment : MobillServer.payments(userId)) {
            if (id.equals(payment.optString("productId")) || id.equals(payment.optString("paymentId"))) {
                return payment;
            }
        }
        return null;
    }

    /** Queries the product details into the two lists; returns the result once it is there. */
    protected IapResult queryProductDetails(List<IapProductDetails> details, List<IapProduct> invalid) throws Exception {
        // A one-slot array, since the lambda can only capture effectively final locals.
        final IapResult[] result = new IapResult[1];
        ToastIap.queryProductDetails(activity, (r, d, i) -> {
            details.addAll(d != null ? d : new ArrayList<IapProductDetails>());
            invalid.addAll(i != null ? i : new ArrayList<IapProduct>());
            result[0] = r;
        });
        return await(() -> result[0]);
    }

    /** Runs the job on a worker thread; returns what it threw, or null. */
    protected static Throwable thrownOffTheUiThread(Runnable job) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                // Catching Throwable also keeps errors such as AssertionError, which a catch of
                // Exception would miss.
                thrown[0] = t;
            }
        });
        worker.start();
        // join makes the worker's write to thrown visible here before it is read.
        worker.join();
        return thrown[0];
    }

    /** Idles the main looper until the value is there and not false (10 s at most). */
    public static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (T v; ; Thread.sleep(5)) {
            // Null and Boolean.FALSE both mean not yet; any other value is returned, such as TRUE
            // from () -> !updates.isEmpty().
            if ((v = value.call()) != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks posted to the main looper so far, letting answers posted
            // there arrive before the next check.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
