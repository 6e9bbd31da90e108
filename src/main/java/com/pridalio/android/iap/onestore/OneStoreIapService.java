package com.pridalio.android.iap.onestore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

/**
 * ONE store를 위한 IAP 서비스 클래스이다.
 * <p>
 * IAP 메소드에 접근하기 위해 필요한 클래스다.
 */
public abstract class OneStoreIapService implements IapService {

    /**
     * The configuration values pass through the Builder, so build() checks them the same way as
     * values set by hand.
     */
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        return new Builder(configuration.getContext())
            .setAppKey(configuration.getAppKey())
            .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
            .setServiceZone(configuration.getServiceZone())
            .build();
    }

    /**
     * {@link OneStoreIapService}를 구성하기 위한 클래스이다.
     * <p>
     * 필요한 정보를 {@link #Builder(Context)}, {@link #setAppKey(String)},
     * {@link #setPurchasesUpdatedListener(IapService.PurchasesUpdatedListener)}에서 순차적으로
     * 설정하고 마지막에 {@link #build()}을 호출하여 {@link OneStoreIapService}를
     * 생성한다.
     */
    public static class Builder {
        private String appKey;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
        private final Context context;
        private ServiceZone serviceZone;

        /**
         * 생성자
         *
         * @param context 애플리케이션의 Context
         */
        public Builder(Context context) {
            this.context = context;
            // The service zone defaults to REAL, so build() passes the service-zone check unless
            // setServiceZone was called with null.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 앱 키를 설정한다.
         *
         * @param appKey 앱 키
         * @return {@link Builder}
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매가 완료되거나 구매 목록이 갱신될 때 호출되는 리스너를 설정한다.
         *
         * @param listener 구매 결과를 받으려는 클라이언트에서 전달되는 {@link IapService.PurchasesUpdatedListener}
         * @return {@link Builder}
         */
        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * {@link ServiceZone}을 설정한다.
         * <p>
         * 기본값은 {@code ServiceZone.REAL}이다.
         *
         * @param serviceZone iap 플러그인에서 사용할 ServiceZone
         * @return {@link Builder}
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * {@link OneStoreIapService}를 생성하여 반환한다.
         *
         * @return {@link OneStoreIapService}
         */
        public OneStoreIapService build() {
            // Only the app key, listener and service zone are checked, in this order. The context
            // is passed on as given.
            Validate.notNullOrEmpty(this.appKey, "App key cannot be null or empty.");
            Validate.notNull(this.purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(this.serviceZone, "Service zone cannot be null.");
            return new OneStoreIapServiceImpl(this.context,
                                              this.appKey,
                                              this.purchasesUpdatedListener,
                                              this.serviceZone);
        }
    }

}
