package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서비스 동작에 대한 결과를 나타내는 값 오브젝트이다.
 */
public class IapResult {

    /** Success */
    public static final int OK = 0;
    /** User canceled the purchase operation. */
    public static final int USER_CANCELED = 1;
    /** Service disconnected. */
    public static final int SERVICE_DISCONNECTED = -1;
    /** Network connection is down. */
    public static final int SERVICE_UNAVAILABLE = 2;
    /** API version is not supported for the type requested. */
    public static final int BILLING_UNAVAILABLE = 3;
    /** Requested product is not available for purchase. */
    public static final int PRODUCT_UNAVAILABLE = 4;
    /** Developer error. */
    public static final int DEVELOPER_ERROR = 5;
    /** Fatal error during the API action. */
    @SuppressWarnings("unused")
    public static final int ERROR = 6;
    /** Failure to purchase since item is already owned. */
    public static final int PRODUCT_ALREADY_OWNED = 7;
    /** Failure to consume since item is not owned. */
    public static final int PRODUCT_NOT_OWNED = 8;
    /** Requested feature is not supported. */
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /** The user id is not registered. */
    @SuppressWarnings("unused")
    public static final int USER_ID_NOT_REGISTERED = 9;
    /* Inactivated application. */
    @SuppressWarnings("unused")
    public static final int INACTIVATED_APP = 101;
    /** Network not connected. */
    @SuppressWarnings("unused")
    public static final int NETWORK_NOT_CONNECTED = 102;
    /* Failure to verify the purchase. */
    @SuppressWarnings("unused")
    public static final int VERIFY_PURCHASE_FAILED = 103;
    /** Purchase already consumed. */
    @SuppressWarnings("unused")
    public static final int PURCHASE_ALREADY_CONSUMED = 104;
    /** Purchase already refunded. */
    @SuppressWarnings("unused")
    public static final int PURCHASE_ALREADY_REFUNDED = 105;
    /** OneStore account is not logged in. */
    @SuppressWarnings("unused")
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;
    /** OneStore service is not updated or installed. */
    @SuppressWarnings("unused")
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;
    /** Abnormal request to purchase. */
    @SuppressWarnings("unused")
    public static final int ONESTORE_SECURITY_ERROR = 303;
    /** Purchase request failed. */
    @SuppressWarnings("unused")
    public static final int ONESTORE_PURCHASE_FAILED = 304;
    /** Redbean account is not logged in. */
    @SuppressWarnings("unused")
    public static final int REDBEAN_NOT_LOGGED_IN = 401;
    /** Redbean service is not updated or installed. */
    @SuppressWarnings("unused")
    public static final int REDBEAN_NOT_UPDATED = 402;
    /** Redbean purchase failed. */
    @SuppressWarnings("unused")
    public static final int REDBEAN_PURCHASE_FAILED = 404;
    /** Redbean purchase callback not arrived. */
    @SuppressWarnings("unused")
    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 405;
    /** Undefined error. */
    @SuppressWarnings("unused")
    public static final int UNDEFINED_ERROR = 9999;

    /** 결과 코드 */
    private final int code;
    /** 결과 메시지 */
    @NonNull
    private final String message;
    /** 에러 */
    @Nullable
    private final Throwable cause;

    /**
     * 지정된 파라미터로 IapResult 객체를 생성한다.
     *
     * @param code 결과 코드
     * @param message 결과 메시지
     * @param cause 결과와 관련 있는 {@link Throwable 예외}
     */
    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        // The code is stored as given and never checked against the constants above. Any int is
        // accepted, including values with no named constant.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * 지정된 파라미터로 IapResult 객체를 생성한다.
     *
     * @param code 결과 코드
     * @param message 결과 메시지
     */
    @SuppressWarnings("unused")
    public IapResult(int code, @NonNull String message) {
        // No cause is attached, so getCause() returns null and toJsonObject() leaves out the
        // "cause" key.
        this(code, message, null);
    }

    /**
     * 지정된 파라미터로 IapResult 객체를 생성한다.
     *
     * @param code 결과 코드
     */
    @SuppressWarnings("unused")
    public IapResult(int code) {
        // The message is derived from the code. For example, new IapResult(7) gets "Failure to
        // purchase since product is already owned.", and new IapResult(42) gets "Unknown error.".
        this(code, getErrorDescription(code), null);
    }

    /**
     * 결과 코드를 얻는다.
     *
     * @return 결과 코드
     */
    @SuppressWarnings("unused")
    public int getCode() {
        return code;
    }

    /**
     * 결과 메시지를 얻는다.
     *
     * @return 결과 메시지
     */
    @SuppressWarnings("unused")
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 결과와 관련된 {@link Throwable 예외}를 얻는다.
     *
     * @return {@link Throwable 예외}
     */
    @SuppressWarnings("unused")
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 동작 결과가 성공이면 {@code true}를 반환하고, 그렇지 않으면 {@code false}를 반환한다.
     *
     * @return 동작 결과가 성공이면 {@code true}, 그렇지 않으면 {@code false}
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isSuccess() {
        // Only code 0 counts as success. Negative codes such as SERVICE_DISCONNECTED (-1) and
        // FEATURE_NOT_SUPPORTED (-2) are failures like any positive error code.
        return code == OK;
    }

