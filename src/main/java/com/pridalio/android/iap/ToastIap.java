package com.pridalio.android.iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapService.ProductDetailsResponseListener;
import com.pridalio.android.iap.IapService.PurchasesResponseListener;
import com.pridalio.android.iap.IapService.PurchasesUpdatedListener;
import com.pridalio.android.LocalBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     TOAST In-app 인앱 결제 서비스 API를 제공한다.
 * </p>
 * <p>
 *     사용을 위해서는 {@link ToastIap#initialize(ToastIapConfiguration)} 메서드로 서비스를 먼저 초기화해야 한다.
 * </p>
 */
public class ToastIap {

    /** 로그 태그 */
    private static final String TAG = "ToastIap";

    /** 서비스 초기화 여부 */
    private static boolean initialized;

    /** 컨텍스트 */
    @Nullable
    private static Context context;

    /** 인앱 결제 서비스 */
    @Nullable
    private static IapService service;

    // ---------------------------------------------------------------------------------------------
    // EventListeners
    // ---------------------------------------------------------------------------------------------

    /** 구매 완료 리스너 리스트 */
    @NonNull
    private static final List<PurchasesUpdatedListener> purchasesUpdatedListeners = new ArrayList<PurchasesUpdatedListener>();

    /** 플랫폼 구매 완료 리스너 */
    @NonNull
    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults) {
            // Dispatch holds the same lock as register and unregister, so the list cannot change
            // from another thread mid-iteration. Listeners run in registration order, and one
            // registered twice runs twice. A listener must not register or unregister from inside
            // this callback, since the lock is reentrant and the list would change during the
            // for-each.
            synchronized (purchasesUpdatedListeners) {
                for (PurchasesUpdatedListener listener : purchasesUpdatedListeners) {
                    listener.onPurchasesUpdated(purchaseResults);
                }
            }
        }
    };

    /** 유저 ID 변경 이벤트 리시버 */
    @NonNull
    private static final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLog.i(TAG, "User id changed.");
            // 서비스에 변경된 userId를 전달한다.

            synchronized (ToastIap.class) {
                if (service != null) {
                    service.setUserId(ToastSdk.getUserId());
                }
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------

    /**
     * 주어진 설정으로 TOAST In-app 서비스를 초기화한다.
     *
     * @param configuration 설정 정보
     */
    @UiThread
    public static synchronized void initialize(@NonNull ToastIapConfiguration configuration) {
        IapLog.i(TAG, "Initialize the TOAST In-app purchase service.");
        IapLog.d(TAG, configuration.toString());

        // Calling initialize again tears down the previous service first. That also unregisters
        // the receiver using the previous context.
        if (service != null) {
            IapLog.w(TAG, "Service is already valid.");
            disposeService();
        }

        // This assignment must come after disposeService(), which needs the old context to
        // unregister the receiver.
        context = configuration.getContext();

        // 새 서비스 객체 생성
        service = IapServices.newService(IapConfiguration.newBuilder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setStoreCode(configuration.getStoreCode())
                .setServiceZone(configuration.getServiceZone())
                .setPurchasesUpdatedListener(purchasesUpdatedListener)
                .build());

        // 서비스의 useId를 설정한다.
        service.setUserId(ToastSdk.getUserId());

        // User id 변경 이벤트를 받는다.
        final IntentFilter intentFilter = new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION);
        // The receiver is registered after the initial setUserId call, so only later id changes
        // arrive here. disposeService unregisters it through the same context.
        LocalBroadcaster.getInstance(context).registerReceiver(userIdChangedReceiver, intentFilter);

        // 서비스를 시작한다.
        service.startSetup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // The outcome is only logged. initialize returns without waiting, and initialized
                // becomes true even if setup later fails.
                if (result.isSuccess()) {
                    IapLog.d(TAG, "In-app purchase service setup process successful.");
                } else {
                    IapLog.e(TAG, "Failed to setup in-app purchase service: " + result.toJsonPrettyString());
                }
            }
        });

        // 초기화 여부 설정
        initialized = true;
    }

    /**
     * TOAST In-app 서비스가 초기화되었는지 여부를 반환한다.
     *
     * @return 초기화되면 {@code true}, 아니면 {@code false}
     */
    public static synchronized boolean isInitialized() {
        // Nothing in this class sets this back to false; disposeService leaves it untouched.
        return initialized;
    }

    /**
     * TOAST In-app 서비스를 종료한다.
     */
    @UiThread
    private static synchronized void disposeService() {
        IapLog.i(TAG, "Dispose the In-app purchase service.");

        // User id 이벤트 리시버 해제
        if (context != null) {
            // The stored context is the one from the previous initialize, matching the one used to
            // register.
            LocalBroadcaster.getInstance(context).unregisterReceiver(userIdChangedReceiver);
        }

        if (service != null) {
            service.dispose();
            // With service null, getService() throws until initialize runs again.
            service = null;
        }
    }

    /**
     * 인앱 결제에 대한 구매 완료 처리 이벤트를 수신하는 리스너를 등록한다.
     *
     * @param listener 등록할 리스너
     */
    public static void registerPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            // Duplicates are allowed, and each copy receives every event.
            purchasesUpdatedListeners.add(listener);
        }
    }

    /**
     * 등록된 인앱 결제에 대한 구매 완료 처리 이벤트를 수신하는 리스너를 해제한다.
     *
     * @param listener 삭제할 리스너
     */
    public static void unregisterPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            // Only the first matching entry is removed. Removing a listener that was never added
            // does nothing.
            purchasesUpdatedListeners.remove(listener);
        }
    }

    /**
     * 구매 가능한 제품(아이템)과 제품 상세 정보를 조회한다.
     * <p>
     *     조회가 끝나면 콜백 메서드
     *     {@link ProductDetailsResponseListener#onProductDetailsResponse(IapResult, List, List)}가
     *     호출된다.
     * </p>
     *
     * @param listener 제품 정보 조회 완료 콜백 리스너
     */
    public static synchronized void queryProductDetails(@NonNull final Activity activity,
                                                        @NonNull final ProductDetailsResponseListener listener) {
        // Before initialize this throws IllegalStateException from getService(). The class lock is
        // held only while the request starts; results arrive later through the listener.
        getService().queryProductDetails(activity, listener);
    }

    /**
     * 구매 화면을 호출한다.
     * <p>
     *     설정된 파라미터에 따라 구매 화면을 표시한다.
     * </p>
     *
     * @param params 구매 화면 표시를 위한 파라미터
     */
    public static synchronized void launchPurchaseFlow(@NonNull final Activity activity,
                                                       @NonNull IapPurchaseFlowParams params) {
        getService().launchPurchaseFlow(activity, params);
    }

    /**
     * 아직 소비되지 않은 아이템에 대한 구매 목록을 조회한다.
     * <p>
     *     조회된 결과는 콜백 메서드
     *     {@link PurchasesResponseListener#onPurchasesResponse(IapResult, List)}를 호출해서 반환한다.
     * </p>
     *
     * @param listener 구매 내역 조회 완료 콜백 리스너
     */
    public static synchronized void queryConsumablePurchases(@NonNull final Activity activity,
                                                             @NonNull final PurchasesResponseListener listener) {
        getService().queryConsumablePurchases(activity, listener);
    }

    /**
     * 구매 활성 상태 아이템에 대한 구매 목록을 조회한다.
     * <p>
     *     조회된 결과는 콜백 메서드
     *     {@link PurchasesResponseListener#onPurchasesResponse(IapResult, List)}를 호출해서 반환한다.
     * </p>
     *
     * @param listener 구매 내역 조회 완료 콜백 리스너
     */
    public static synchronized void queryActivatedPurchases(@NonNull final Activity activity,
                                                            @NonNull final PurchasesResponseListener listener) {
        getService().queryActivatedPurchases(activity, listener);
    }

    /**
     * 서비스 객체를 반환한다.
     * <p>
     *     서비스가 유효하지 않을 경우 {@link IllegalStateException} 예외를 발생시킨다.
     * </p>
     *
     * @return 서비스 객체
     */
    synchronized static IapService getService() {
        if (service == null) {
            throw new IllegalStateException("The service is not valid. You must activate the service by calling ToastIap.initialize().");
        }

        // The user id is refreshed on every call, so each operation sees the current ToastSdk id
        // even if a change broadcast was not delivered.
        service.setUserId(ToastSdk.getUserId());
        return service;
    }
}
