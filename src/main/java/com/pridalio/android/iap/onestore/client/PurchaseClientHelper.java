/*
 * Wraps a BillingServiceClient so callers can set up, check support, log in, buy, query purchases
 * and product details, and consume. Each blocking method must run off the UI thread, and each has
 * an Async variant that runs it on a lazily created single-thread executor and reports through a
 * listener. startSetup must be called first on the UI thread: it creates the client, registers
 * receivers for the two proxy activities' broadcasts and connects. Blocking calls check
 * billingClient, then call verifySupported, which reconnects on the UI thread whenever
 * billingSupported is false and waits up to 3 seconds. Login and purchase only start a proxy
 * activity; their outcome comes later through loginReceiver and purchaseReceiver. dispose tears
 * down the receivers, executor and client.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.pridalio.android.LocalBroadcaster;
import com.pridalio.android.iap.onestore.client.api.BillingServiceClient;
import com.pridalio.android.iap.onestore.client.api.NeedUpdateException;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseClientHelper {
  private static final String TAG = "PurchaseClientHelper";
  /**
   * API version passed on every call to the billing service.
   */
  private static final int API_VERSION = 5;

  @Nullable
  private BillingServiceClient billingClient;

  /**
   * True only after a successful connect; cleared on disconnect, need-update, any login broadcast
   * and dispose, which makes the next verifySupported reconnect.
   */
  private boolean billingSupported;

  /**
   * Set once a login proxy activity is started; loginReceiver reports to it and then clears it.
   */
  @Nullable
  private LoginFlowListener pendingLoginListener;

  /**
   * Single sink for every purchase-flow result, whether it comes from a launch error or from a
   * proxy broadcast.
   */
  private final PurchaseFlowListener purchaseListener;

  /**
   * Created by getExecutor and shut down and nulled by dispose.
   */
  private ExecutorService executor;

  private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // After any login broadcast the connection is dropped and the flag cleared, so the next
      // operation reconnects through verifySupported.
      billingSupported = false;

      if (billingClient != null) {
        billingClient.disconnect();
      }

      if (pendingLoginListener != null) {
        // A broadcast without a code is reported as RESULT_ERROR.
        final int responseCode = intent.getIntExtra(ProxyLoginActivity.RESPONSE_CODE_KEY, OneStoreResult.RESULT_ERROR.getCode());
        pendingLoginListener.onLoginResult(OneStoreResult.fromCode(responseCode));
      }

      pendingLoginListener = null;
    }
  };

  private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final int responseCode = intent.getIntExtra(ProxyPurchaseActivity.RESPONSE_CODE_KEY, OneStoreResult.RESULT_ERROR.getCode());

      // Both strings are null on cancel, error or missing data, and are passed to the parser as
      // they are.
      final OneStorePurchase purchase = ResponseParser.parsePurchase(
          intent.getStringExtra(ProxyPurchaseActivity.RESPONSE_PURCHASE_DATA_KEY),
          intent.getStringExtra(ProxyPurchaseActivity.RESPONSE_PURCHASE_SIGNATURE_KEY));

      purchaseListener.onPurchaseResult(OneStoreResult.fromCode(responseCode), purchase);
    }
  };

  public PurchaseClientHelper(@NonNull Context context, @NonNull PurchaseFlowListener purchaseListener) {
    this.context = context;
    this.purchaseListener = purchaseListener;
  }

  private final Context context;

  @UiThread
  private void connectAndCheckSupport(@NonNull final InternalCallback callback) {
    UiThreadHelper.assertOnUiThread();

    // Without startSetup, or after dispose, no connect is tried and the caller gets
    // RESULT_SERVICE_DISCONNECTED.
    if (billingClient == null) {
      callback.onInternalResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
    } else {
      billingClient.connect(new BillingServiceClient.ConnectionListener() {
        @Override
        public void onConnected() {
          billingSupported = true;

          callback.onInternalResult(OneStoreResult.RESULT_OK);
        }

        // This branch does not call the callback, so a thread waiting in verifySupported ends on
        // its timeout and gets RESULT_ERROR.
        @Override
        public void onDisconnected() {
          billingSupported = false;
        }

        @Override
        public void onNeedUpdate() {
          billingSupported = false;

          callback.onInternalResult(OneStoreResult.RESULT_NEED_UPDATE);
        }
      });
    }
  }

  @WorkerThread
  private void verifySupported() throws OneStoreException {
    UiThreadHelper.assertNotOnUiThread();

    if (!billingSupported) {
      // A one-element array lets the anonymous callback hand the result back to this waiting
      // thread.
      final OneStoreResult[] results = { null };
      final Object lock = new Object();
      // The connect goes through the UI thread because connectAndCheckSupport asserts it is on it.
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          connectAndCheckSupport(new InternalCallback() {
            @Override
            public void onInternalResult(@NonNull OneStoreResult result) {
              synchronized (lock) {
                results[0] = result;
                lock.notify();
              }
            }
          });
        }
      });
      synchronized (lock) {
        try {
          // The wait lasts at most 3000 ms; on timeout or interrupt results[0] stays null and is
          // treated as RESULT_ERROR below.
          lock.wait(3000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      OneStoreResult result = results[0];
      if (result == null) {
        result = OneStoreResult.RESULT_ERROR;
      }
      // A failed connect surfaces as an exception carrying its result, for example
      // RESULT_NEED_UPDATE from onNeedUpdate.
      if (result.isError()) {
        throw new OneStoreException(result);
      }
    }
  }

  /**
   * The listener is called on the executor thread, not the UI thread.
   */
  public void checkBillingSupportedAsync(@NonNull final BillingSupportedListener listener) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        OneStoreResult result = OneStoreResult.RESULT_OK;
        try {
          checkBillingSupported();
        } catch (OneStoreException e) {
          result = e.getResult();
        }
        listener.onBillingSupportedResult(result);
      }
    };

    getExecutor().execute(task);
  }

  @WorkerThread
  public void checkBillingSupported() throws OneStoreException {
    logDebug("Check billing supported.");
    UiThreadHelper.assertNotOnUiThread();

    if (billingClient == null) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
    }

    try {
      verifySupported();
      // After the connection is confirmed, the service is asked whether API_VERSION is supported,
      // and its int reply is mapped through fromCode.
      OneStoreResult result = OneStoreResult.fromCode(billingClient.isBillingSupported(API_VERSION));
      if (result.isError()) {
        throw new OneStoreException(result);
      }
    } catch (RemoteException e) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
    }
  }

  @UiThread
  public void startSetup(@NonNull final SetupListener setupListener) {
    logDebug("Starting setup.");
    UiThreadHelper.assertOnUiThread();

    // A repeated setup first disposes the old client, receivers and executor, so only one pair of
    // receivers stays registered.
    if (billingClient != null) {
      dispose();
    }

    logDebug("Creating purchase client.");
    billingClient = new BillingServiceClient(context);

    final IntentFilter proxyLoginActivityFilter = new IntentFilter(ProxyLoginActivity.RESPONSE_ACTION);
    LocalBroadcaster.getInstance(context).registerReceiver(loginReceiver, proxyLoginActivityFilter);

    final IntentFilter proxyPurchaseActivityFilter = new IntentFilter(ProxyPurchaseActivity.RESPONSE_ACTION);
    LocalBroadcaster.getInstance(context).registerReceiver(purchaseReceiver, proxyPurchaseActivityFilter);

    final BillingSupportedListener billingListener = new BillingSupportedListener() {
      @Override
      public void onBillingSupportedResult(@NonNull OneStoreResult result) {
        setupListener.onSetupFinished(result);
      }
    };

    // Setup runs in two stages: connect on the UI thread, and on success run the support check on
    // the executor, since checkBillingSupported must not run on the UI thread. setupListener can
    // therefore be called from the connect callback or from the executor thread.
    connectAndCheckSupport(new InternalCallback() {
      @Override
      public void onInternalResult(@NonNull OneStoreResult result) {
        if (result.isError()) {
          setupListener.onSetupFinished(result);
        } else {
          // billingSupported is already true here, so verifySupported inside the check does not
          // reconnect.
          checkBillingSupportedAsync(billingListener);
        }
      }
    });
  }

  @UiThread
  public void dispose() {
    logDebug("Disposing the purchase client.");
    UiThreadHelper.assertOnUiThread();

    LocalBroadcaster.getInstance(context).unregisterReceiver(loginReceiver);
    LocalBroadcaster.getInstance(context).unregisterReceiver(purchaseReceiver);

    if (executor != null) {
      // shutdownNow interrupts a running task and drops queued ones, whose listeners are then
      // never called.
      executor.shutdownNow();
      executor = null;
    }

    billingSupported = false;

    if (billingClient != null) {
      billingClient.disconnect();
    }
    billingClient = null;
  }

  public void launchLoginFlow(@NonNull final Activity activity, @NonNull final LoginFlowListener listener) {
    logDebug("Launch login flow.");
    // Runs on the executor because verifySupported blocks and asserts it is off the UI thread.
    Runnable task = new Runnable() {
      @Override
      public void run() {
        if (billingClient == null) {
          listener.onLoginResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        } else {
          try {
            verifySupported();
            final Intent loginIntent = billingClient.getLoginIntent(API_VERSION);
            final Intent intent = new Intent(activity, ProxyLoginActivity.class);
            intent.putExtra("loginIntent", loginIntent);
            // The login result does not come back here; it arrives as a broadcast to
            // loginReceiver.
            activity.startActivity(intent);
            // A second launch replaces the stored listener, so only the latest one receives the
            // broadcast.
            pendingLoginListener = listener;
          } catch (RemoteException e) {
            listener.onLoginResult(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
          } catch (OneStoreException e) {
            listener.onLoginResult(e.getResult());
          }
        }
      }
    };

    getExecutor().execute(task);
  }

  public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final PurchaseParams params) {
    logDebug("Launch purchase flow.");
    Runnable task = new Runnable() {
      @Override
      public void run() {
        if (billingClient == null) {
          purchaseListener.onPurchaseResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED, null);
        } else {
          try {
            verifySupported();
            // A null developer payload is sent as an empty string; the next two arguments are
            // always "" and false.
            final Intent purchaseIntent = billingClient.getPurchaseIntent(
                API_VERSION,
                params.getProductId(),
                params.getType(),
                params.getProductName(),
                params.getDeveloperPayload() != null ? params.getDeveloperPayload() : "",
                "",
                false);
            final Intent intent = new Intent(activity, ProxyPurchaseActivity.class);
            intent.putExtra("purchaseIntent", purchaseIntent);
            // No pending state is kept; whatever the proxy broadcasts goes to purchaseListener
            // through purchaseReceiver.
            activity.startActivity(intent);
          } catch (RemoteException e) {
            purchaseListener.onPurchaseResult(OneStoreResult.RESULT_SERVICE_UNAVAILABLE, null);
          } catch (OneStoreException e) {
            purchaseListener.onPurchaseResult(e.getResult(), null);
          }
        }
      }
    };

    getExecutor().execute(task);
  }

  public void queryPurchasesAsync(@NonNull final String productType, @NonNull final PurchasesListener listener) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        OneStoreResult result = OneStoreResult.RESULT_OK;
        // Stays null when the query throws, so listeners get a null list together with the error
        // result.
        List<OneStorePurchase> list = null;
        try {
          list = queryPurchases(productType);
        } catch (OneStoreException e) {
          result = e.getResult();
        }
        listener.onPurchasesResult(result, list);
      }
    };

    getExecutor().execute(task);
  }

  @NonNull
  @WorkerThread
  public List<OneStorePurchase> queryPurchases(@NonNull String type) throws OneStoreException {
    logDebug("Query purchases.");
    UiThreadHelper.assertNotOnUiThread();

    if (billingClient == null) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
    }

    try {
      verifySupported();
      // Service-side exceptions are translated below into result codes carried by
      // OneStoreException.
      return billingClient.getPurchases(API_VERSION, type);
    } catch (RemoteException e) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
    } catch (NeedUpdateException e) {
      throw new OneStoreException(OneStoreResult.RESULT_NEED_UPDATE);
    } catch (com.pridalio.android.iap.onestore.client.api.SecurityException e) {
      throw new OneStoreException(OneStoreResult.RESULT_SECURITY_ERROR);
    }
  }

  public void queryProductDetailsAsync(@NonNull final QueryParams params, @NonNull final ProductDetailsListener listener) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        OneStoreResult result = OneStoreResult.RESULT_OK;
        List<ProductDetails> list = null;
        try {
          list = queryProductDetails(params);
        } catch (OneStoreException e) {
          result = e.getResult();
        }
        listener.onProductDetailsResult(result, list);
      }
    };

    getExecutor().execute(task);
  }

  @NonNull
  @WorkerThread
  public List<ProductDetails> queryProductDetails(@NonNull QueryParams params) throws OneStoreException {
    logDebug("Query product details.");
    UiThreadHelper.assertNotOnUiThread();

    if (billingClient == null) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
    }

    try {
      verifySupported();
      // The product ids are copied into a new ArrayList before being passed to the service.
      return billingClient.getProductDetails(API_VERSION, new ArrayList<String>(params.getProductIds()), params.getType());
    } catch (RemoteException e) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
    } catch (NeedUpdateException e) {
      throw new OneStoreException(OneStoreResult.RESULT_NEED_UPDATE);
    } catch (com.pridalio.android.iap.onestore.client.api.SecurityException e) {
      throw new OneStoreException(OneStoreResult.RESULT_SECURITY_ERROR);
    }
  }

  public void consumePurchaseAsync(@NonNull final OneStorePurchase purchase, @NonNull final ResultListener listener) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        OneStoreResult result = OneStoreResult.RESULT_OK;
        try {
          consumePurchase(purchase);
        } catch (OneStoreException e) {
          result = e.getResult();
        }
        listener.onResult(result);
      }
    };

    getExecutor().execute(task);
  }

  @WorkerThread
  public void consumePurchase(@NonNull OneStorePurchase purchase) throws OneStoreException {
    logDebug("Consume purchase.");
    UiThreadHelper.assertNotOnUiThread();

    if (billingClient == null) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
    }

    try {
      verifySupported();
      // The service's int reply is mapped through fromCode, and any error code is thrown.
      OneStoreResult result = OneStoreResult.fromCode(billingClient.consumePurchase(API_VERSION, purchase));
      if (result.isError()) {
        throw new OneStoreException(result);
      }
    } catch (RemoteException e) {
      throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
    }
  }

  @NonNull
  private synchronized ExecutorService getExecutor() {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }
    return executor;
  }

  private static void logDebug(String message) {
  }

  public interface ResultListener {
    void onResult(@NonNull OneStoreResult result);
  }

  public interface ProductDetailsListener {
    void onProductDetailsResult(@NonNull OneStoreResult result, @Nullable List<ProductDetails> productDetails);
  }

  public interface PurchasesListener {
    void onPurchasesResult(@NonNull OneStoreResult result, @Nullable List<OneStorePurchase> purchases);
  }

  public interface LoginFlowListener {
    void onLoginResult(@NonNull OneStoreResult result);
  }

  public interface BillingSupportedListener {
    void onBillingSupportedResult(@NonNull OneStoreResult result);
  }

  /**
   * Receives the outcome of a connect attempt: RESULT_OK, RESULT_NEED_UPDATE or
   * RESULT_SERVICE_DISCONNECTED.
   */
  private interface InternalCallback {
    void onInternalResult(@NonNull OneStoreResult result);
  }

  public interface SetupListener {
    void onSetupFinished(@NonNull OneStoreResult result);
  }

  /**
   * purchase is null for launch errors; for broadcast results it is whatever
   * ResponseParser.parsePurchase returns.
   */
  public interface PurchaseFlowListener {
    void onPurchaseResult(@NonNull OneStoreResult result, @Nullable OneStorePurchase purchase);
  }
}
