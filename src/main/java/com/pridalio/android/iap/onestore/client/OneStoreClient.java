/*
 * Puts the ONE store PurchaseClientHelper behind one object: setup and disconnect run on the UI
 * thread, connect, the queries and consumption block a worker thread, and the login and purchase
 * flows report later through listeners. One helper is created in the constructor and kept for this
 * object's whole life. Its purchase-flow callback is adapted to the OnPurchasesUpdatedListener
 * given here, so every result of a purchase screen reaches that single listener.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;

import java.util.List;

/**
 * The ONE store client the IAP service uses: a thin layer over {@link PurchaseClientHelper}.
 * Purchase outcomes go to the {@link OnPurchasesUpdatedListener} given at construction.
 */
public class OneStoreClient {

  @NonNull
  private final PurchaseClientHelper helper;

  public OneStoreClient(@NonNull Context context, @NonNull final OnPurchasesUpdatedListener listener) {
    this.helper = new PurchaseClientHelper(context, new PurchaseClientHelper.PurchaseFlowListener() {
      @Override
      public void onPurchaseResult(@NonNull OneStoreResult result, @Nullable OneStorePurchase purchase) {
        // The purchase may be null, so listeners must handle a result that has no purchase.
        listener.onPurchasesUpdated(result, purchase);
      }
    });
  }

  @UiThread
  public void setup(@NonNull final ResultListener listener) {
    helper.startSetup(new PurchaseClientHelper.SetupListener() {
      @Override
      public void onSetupFinished(@NonNull OneStoreResult result) {
        // Both success and failure of setup arrive here, unchanged, as a OneStoreResult.
        listener.onResult(result);
      }
    });
  }

  @UiThread
  public void disconnect() {
    // The disposed helper stays in this object, and nothing here creates a new one.
    helper.dispose();
  }

  /**
   * Connects and checks that billing is supported; a user not logged in to ONE store fails here.
   */
  @WorkerThread
  public void connect() throws OneStoreException {
    // Blocks until the check finishes, which is why it must not run on the UI thread.
    helper.checkBillingSupported();
  }

  @NonNull
  @WorkerThread
  public List<ProductDetails> queryProducts(@NonNull QueryParams params) throws OneStoreException {
    return helper.queryProductDetails(params);
  }

  /**
   * Launches the ONE store login; its outcome goes to the listener.
   */
  public void purchase(@NonNull Activity activity, @NonNull final PurchaseResultListener listener) {
    helper.launchLoginFlow(activity, new PurchaseClientHelper.LoginFlowListener() {
      @Override
      public void onLoginResult(@NonNull OneStoreResult result) {
        // The login outcome goes only to this listener, never to the OnPurchasesUpdatedListener.
        listener.onResult(result);
      }
    });
  }

  /**
   * Launches the purchase screen; its outcome goes to the {@link OnPurchasesUpdatedListener}.
   */
  public void purchase(@NonNull Activity activity, @NonNull PurchaseParams params) {
    // Returns at once, with no result of its own; the outcome arrives later through the listener
    // passed to the constructor.
    helper.launchPurchaseFlow(activity, params);
  }

  @NonNull
  @WorkerThread
  public List<OneStorePurchase> getPurchases(@NonNull String productType) throws OneStoreException {
    // The product type is passed through unchanged, and a failed query throws instead of returning
    // an empty list.
    return helper.queryPurchases(productType);
  }

  @WorkerThread
  public void consumePurchase(@NonNull OneStorePurchase purchase) throws OneStoreException {
    helper.consumePurchase(purchase);
  }

  public interface OnPurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull OneStoreResult result, @Nullable OneStorePurchase purchase);
  }

  public interface ResultListener {
    void onResult(@NonNull OneStoreResult result);
  }

  /**
   * Adds no method; it marks listeners meant for the login flow, as distinct from setup listeners.
   */
  public interface PurchaseResultListener extends ResultListener {
  }
}
