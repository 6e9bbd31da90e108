package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.google.billing.api.BillingClient;
import com.pridalio.android.iap.google.billing.api.BillingSetupListener;
import com.pridalio.android.iap.google.billing.api.ConsumeListener;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.google.billing.api.BillingConfig;
import com.pridalio.android.iap.google.billing.api.SkuDetails;
import com.pridalio.android.iap.google.billing.api.SkuDetailsQuery;
import com.pridalio.android.iap.google.billing.api.SkuDetailsListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BillingClient}를 관리하는 헬퍼
 */
public class BillingClientHelper {
    private final BillingConfig listener;

    private static final String TAG = "BillingClientHelper";

    private final Context context;
    @Nullable
    private BillingClient billingClient;

    private boolean connected;

    /**
     * {@link BillingClientHelper} 생성자
     *
     * @param context 컨텍스트
     * @param listener BillingClient 이벤트 리스너
     */
    public BillingClientHelper(@NonNull Context context,
                               @NonNull BillingConfig listener) {
        // Keeps only the application context, so the helper does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * {@link BillingClient} 객체 생성
     *
     * @param callback {@link BillingClientHelper.ResultCallback} 객체
     */
    @UiThread
    public void startSetup(@NonNull final ResultCallback callback) {
        log("Starting setup.");
        UiThreadHelper.assertOnUiThread();

        // Any previous client is torn down before the new one is built, so at most one client is
        // held at a time.
        if (billingClient != null) {
            endConnection();
        }

        log("Creating billing client.");
        // Every client this helper builds gets the same config object that was passed to the
        // constructor.
        billingClient = BillingClient.newBuilder(context)
                .setConfig(listener)
                .build();

        // The callback receives 0 once the connection succeeds, -1 if no client is held, or the
        // setup code otherwise.
        connectClient(new SetupCallback() {
            @Override
            public void onResult(int responseCode) {
                callback.onResult(responseCode);
            }
        });
    }

    /**
     * {@link BillingClient} 객체 해제
     */
    @UiThread
    public void endConnection() {
        log("Disposing the billing client.");
        UiThreadHelper.assertOnUiThread();
        // Cleared first so that the next request through runWhenConnected reconnects instead of
        // reporting 0 for a released client.
        connected = false;

        // The client's endConnection is called only when it reports ready; the reference is
        // dropped either way.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * 상품 구매 요청
     *
     * @param activity 상품 구매 시 사용 되는 액티비티
     * @param params {@link PurchaseFlowParams} 객체
     */
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final PurchaseFlowParams params) {
        // Failures are reported to the constructor's listener, not to a per-call callback. Any
        // non-zero setup code is passed through unchanged.
        runWhenConnected(new SetupCallback() {
            @Override
            public void onResult(int responseCode) {
                if (responseCode != 0) {
                    listener.onPurchaseResult(responseCode, null);
                    return;
                }

                // Reports -1 (service not connected) if no client is held at this point, even when
                // setup reported 0.
                if (billingClient == null) {
                    // -1: 서비스 연결 끊김
                    listener.onPurchaseResult(-1, null);
                    return;
                }

                log("Launching in-app purchase flow. Replace old SKU? " + (params.getOldSku() != null));
                billingClient.launchPurchaseFlow(activity, params);
            }
        });
    }

    /**
     * 상품 정보 질의
     *
     * @param query 상품 정보 조회 파라미터
     * @param listener {@link SkuDetailsListener} 객체
     */
    public void querySkuDetailsAsync(@NonNull final SkuDetailsQuery query, @NonNull final SkuDetailsListener listener) {
        runWhenConnected(new SetupCallback() {
            @Override
            public void onResult(int responseCode) {
                if (responseCode != 0) {
                    listener.onSkuDetailsResult(responseCode, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onSkuDetailsResult(-1, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(query, listener);
            }
        });
    }

    /**
     * 상품 정보 질의
     *
     * {@link #querySkuDetailsAsync(SkuDetailsQuery, SkuDetailsListener)}를 동기화 버전으로 표현한
     * 별칭 메소드(alias).
     *
     * @param query 상품 정보 조회 파라미터 Sku 목록
     * @return 상품 정보 목록
     * @throws BillingException 질의 실패 시 {@link BillingException#getResponseCode() 결과 코드}
     * @throws InterruptedException 대기 중 스레드가 중단 된 경우
     */
    @NonNull
    @WorkerThread
    public List<SkuDetails> querySkuDetails(@NonNull final SkuDetailsQuery query) throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // 결과가 오기 전까지는 6(치명적 오류)으로 둔다
        final int[] responseCode = new int[] { 6 };
        // Filled from the callback. It stays empty when the callback gets a null list.
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        final Object lock = new Object();
        // Set with the answer, which may come before this thread waits.
        final boolean[] answered = new boolean[1];

        // The callback stores the code and results under the same lock the caller waits on, then
        // wakes the caller.
        querySkuDetailsAsync(query, new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResult(int resultCode, List<SkuDetails> details) {
                synchronized (lock) {
                    responseCode[0] = resultCode;
                    if (details != null) {
                        skuDetailsList.addAll(details);
                    }
                    answered[0] = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            while (!answered[0]) {
                lock.wait();
            }
        }

        // Any non-zero code becomes a BillingException. An empty list with code 0 is a normal
        // result.
        if (responseCode[0] != 0) {
            throw new BillingException(responseCode[0]);
        }
        return skuDetailsList;
    }

    /**
     * skuType에 따른 상품 구매 내역 질의
     *
     * @param skuType 상품 유형
     * @param callback {@link PurchasesCallback} 콜백 객체
     */
    public void queryPurchasesAsync(@NonNull final String skuType, @NonNull final PurchasesCallback callback) {
        runWhenConnected(new SetupCallback() {
            @Override
            public void onResult(int responseCode) {
                if (responseCode != 0) {
                    callback.onPurchasesResult(responseCode, null);
                    return;
                }

                if (billingClient == null) {
                    callback.onPurchasesResult(-1, null);
                    return;
                }

                // When the client returns no result object, the setup code 0 is passed on with a
                // null list.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);

                List<Purchase> purchases = null;
                if (purchasesResult != null) {
                    // The parameter is reused so that the query's own code, not the setup code,
                    // reaches the callback.
                    responseCode = purchasesResult.getResponseCode();
                    purchases = purchasesResult.getPurchases();
                }

                callback.onPurchasesResult(responseCode, purchases);
            }
        });
    }

    /**
     * skuType에 따른 상품 구매 내역 질의
     *
     * {@link #queryPurchasesAsync(String, PurchasesCallback)}을 동기화 버전으로 표현한
     * 별칭 메소드(alias).
     *
     * @param skuType 상품 유형
     * @return 상품 구매 내역 목록
     * @throws BillingException 질의 실패 시 {@link BillingException#getResponseCode() 결과 코드}
     * @throws InterruptedException 대기 중 스레드가 중단 된 경우
     */
    @NonNull
    @WorkerThread
    public List<Purchase> queryPurchases(@NonNull final String skuType) throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // Same pattern as querySkuDetails: the code stays 6 unless the callback overwrites it.
        final int[] responseCode = new int[] { 6 };
        final List<Purchase> purchases = new ArrayList<>();
        final Object lock = new Object();
        // Set with the answer, which may come before this thread waits.
        final boolean[] answered = new boolean[1];

        queryPurchasesAsync(skuType, new PurchasesCallback() {
            @Override
            public void onPurchasesResult(int resultCode, List<Purchase> result) {
                synchronized (lock) {
                    responseCode[0] = resultCode;

                    if (result != null) {
                        purchases.addAll(result);
                    }
                    answered[0] = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            while (!answered[0]) {
                lock.wait();
            }
        }

        if (responseCode[0] != 0) {
            throw new BillingException(responseCode[0]);
        }
        return purchases;
    }

    /**
     * 상품 구매 정보 소비 요청
     *
     * @param purchaseToken 소비 할 구매 상품의 토큰
     * @param listener {@link ConsumeListener} 객체
     */
    public void consumeAsync(@NonNull final String purchaseToken, @NonNull final ConsumeListener listener) {
        runWhenConnected(new SetupCallback() {
            @Override
            public void onResult(int responseCode) {
                if (responseCode != 0) {
                    listener.onConsumeResult(responseCode, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResult(-1, null);
                    return;
                }

                billingClient.consumeAsync(purchaseToken, listener);
            }
        });
    }

    /**
     * 상품 구매 정보 소비 요청
     *
     * {@link #consumeAsync(String, ConsumeListener)}을 동기화 버전으로 표현한
     * 별칭 메소드(alias).
     *
     * @param purchaseToken 소비 할 구매 상품의 토큰
     * @throws BillingException 소비 요청 실패 시 {@link BillingException#getResponseCode() 결과 코드}
     * @throws InterruptedException 대기 중 스레드가 중단 된 경우
     */
    @WorkerThread
    public void consume(@NonNull final String purchaseToken) throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // Only the code matters here. The token handed to the callback is ignored.
        final int[] responseCode = new int[] { 6 };
        final Object lock = new Object();
        // Set with the answer, which may come before this thread waits.
        final boolean[] answered = new boolean[1];

        consumeAsync(purchaseToken, new ConsumeListener() {
            @Override
            public void onConsumeResult(int resultCode, String token) {
                synchronized (lock) {
                    responseCode[0] = resultCode;
                    answered[0] = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            while (!answered[0]) {
                lock.wait();
            }
        }

        if (responseCode[0] != 0) {
            throw new BillingException(responseCode[0]);
        }
    }

    /**
     * Starts a connection on the current client. Only code 0 marks the helper as connected.
     */
    @UiThread
    private void connectClient(@NonNull final SetupCallback callback) {
        UiThreadHelper.assertOnUiThread();
        if (billingClient == null) {
            callback.onResult(-1);
            return;
        }

        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                log("Setup finished. Response code: " + responseCode);

                // Other codes leave the flag unchanged, so the next request tries to connect
                // again.
                if (responseCode == 0) {
                    connected = true;
                }

                callback.onResult(responseCode);
            }

            @Override
            public void onDisconnected() {
                // Only the flag is cleared. The client is kept, and the next request through
                // runWhenConnected reconnects it.
                connected = false;
            }
        });
    }

    /**
     * Posts the check through UiThreadHelper.runOnUiThread. If already connected, the callback
     * gets 0 without a new connection. Otherwise it gets the code from the connection attempt.
     */
    private void runWhenConnected(@NonNull final SetupCallback callback) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            public void run() {
                if (connected) {
                    callback.onResult(0);
                } else {
                    connectClient(callback);
                }
            }
        });
    }

    /**
     * The body is empty, so every message passed here is dropped.
     */
    private static void log(String message) {
        // 로그 출력 비활성화
    }


    /**
     * A response code of 0 means the client is ready for the request.
     */
    private interface SetupCallback {
        void onResult(int responseCode);
    }

    /**
     * The purchase list is null when the code is non-zero or when the client returned no result.
     */
    interface PurchasesCallback {
        void onPurchasesResult(int responseCode, List<Purchase> purchases);
    }

    public interface ResultCallback {
        void onResult(int responseCode);
    }
}