    /**
     * 동작 결과가 성공이 아니면 {@code true}를 반환하고, 그렇지 않으면 {@code false}를 반환한다.
     *
     * @return 동작 결과가 성공이 아니면 {@code true}, 그렇지 않으면 {@code false}
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean isFailure() {
        // This is always the exact opposite of isSuccess(), so a result is never both or neither.
        return !isSuccess();
    }

    /**
     * 이 결과에 대한 정보로 JSON 형식의 객체를 생성한다.
     *
     * @return JSON 형식의 객체
     * @throws JSONException 객체 생성에 실패하면 예외 발생
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so "cause" is absent when no Throwable was given. "code" is
        // always written, even when it is 0.
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    /**
     * 이 결과의 정보로 구성된 JSON 형식 문자열을 생성한다.
     *
     * @return JSON 형식 문자열
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public String toJsonString() {
        try {
            // A JSONException is swallowed and turned into a null return, so callers of this
            // method must handle null.
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 이 결과의 정보로 구성된 전처리된 JSON 형식 문자열을 생성한다.
     * <p>
     * 들여쓰기 등의 전처리가 포함되어 읽기 편한 형태의 문자열을 생성하기 때문에 로그 출력 또는 디버깅 등의 용도로 사용될 수 있다.
     *
     * @return 전처리된 JSON 형식 문자열
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Each nesting level is indented by 2 spaces. A failure returns null just as
            // toJsonString() does.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 이 결과의 정보로 구성된 문자열을 생성한다.
     *
     * @return 결과의 정보로 구성된 문자열
     */
    @Override
    @NonNull
    public String toString() {
        // If the pretty string comes back null, string concatenation yields "IapResult: null"
        // rather than throwing.
        return "IapResult: " + toJsonPrettyString();
    }

    /**
     * 지정된 결과 메시지로 성공 결과 객체를 생성해서 반환한다.
     *
     * @param message 결과 메시지
     * @return 지정된 결과 메시지가 포함된 성공 결과 객체
     */
    @NonNull
    public static IapResult newSuccess(@NonNull String message) {
        // The code is always OK (0) and the caller's text replaces the standard description.
        return new IapResult(OK, message);
    }

    /**
     * 결과 메시지가 포함된 성공 결과 객체를 생성해서 반환한다.
     *
     * @return 결과 메시지가 포함된 성공 결과 객체
     */
    @SuppressWarnings("unused")
    public static IapResult newSuccess() {
        // The message is "Success.", taken from getErrorDescription(OK).
        return new IapResult(OK, getErrorDescription(OK));
    }

    /**
     * 결과 코드에 대한 상세 설명을 반환한다.
     *
     * @param code 결과 코드
     * @return 결과 코드에 대한 상세 설명
     */
    @NonNull
    public static String getErrorDescription(int code) {
        // This never returns null, because every case and the default assign a value. Every
        // constant listed must have a distinct value, since two case labels with the same value
        // will not compile. A new code needs its own case, or it falls through to "Unknown
        // error.".
        final String description;
        switch (code) {
            case OK: {
                description = "Success.";
                break;
            }
            case USER_CANCELED: {
                description = "User canceled.";
                break;
            }
            case SERVICE_DISCONNECTED: {
                description = "Store service is not connected.";
                break;
            }
            case SERVICE_UNAVAILABLE: {
                description = "Network connection is down.";
                break;
            }
            case BILLING_UNAVAILABLE: {
                description = "API version is not supported for the type requested.";
                break;
            }
            case PRODUCT_UNAVAILABLE: {
                description = "Requested product is not available.";
                break;
            }
            case DEVELOPER_ERROR: {
                description = "Developer error.";
                break;
            }
            case ERROR: {
                description = "Fatal error during the API action.";
                break;
            }
            case PRODUCT_ALREADY_OWNED: {
                description = "Failure to purchase since product is already owned.";
                break;
            }
            case PRODUCT_NOT_OWNED: {
                description = "Failure to consume since product is not owned.";
                break;
            }
            case FEATURE_NOT_SUPPORTED: {
                description = "Requested feature is not supported.";
                break;
            }

            // The codes from here on are service and store specific. Their numbers leave gaps; for
            // example, 403 has no constant and falls to the default.
            case UNDEFINED_ERROR: {
                description = "Undefined error.";
                break;
            }
            case USER_ID_NOT_REGISTERED: {
                description = "User ID is not registered.";
                break;
            }
            case INACTIVATED_APP: {
                description = "App is not active.";
                break;
            }
            case NETWORK_NOT_CONNECTED: {
                description = "Network not connected.";
                break;
            }
            case VERIFY_PURCHASE_FAILED: {
                description = "Failure to verify purchase.";
                break;
            }
            case PURCHASE_ALREADY_CONSUMED: {
                description = "Purchase already consumed.";
                break;
            }
            case PURCHASE_ALREADY_REFUNDED: {
                description = "Purchase already refunded.";
                break;
            }
            case ONESTORE_SERVICE_NOT_LOGGED_IN: {
                description = "OneStore service is not logged in.";
                break;
            }
            case ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED: {
                description = "OneStore service is not updated or installed.";
                break;
            }
            case ONESTORE_SECURITY_ERROR: {
                description = "Abnormal purchase request.";
                break;
            }
            case ONESTORE_PURCHASE_FAILED: {
                description = "Purchase request failed.";
                break;
            }
            case REDBEAN_NOT_LOGGED_IN: {
                description = "Redbean service is not logged in.";
                break;
            }
            case REDBEAN_NOT_UPDATED: {
                description = "Redbean service is not updated or installed.";
                break;
            }
            case REDBEAN_PURCHASE_FAILED: {
                description = "Redbean purchase failed.";
                break;
            }
            case REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED: {
                description = "Redbean purchase callback not arrived.";
                break;
            }
            // This catches every code not listed above, including 403, 406 and any value passed by
            // callers that has no named constant.
            default: {
                description = "Unknown error.";
                break;
            }
        }

        // description is final and assigned exactly once on every path, so the compiler guarantees
        // it is set here.
        return description;
    }
}
