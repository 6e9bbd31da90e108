package com.pridalio.android.iap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app 서비스 설정 정보를 담고 있는 값 오브젝트이다.
 */
@SuppressWarnings("WeakerAccess")
public class ToastIapConfiguration {

    /**
     * These keys are used only by toJsonObject() and so shape what toString() prints.
     */
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_SERVICE_ZONE = "serviceZone";

    @NonNull
    private final Context context;

    @NonNull
    private final String appKey;

    @NonNull
    private final String storeCode;

    @NonNull
    private final ServiceZone serviceZone;

    /**
     * 설정 정보를 담는 {@link ToastIapConfiguration} 객체를 생성한다.
     *
     * @param context         컨텍스트
     * @param appKey          TOAST에서 제공하는 앱 키
     * @param storeCode       스토어 코드
     * @param serviceZone     서비스 존
     */
    private ToastIapConfiguration(@NonNull Context context,
                                  @NonNull String appKey,
                                  @NonNull String storeCode,
                                  @NonNull ServiceZone serviceZone) {

        // The constructor is private, so build() is the only way in, and every field has already
        // passed its check there.
        this.context = context;
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    /**
     * 설정된 컨텍스트 객체를 반환한다.
     *
     * @return 컨텍스트 객체
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * 설정된 TOAST에서 제공하는 앱 키를 반환한다.
     *
     * @return TOAST에서 제공하는 앱 키
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * 설정된 스토어 코드를 반환한다.
     *
     * @return 스토어 코드
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * 설정된 서비스 존을 반환한다.
     *
     * @return 서비스 존
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * 이 설정의 내용을 {@link JSONObject}로 변환해서 반환한다.
     *
     * @return 이 설정의 내용을 담은 {@link JSONObject}
     * @throws JSONException JSON 변환 실패 시 예외 발생
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // The app key and store code are included as plain values. ToastIap.initialize logs this
        // output at debug level through toString(). serviceZone.name() writes the enum constant
        // name, for example "REAL".
        return new JSONObject()
                .putOpt(KEY_APP_KEY, appKey)
                .putOpt(KEY_STORE_CODE, storeCode)
                .putOpt(KEY_SERVICE_ZONE, serviceZone.name());
    }

    /**
     * 이 설정의 내용을 JSON 문자열로 변환해서 반환한다.
     *
     * @return JSON 문자열, 에러 발생 시 {@code null} 반환
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public String toJsonString() {
        try {
            // A JSONException gives a null return instead of propagating.
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 이 설정의 내용을 보기 편하고 사람이 쉽게 읽을 수 있도록 JSON 형식의 문자열로 변환해서 반환한다.
     *
     * @return 보기 편한 JSON 문자열, 에러 발생 시 {@code null} 반환
     * @see #toJsonString() 
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Nesting is indented by 2 spaces per level. A failure returns null, as toJsonString()
            // does.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 이 설정의 내용을 문자열 형태로 반환한다.
     *
     * @return 이 설정의 내용을 나타내는 문자열
     */
    @Override
    @NonNull
    public String toString() {
        // A null pretty string still gives a non-null result: "ToastIapConfiguration: null".
        return "ToastIapConfiguration: " + toJsonPrettyString();
    }

    // ---------------------------------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------------------------------

    /**
     * 새 {@link ToastIapConfiguration} 객체를 생성할 빌더를 반환한다.
     *
     * @return 설정 빌더
     */
    public static Builder newBuilder(@NonNull Context context) {
        // The context is not checked here; it is checked only when build() runs.
        return new Builder(context);
    }

    /**
     * 설정 정보를 이용해서 {@link ToastIapConfiguration} 객체를 생성해서 반환하는 빌더 클래스
     */
    public static class Builder {

        @Nullable
        private String appKey;

        @Nullable
        private String storeCode;

        @Nullable
        private ServiceZone serviceZone;

        @NonNull
        private final Context context;

        /**
         * 컨텍스트를 이용해서 빌더를 초기화한다.
         * <p>
         *     디폴트 서비스 존은 {@link ServiceZone#REAL} 이며, {@link #setServiceZone(ServiceZone)}을 사용해서
         *     변경할 수 있다.
         * </p>
         *
         * @param context 컨텍스트
         */
        private Builder(@NonNull Context context) {
            this.context = context;
            // The default is REAL, so a builder whose zone is never set still passes the service
            // zone check.
            serviceZone = ServiceZone.REAL;
        }

        /**
         * TOAST에서 제공하는 앱 키를 설정한다.
         *
         * @param appKey TOAST에서 제공하는 앱 키
         * @return 설정 빌더
         */
        public Builder setAppKey(@NonNull String appKey) {
            // The value is not checked here. A missing or empty key is caught only in build().
            this.appKey = appKey;
            return this;
        }

        /**
         * 스토어 코드를 설정한다.
         *
         * @param storeCode 스토어 코드
         * @return 설정 빌더
         */
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * 서비스 존을 설정한다.
         *
         * @param serviceZone 서비스 존
         * @return 설정 빌더
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Passing null replaces the REAL default, and build() then rejects it.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 설정한 정보를 이용해서 {@link ToastIapConfiguration} 객체를 생성한다.
         *
         * @return {@link ToastIapConfiguration} 객체
         */
        public ToastIapConfiguration build() {
            // The checks run before the constructor, so the non-null fields only ever receive
            // checked values. When several are missing, the first failing check in this order
            // decides which message is reported.
            Validate.notNull(context, "Context cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new ToastIapConfiguration(context, appKey, storeCode, serviceZone);
        }
    }
}
