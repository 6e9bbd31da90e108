/*
 * Talks to the Mobill purchase server over HTTP. Each public call builds a JSON body or a request
 * object and passes it through execute, which sends it and rejects failure headers; the returned
 * JSON is then parsed into purchases, product details or reservation info. Every error ends as a
 * MobillException: NETWORK_ERROR for I/O, the server's own code for a failure header, and a code
 * from newException for URL or JSON problems. Each async method wraps its synchronous twin in
 * runAsync, which hands the listener an error result instead of throwing.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.HttpClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP client of the Mobill server. Every call is a POST of a JSON body to
 * {base}/v1/{call}/{appId}: the app id is the package name (Mobill answers it as "appId") and the
 * auth key is the app key. The base URL is the setting "server.url" (loopback by default) with the
 * path /mobill, for every service zone, with or without the acceleration domain. The synchronous
 * calls run on the caller's worker thread; the async ones run on one background thread and answer
 * there.
 */
class MobillClientImpl implements MobillClient {
    /**
     * Shared by every instance and created on the first async call, so the async work of all
     * clients runs one task at a time, in the order it was submitted.
     */
    @Nullable
    private static ExecutorService executor;

    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    @NonNull
    private final String packageName;
    @NonNull
    private final ServiceZone serviceZone;
    /**
     * volatile so a value set on one thread is seen by calls that read it on another, such as the
     * background thread.
     */
    private volatile boolean accelerationDomain;

    MobillClientImpl(@NonNull String appKey, @NonNull String storeCode, @NonNull String packageName,
                     @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.packageName = packageName;
        this.serviceZone = serviceZone;
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Override
    public void setEnabledAccelerationDomain(boolean enabled) {
        accelerationDomain = enabled;
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return accelerationDomain;
    }

    /**
     * Every caller passes the user id, so the parameter is the user id ("userKey").
     */
    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull String userId) throws MobillException {
        return queryPurchases("activated", userId);
    }

    @Override
    public void queryActivatedPurchasesAsync(@NonNull String userId, @NonNull PurchasesResponseListener listener) {
        // The listener runs on the background thread; on failure it gets the error result and a
        // null list.
        runAsync(() -> queryActivatedPurchases(userId), listener::onPurchasesResponse);
    }

