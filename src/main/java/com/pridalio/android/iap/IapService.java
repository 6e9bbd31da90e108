package com.pridalio.android.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.List;

public interface IapService {

    //==============================================================================================
    // Interface definitions
    //==============================================================================================

    /**
     * 인앱 서비스 초기화 종료에 대한 이벤트를 구독하는 리스너 인터페이스이다.
     *
     * @see #startSetup(SetupFinishedListener)
     */
    interface SetupFinishedListener {
        /**
         * 인앱 서비스 초기화의 종료를 이벤트를 구독한다.
         *
         * @param result 인앱 서비스 초기화 결과 정보
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * 구매 완료 이벤트를 구독하는 리스너 인터페이스이다.
     */
    interface PurchasesUpdatedListener {
        /**
         * 구매 완료 이벤트를 구독한다.
         *
         * @param purchaseResults 구매 결과
         */
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    /**
     * 제품 정보 조회 종료 이벤트를 구독하는 리스너 인터페이스이다.
     *
     * @see #queryProductDetails(Activity, ProductDetailsResponseListener)
     */
    interface ProductDetailsResponseListener {
        /**
         * 제품 정보 조회 종료 이벤트를 구독한다.
         *
         * @param result 제품 정보 조회 결과 정보
         * @param productDetails 제품 상세 정보 오브젝트 컬렉션
         * @param products 제품 오브젝트 컬렉션
         */
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> productDetails,
                                      @Nullable List<IapProduct> products);
    }

    /**
     * 구매 내역 조회 종료 이벤트를 구독하는 리스너 인터페이스이다.
     *
     * @see #queryActivatedPurchases(Activity, PurchasesResponseListener)
     * @see #queryConsumablePurchases(Activity, PurchasesResponseListener)
     */
    interface PurchasesResponseListener {
        /**
         * 구매 내역 조회 종료 이벤트를 구독한다.
         *
         * @param result 구매 내역 조회 결과 정보
         * @param purchases 구매된 아이템 오브젝트 컬렉션
         */
        void onPurchasesResponse(@NonNull IapResult result,
                                 @Nullable List<IapPurchase> purchases);
    }

    //==============================================================================================
    //
    //==============================================================================================

    /**
     * 인앱 결제 서비스를 초기화한다.
     *
     * @param listener 초기화 종료 이벤트 구독 리스너
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * 구매 가능한 제품과 제품 상세 정보를 조회한다.
     *
     * @param activity 액티비티
     * @param listener 제품 정보 조회 완료 이벤트 구독 리스너
     */
    void queryProductDetails(@NonNull final Activity activity, @NonNull final ProductDetailsResponseListener listener);

    /**
     * 구매 화면을 호출한다.
     *
     * @param activity 액티비티
     * @param params 구매 화면 표시를 위한 파라미터
     */
    void launchPurchaseFlow(@NonNull final Activity activity, @NonNull IapPurchaseFlowParams params);

    /**
     * 아직 소비되지 않은 구매 내역을 조회한다.
     *
     * @param activity 액티비티
     * @param listener 구매 내역 조회 이벤트 구독 리스너
     */
    void queryConsumablePurchases(@NonNull final Activity activity, @NonNull final PurchasesResponseListener listener);

    /**
     * 활성 상태인 구매 내역을 조회한다.
     *
     * @param activity 액티비티
     * @param listener 구매 내역 조회 이벤트 구독 리스너
     */
    void queryActivatedPurchases(@NonNull final Activity activity, @NonNull final PurchasesResponseListener listener);

    /**
     * 커스텀 유저 아이디를 설정한다.
     *
     * @param userId 커스텀 유저 아이디
     */
    void setUserId(@Nullable String userId);

    /**
     * 설정된 커스텀 유저 아이디를 반환한다.
     *
     * @return 설정된 커스텀 유저 아이디
     */
    @Nullable
    String getUserId();

    /**
     * 인앱 결제 서비스를 종료한다.
     */
    @UiThread
    void dispose();
}
