/*
 * Implements the ONE store billing service on top of MobillOneStoreAdapter, and also acts as that
 * adapter's purchases-updated listener. Public calls capture the current user id, then push
 * blocking work onto one lazily created single-thread executor, so tasks run one at a time in
 * submission order. Query and purchase-update results are posted back to the UI thread. Query and
 * purchase calls first pass through runWithLoginCheck, which connects the client and, when the
 * user is not logged in, may show a login dialog before going on. setUserId starts a purchase sync
 * only after the startSetup callback has run, and dispose stops the executor, drops the update
 * listener and disconnects the client.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.onestore.MobillOneStoreAdapter.PurchaseListener;
import com.pridalio.android.iap.onestore.client.OneStoreClient;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.statistics.Statistics;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link OneStoreIapService}의 실 구현체입니다.
 *
 */
class OneStoreIapServiceImpl
        extends OneStoreIapService
        implements OneStoreClient.OnPurchasesUpdatedListener {

    private static final String TAG = "OneStoreIapService";

    /**
     * Built in the constructor with this instance as its purchases-updated listener; every task
     * below receives it, so all store traffic goes through this one object.
     */
    @NonNull
    private final MobillOneStoreAdapter client;
    /**
     * Used only to report the module to Statistics when setup starts.
     */
    @NonNull
    private Context context;

    /**
     * Becomes true once the setup callback has run, whether setup succeeded or failed; setUserId
     * syncs purchases only while it is true, and dispose resets it.
     */
    private boolean setupFinished;

    /**
     * Receives the results posted by notifyPurchasesUpdated; dispose sets it to null, after which
     * those results are dropped.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Created on first use by getExecutor, then shut down and cleared by dispose; a call that
     * needs it after dispose creates a fresh one.
     */
    @Nullable
    private ExecutorService executor;

    /**
     * 사용자 고유 식별 값
     */
    @Nullable
    private String userId;

    OneStoreIapServiceImpl(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
            @NonNull ServiceZone serviceZone){

        this.context = context;
        // Passing this registers onPurchasesUpdated as the callback for purchase updates coming
        // from the store.
        this.client = new MobillOneStoreAdapter(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore service."
                        + "\n- appKey: " + client.getAppKey()
                        + "\n- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread(
                "OneStoreIapServiceImpl#startSetup() method should be called from the UI thread");

        // The id is copied before setup so the callback syncs purchases for the user set at this
        // moment, even if the field changes while setup is running.
        final String userId = this.userId;
        client.setup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "OneStore setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to OneStore setup: " + result);

                    IapException exception = new IapException(result);
                    // A failed setup is written to PurchaseLogger under SETUP, with the captured
                    // user id and the failing result.
                    PurchaseLogger.log(client, "SETUP", exception.getMessage(), userId, exception.getResult());
                }

                // Set even when setup failed; because it is set before the listener runs, a
                // setUserId call made from inside the listener already triggers a sync.
                setupFinished = true;

                // A sync needs a non-empty id; when there is none yet, setUserId starts the sync
                // later.
                if (!TextUtils.isEmpty(userId)) {
                    syncPurchases(userId);
                }
                listener.onSetupFinished(result);
            }
        });

        // Reported as soon as setup starts, without waiting for the setup result.
        Statistics.reportModule(context, "iap-onestore");
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the OneStore service.");
        Validate.runningOnUiThread(
                "OneStoreIapServiceImpl#dispose() method should be called from the UI thread");

        // Cleared so that setUserId stops starting syncs until startSetup is called again.
        setupFinished = false;
        purchasesUpdatedListener = null;

        if (executor != null) {
            // shutdownNow drops queued tasks and interrupts the running one; purchase updates
            // posted after this find purchasesUpdatedListener null and are dropped.
            executor.shutdownNow();
            executor = null;
        }

        client.disconnect();
        userId = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // Only a changed id is stored and synced; TextUtils.equals treats two nulls as equal, so
        // repeating the same id, or null after null, does nothing.
        if (!TextUtils.equals(this.userId, userId)) {
            this.userId = userId;

            // Before setup finishes the id is only stored, and a startSetup called after this
            // syncs it from its callback; an empty or null id never starts a sync.
            if (setupFinished && !TextUtils.isEmpty(userId)) {
                syncPurchases(userId);
            }
        }
    }

    /**
     * Reprocesses pending purchases of type inapp for the given user on the executor, so it runs
     * after any task already queued; an IapException from reprocessing is swallowed and no
     * listener hears of it.
     */
    private void syncPurchases(@NonNull final String userId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] types = new String[]{"inapp"};
                try {
                    ReprocessPurchasesTask task = new ReprocessPurchasesTask(client, types, userId);
                    task.reprocessPurchases();
                } catch (IapException e) {

                }
            }
        };

        getExecutor().execute(runnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getUserId() {
        return userId;
    }

    /**
     * Runs the connection check on the executor and reports to listener: success if client.connect
     * returns normally, and the error result for any failure other than not-logged-in. On
     * not-logged-in it either shows the login dialog (showLoginDialog true) or goes straight to
     * client.purchase. The listener may be called from the executor thread or from dialog and
     * client callbacks, so callers post their own results to the UI thread.
     */
    private void runWithLoginCheck(
            @NonNull final Activity activity,
            @NonNull final PurchaseListener listener,
            final boolean showLoginDialog) {
        // Hands the activity to client.purchase and passes whatever result it reports on to the
        // same listener; the dialog's positive button and the no-dialog path both use it.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                client.purchase(activity, new PurchaseListener() {
                    @Override
                    public void onResult(@NonNull IapResult result) {
                        listener.onResult(result);
                    }
                });
            }
        };

        final Runnable task = new Runnable() {
            @Override
            public void run() {

                try {
                    // Returning without an exception counts as a successful check.
                    client.connect();
                    listener.onResult(IapResult.newSuccess());
                } catch (IapException e) {
                    final IapResult result = e.getResult();


                    // The positive button goes on through client.purchase.
                    final DialogInterface.OnClickListener onPositive = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runnable.run();
                        }
                    };

                    // Captures the failing result, so the negative button reports the original
                    // not-logged-in error to the listener.
                    final DialogInterface.OnClickListener onNegative = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onResult(result);
                        }
                    };

                    // 301: the user is not logged in to ONE store
                    if (result.getCode() == IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN) {
                        // queryProductDetails and queryConsumablePurchases pass true and get the
                        // dialog; launchPurchaseFlow passes false and skips it.
                        if (showLoginDialog) {
                            OneStoreResults.LoginDialog.show(
                                    activity,
                                    "로그인",
                                    "상품 조회를 위해 원스토어 로그인이 필요합니다.\n로그인 하시겠습니까?",
                                    "예",
                                    onPositive,
                                    "아니요",
                                    onNegative,
                                    false);
                        } else {
                            runnable.run();
                        }
                    } else {
                        listener.onResult(result);
                    }
                }

            }
        };

        // The check waits in the same single-thread queue as syncs and other queries, so it starts
        // only after they finish.
        getExecutor().execute(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryProductDetails(
            @NonNull final Activity activity,
            @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Captured so the query uses the user set when this call was made, not one set later.
        final String userId = this.userId;
        // Runs on the executor after a successful login check; success or failure becomes one
        // result plus two lists, and both lists stay null when the query throws.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProductDetails> productDetailsList = null;
                List<IapProduct> invalidProductList = null;
                try {
                    QueryProductsDetailsTask task = new QueryProductsDetailsTask(client, userId);
                    QueryProductsDetailsTask.ProductDetailsResult productDetailsResult = task.queryDetails();

                    productDetailsList = productDetailsResult.getProductDetails();
                    invalidProductList = productDetailsResult.getInvalidProducts();
                } catch (IapException exception) {
                    result = exception.getResult();
                }

                // Final copies are needed because the anonymous Runnable below may capture only
                // effectively final locals, and these three are reassigned above.
                final IapResult finalResult = result;
                final List<IapProductDetails> finalProductDetailsList = productDetailsList;
                final List<IapProduct> finalInvalidProductList = invalidProductList;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(
                                finalResult,
                                finalProductDetailsList,
                                finalInvalidProductList);
                    }
                });
            }
        };

        runWithLoginCheck(activity, new PurchaseListener() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    // The query is queued behind the login-check task that is calling this, so it
                    // starts as soon as that task returns.
                    getExecutor().execute(runnable);
                } else {
                    // On a failed check both lists are null, the same as on the query's exception
                    // path.
                    final IapResult finalResult = result;
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProductDetailsResponse(finalResult, null, null);
                        }
                    });
                }
            }
        }, true);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchPurchaseFlow(
            @NonNull final Activity activity,
            @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final String userId = this.userId;
        // The flow's outcome is not returned here; a failure to start it is reported through
        // notifyPurchasesUpdated, as are store updates that reach onPurchasesUpdated.
        final Runnable launch = new Runnable() {
            @Override
            public void run() {
                try {
                    LaunchPurchaseFlowTask task =
                            new LaunchPurchaseFlowTask(activity, client, userId, params);
                    task.run();
                } catch (IapException exception) {
                    notifyPurchasesUpdated(new IapPurchaseResult(exception));
                }
            }
        };

        // showLoginDialog is false here, so a user who is not logged in goes straight to
        // client.purchase without a prompt.
        runWithLoginCheck(activity, new PurchaseListener() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(launch);
                } else {
                    // A failed check reaches the app only through purchasesUpdatedListener,
                    // wrapped as a one-element list.
                    notifyPurchasesUpdated(new IapPurchaseResult(result));
                }
            }
        }, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryConsumablePurchases(
            @NonNull final Activity activity,
            @NonNull final IapService.PurchasesResponseListener listener) {

        IapLog.i(TAG, "Query the consumable purchases.");

        final String userId = this.userId;
        // Follows the pattern of queryProductDetails: purchases stays null when the task throws,
        // and the result is delivered on the UI thread.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    QueryConsumablePurchasesTask task =
                            new QueryConsumablePurchasesTask(client, userId);
                    purchases = task.queryPurchases();
                } catch (IapException exception) {
                    result = exception.getResult();
                }

                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };

        runWithLoginCheck(activity, new PurchaseListener() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(runnable);
                } else {
                    final IapResult finalResult = result;
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPurchasesResponse(finalResult, null);
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryActivatedPurchases(
            @NonNull final Activity activity,
            @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Always answers FEATURE_NOT_SUPPORTED with a null list, without touching the client or
        // the login check; the answer is still posted, so the listener runs on the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = new IapResult(IapResult.FEATURE_NOT_SUPPORTED, IapResult.getErrorDescription(IapResult.FEATURE_NOT_SUPPORTED));
                listener.onPurchasesResponse(result, null);
            }
        });
    }

    /**
     * Lazily creates a single-thread executor, so all submitted tasks run one after another in
     * submission order.
     */
    @NonNull
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }


    /**
     * Adapter callback for store purchase updates. The result code and the purchase, which may be
     * null, go to UpdatePurchaseTask on the executor. Its outcome is wrapped as success with the
     * purchase, or as the exception's failure, and then posted.
     */
    @Override
    public void onPurchasesUpdated(
            @NonNull final OneStoreResult result,
            @Nullable final OneStorePurchase purchases) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- result: " + result
                + "\n- purchases: " + purchases);

        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult purchaseResult;
                try {
                    UpdatePurchaseTask task =
                            new UpdatePurchaseTask(client, userId, result.getCode(), purchases);
                    IapPurchase purchase = task.updatePurchase();
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), purchase);
                } catch (IapException exception) {
                    purchaseResult = new IapPurchaseResult(exception);
                }

                notifyPurchasesUpdated(purchaseResult);
            }
        };

        getExecutor().execute(task);
    }

    /**
     * Wraps one result in a single-element list and posts it to the UI thread; the listener field
     * is read there, at delivery time, so if dispose runs first the result is dropped.
     */
    private void notifyPurchasesUpdated(@NonNull final IapPurchaseResult result) {
        final List<IapPurchaseResult> purchases =
                Collections.singletonList(result);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapService.PurchasesUpdatedListener listener = purchasesUpdatedListener;
                if (listener != null) {
                    listener.onPurchasesUpdated(purchases);
                }
            }
        });
    }
}
