package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 예약을 요청하기 위한 MOBILL API 요청 클래스이다.
 */
class ReservationRequest extends MobillRequest {

    /** MOBILL API 버전 */
    private static final String API_VERSION = "v1";

    /** 유저 채널 고정값 */
    private static final String USER_CHANNEL = "GF";

    /** 결제 예약 경로 */
    private static final String RESERVE_PATH = "reserve";

    /** 요청 URL */
    @NonNull
    private final URL url;

    /** 요청 Body */
    @NonNull
    private final String body;

    /**
     * 생성자
     *
     * @param baseUrl MOBILL API URL 버전 정보를 제외한 Base URL
     * @param authKey MOBILL 결제를 위한 오픈 API 인증키
     * @param iapAppId MOBILL IAP 앱 아이디
     * @param parameters 결제 예약 정보
     * @throws MalformedURLException URL이 잘못된 경우
     * @throws JSONException 결제 예약 정보의 Body 생성에 실패한 경우
     */
    ReservationRequest(@NonNull URL baseUrl, @NonNull String authKey, @NonNull String iapAppId,
                              @NonNull ReservationParams parameters) throws MalformedURLException, JSONException {
        super(authKey);

        Uri uri = Uri.parse(baseUrl.toString())
                     .buildUpon()
                     .appendPath(API_VERSION)
                     .appendPath(RESERVE_PATH)
                     .appendPath(iapAppId)
                     .build();

        // Converting the android Uri to java.net.URL can throw MalformedURLException, for example
        // when the base URL has a scheme java.net.URL does not know.
        url = new URL(uri.toString());
        // The body is built once here, so the getters always return the same values.
        body = buildBody(parameters);
    }

    /**
     * 결제 예약 정보의 Body를 생성하여 반환한다.
     *
     * @param parameters {@link ReservationParams}
     * @return 생성된 Body
     * @throws JSONException 결제 예약 정보의 Body 생성에 실패한 경우
     */
    @NonNull
    private static String buildBody(@NonNull ReservationParams parameters) throws JSONException {
        JSONObject object = new JSONObject();

        // putOpt skips a null value, so a missing parameter drops its key from the body instead of
        // sending JSON null.
        object.putOpt("userChannel", USER_CHANNEL);
        object.putOpt("userKey", parameters.getUserId()); // 유저 키(userId)
        object.putOpt("price", parameters.getPrice()); // 상품 가격
        object.putOpt("currency", parameters.getPriceCurrencyCode()); // 통화 코드
        object.putOpt("productId", parameters.getProductId()); // 상품 ID
        object.putOpt("location", parameters.getCountryCode());

        return object.toString();
    }

    /**
     * 요청 URL을 반환한다.
     *
     * @return 요청 URL
     */
    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }

    /**
     * 요청 Body를 반환한다.
     *
     * @return 요청 Body
     */
    @Override
    @Nullable
    public String getBody() {
        return body;
    }

}
