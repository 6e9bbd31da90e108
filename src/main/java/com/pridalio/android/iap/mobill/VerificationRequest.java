package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 검증을 요청하기 위한 MOBILL API 요청 클래스이다.
 */
class VerificationRequest extends MobillRequest {

    /** MOBILL API 버전 */
    private static final String API_VERSION = "v1";

    /** 요청 URL */
    private final URL url;

    /** 요청 Body */
    private final String body;

    /**
     * 생성자
     *
     *  Payment Sequence가 없는 경우 /v1/payment/{iapAppId} 입니다.
     *  Payment Sequence가 있는 경우 /v1/verify/{iapAppId} 입니다.
     *
     *
     * @param baseUrl MOBILL API URL 버전 정보를 제외한 Base URL
     * @param authKey MOBILL 결제를 위한 오픈 API 인증키
     * @param iapAppId MOBILL IAP 앱 아이디
     * @param parameters 결제 검증 정보
     * @throws MalformedURLException URL이 잘못된 경우
     * @throws JSONException 결제 검증 정보의 Body 생성에 실패한 경우
     */
    VerificationRequest(@NonNull URL baseUrl, @NonNull String authKey, @NonNull String iapAppId,
                               @NonNull VerificationParams parameters) throws MalformedURLException, JSONException {
        super(authKey);

        Uri uri = buildUri(baseUrl, iapAppId, parameters);

        // Converting the android Uri to java.net.URL can throw MalformedURLException before the
        // body is built.
        url = new URL(uri.toString());
        body = buildBody(parameters);
    }

    /**
     * Uri를 생성하여 반환한다.
     *
     * @param baseUrl MOBILL API URL 버전 정보를 제외한 Base URL
     * @param iapAppId MOBILL IAP 앱 아이디
     * @param parameters 결제 검증 정보
     * @return 생성된 Uri
     */
    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String iapAppId,
                                @NonNull VerificationParams parameters) {

        // TextUtils.isEmpty treats null and "" alike, and either one selects "payment". Any other
        // value selects "verify".
        String verificationPath = TextUtils.isEmpty(parameters.getPaymentSequence()) ? "payment" : "verify";

        return Uri.parse(baseUrl.toString())
                     .buildUpon()
                     .appendPath(API_VERSION)
                     .appendPath(verificationPath)
                     .appendPath(iapAppId)
                     .build();
    }

    /**
     * 결제 검증 정보의 Body를 생성하여 반환한다.
     *
     * @param parameters {@link VerificationParams}
     * @return 생성된 Body
     * @throws JSONException 결제 검증 정보의 Body 생성에 실패한 경우
     */
    @NonNull
    private static String buildBody(@NonNull VerificationParams parameters) throws JSONException {
        JSONObject object = new JSONObject();

        object.putOpt("productId", parameters.getProductId()); // 상품 ID
        // putOpt omits paymentSeq only when it is null. An empty sequence is still sent as "",
        // even though the path is then "payment".
        object.putOpt("paymentSeq", parameters.getPaymentSequence()); // Payment Sequence
        object.putOpt("receipt", parameters.getPurchaseData()); // 결제 정보(영수증)
        object.putOpt("signature", parameters.getPurchaseSignature()); // 결제 정보 서명
        object.putOpt("price", parameters.getPrice()); // 상품 가격
        object.putOpt("currency", parameters.getPriceCurrencyCode()); // 통화 코드
        // This is the same fixed channel value that ReservationRequest sends.
        object.putOpt("userChannel", "GF");
        object.putOpt("userKey", parameters.getUserId()); // 유저 키(userId)
        object.putOpt("location", parameters.getCountryCode()); // 결제 국가 코드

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