    /**
     * Every caller passes the user id, so the parameter is the user id ("userKey").
     */
    @NonNull
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull String userId) throws MobillException {
        return queryPurchases("consumable", userId);
    }

    @Override
    public void queryConsumablePurchasesAsync(@NonNull String userId, @NonNull PurchasesResponseListener listener) {
        runAsync(() -> queryConsumablePurchases(userId), listener::onPurchasesResponse);
    }

    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(boolean activatedOnly) throws MobillException {
        try {
            // The body holds only storeCode, which send adds; the products are read from
            // result.products.
            JSONArray array = new JSONObject(send("products", new JSONObject()))
                    .getJSONObject("result").getJSONArray("products");
            List<MobillProductDetails> products = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A JSONException from any single entry aborts the whole query, so a partial list
                // is never returned.
                MobillProductDetails product = new MobillProductDetails(array.getJSONObject(i));
                // With three products of which one is not activated, activatedOnly true returns
                // two and false returns all three.
                if (!activatedOnly || product.isActivated()) {
                    products.add(product);
                }
            }
            return products;
        } catch (JSONException e) {
            throw newException(e);
        }
    }

    @Override
    public void queryProductDetailsAsync(@NonNull ProductDetailsResponseListener listener, boolean activatedOnly) {
        runAsync(() -> queryProductDetails(activatedOnly), listener::onProductDetailsResponse);
    }

    @NonNull
    @Override
    public ReservationInfo reservePurchase(@NonNull ReservationParams params) throws MobillException {
        try {
            // Reservation uses its own request class built from the base URL, app key, package
            // name and params; a MalformedURLException from getBaseUrl becomes DEVELOPER_ERROR.
            return new ReservationResponse(execute(new ReservationRequest(getBaseUrl(), appKey, packageName, params)))
                    .getReservationInfo();
        } catch (MalformedURLException | JSONException e) {
            throw newException(e);
        }
    }

    @Override
    public void reservePurchaseAsync(@NonNull ReservationParams params, @NonNull OnReserveFinishedListener listener) {
        runAsync(() -> reservePurchase(params), listener::onReserveFinished);
    }

    @NonNull
    @Override
    public MobillPurchase verifyPurchase(@NonNull VerificationParams params) throws MobillException {
        try {
            return new PurchaseResponse(execute(new VerificationRequest(getBaseUrl(), appKey, packageName, params)))
                    .getPurchase();
        } catch (MalformedURLException | JSONException e) {
            throw newException(e);
        }
    }

    @Override
    public void verifyPurchaseAsync(@NonNull VerificationParams params, @NonNull VerifyResponseListener listener) {
        runAsync(() -> verifyPurchase(params), listener::onVerifyResponse);
    }

    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            // Only the success or failure of the call matters here; execute has already checked
            // the header, and the response body is ignored.
            send("status", new JSONObject()
                    .put("paymentSeq", params.getPaymentSequence())
                    .put("purchaseStatus", params.getPurchaseStatus())
                    .put("accessToken", params.getAccessToken()));
        } catch (JSONException e) {
            throw newException(e);
        }
    }

    @Override
    public void changePurchaseStatusAsync(@NonNull ChangeStatusParams params,
                                          @NonNull ChangeStatusFinishedListener listener) {
        // Returns null only because Call needs a value; the listener receives just the result.
        runAsync(() -> {
            changePurchaseStatus(params);
            return null;
        }, (result, none) -> listener.onChangeStatusFinished(result));
    }

    /**
     * The Mobill API has no consumption call for this client, so it answers DEVELOPER_ERROR
     * (unsupported operation).
     */
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        // Thrown before any network use, so the async form always reports DEVELOPER_ERROR to its
        // listener.
        throw new MobillException(new MobillResult(MobillResult.DEVELOPER_ERROR, "Consumption is not supported."));
    }

    @Override
    public void consumePurchaseAsync(@NonNull ConsumptionParams params, @NonNull ConsumeResponseListener listener) {
        runAsync(() -> {
            consumePurchase(params);
            return null;
        }, (result, none) -> listener.onConsumeResponse(result));
    }

    @NonNull
    private List<MobillPurchase> queryPurchases(@NonNull String call, @NonNull String userId) throws MobillException {
        try {
            // The body is {"userKey": userId} plus storeCode; an empty purchases array gives an
            // empty list, not an error.
            JSONArray array = new JSONObject(send(call, new JSONObject().put("userKey", userId)))
                    .getJSONObject("result").getJSONArray("purchases");
            List<MobillPurchase> purchases = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                purchases.add(new MobillPurchase(array.getJSONObject(i)));
            }
            return purchases;
        } catch (JSONException e) {
            throw newException(e);
        }
    }

    /**
     * Sends the body, with the store code added, to a call that has no request class of its own.
     */
    @NonNull
    private String send(@NonNull String call, @NonNull final JSONObject body) throws MobillException, JSONException {
        // This changes the caller's JSONObject itself, and put replaces any storeCode already
        // present.
        body.put("storeCode", storeCode);
        try {
            final URL url = new URL(Uri.parse(getBaseUrl().toString()).buildUpon()
                    .appendPath("v1").appendPath(call).appendPath(packageName).build().toString());
            // A one-off request for this call, whose body is serialized when HttpClient asks for
            // it.
            return execute(new MobillRequest(appKey) {
                @NonNull
                @Override
                public URL getUrl() {
                    return url;
                }

                @Nullable
                @Override
                public String getBody() {
                    return body.toString();
                }
            });
        } catch (MalformedURLException e) {
            throw newException(e);
        }
    }

    /**
     * Sends the request and returns the response body when its header says success.
     */
    @NonNull
    private String execute(@NonNull MobillRequest request) throws MobillException, JSONException {
        String content;
        try {
            // Only IOException is mapped to NETWORK_ERROR here; the e.toString() text becomes the
            // result message.
            content = HttpClient.execute(request).getBody();
        } catch (IOException e) {
            throw new MobillException(new MobillResult(MobillResult.NETWORK_ERROR, e.toString(), e));
        }

        // A body that is not valid JSON throws JSONException from here, and callers turn it into
        // COULD_NOT_PARSE_REQUEST through newException.
        MobillResponse response = new MobillResponse(content);
        if (response.isFailure()) {
            String message = response.getResultMessage();
            if (response.hasTraceError()) {
                // A trace code "E01" with message "not found" turns a message "Invalid user" into
                // "Invalid user (E01: not found)".
                message += " (" + response.getTraceErrorCode() + ": " + response.getTraceErrorMessage() + ")";
            }
            throw new MobillException(new MobillResult(response.getResultCode(), message));
        }
        // The raw text is returned so that each caller parses its own "result" section.
        return content;
    }

    @NonNull
    private static URL getBaseUrl() throws MalformedURLException {
        return new URL(System.getProperty("server.url", "http://127.0.0.1:8480") + "/mobill");
    }

    /**
     * A request that cannot be built (bad URL) is a developer error; a body that cannot be built or
     * a response that cannot be read is COULD_NOT_PARSE_REQUEST.
     */
    @NonNull
    private static MobillException newException(@NonNull Exception e) {
        // Any exception that is not a JSONException, which here means a MalformedURLException,
        // maps to DEVELOPER_ERROR.
        int code = e instanceof JSONException ? MobillResult.COULD_NOT_PARSE_REQUEST : MobillResult.DEVELOPER_ERROR;
        return new MobillException(new MobillResult(code, e.toString(), e));
    }

    @NonNull
    private static MobillResult newSuccess() {
        return new MobillResult(MobillResult.RESULT_OK, "Success.");
    }

    /**
     * Runs a call on the background thread and answers with its result, and its value on success.
     */
    private static synchronized <T> void runAsync(@NonNull final Call<T> call, @NonNull final Answer<T> answer) {
        // synchronized on the class, so two threads making their first async call together still
        // create only one executor.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            try {
                T value = call.run();
                // The answer runs on the executor thread. Only MobillException is turned into an
                // answer, so any other exception from the call ends the task without calling the
                // listener.
                answer.onAnswer(newSuccess(), value);
            } catch (MobillException e) {
                answer.onAnswer(e.getResult(), null);
            }
        });
    }

    private interface Call<T> {
        T run() throws MobillException;
    }

    /**
     * The value is null on failure, and also for calls that produce no value.
     */
    private interface Answer<T> {
        void onAnswer(@NonNull MobillResult result, @Nullable T value);
    }
}
