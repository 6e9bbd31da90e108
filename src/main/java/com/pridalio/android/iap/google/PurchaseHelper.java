/*
 * Performs every store and server request for the Google billing service and converts between
 * their data models. Product lists come from the server and are cached. Store SKU details,
 * purchase flows, owned purchases and consumption go through the billing helper, while
 * verification and status changes go to the server. Billing and server failures, and interruptions
 * of the blocking store calls, are all turned into IapException, so callers handle a single type.
 * Static helpers map product types to store types, convert micros to prices, and build or parse
 * the developer payload that carries user and price data through a purchase.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.BillingClientHelper;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.api.BillingConfig;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.billing.api.SkuDetails;
import com.pridalio.android.iap.google.billing.api.SkuDetailsQuery;
import com.pridalio.android.iap.google.result.BillingResultConverter;
import com.pridalio.android.iap.google.session.PaymentInfo;
import com.pridalio.android.iap.google.session.SessionInfo;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.VerificationParams;
import com.pridalio.android.iap.util.MobillResultConverter;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Joins the Google Play billing helper, which talks to the store on the device, with the Mobill
 * server client, which keeps the product list and verifies purchases. Both clients are set up once
 * in the constructor.
 */
@SuppressWarnings("WeakerAccess")
class PurchaseHelper {

    /**
     * One currency unit equals this many micros, and microsToPrice divides by it. For example,
     * 500000 micros is 0.5.
     */
    private static final long MICROS_PER_UNIT = 1000000L;

    /**
     * The product types the service handles, in the order they are queried and synced.
     * NON_CONSUMABLE and NON_RENEWABLE map in toStoreType() but are absent here, so products of
     * those types are never queried for store details.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String[] PRODUCT_TYPES = {
        "CONSUMABLE",
        "AUTO_RENEWABLE"
    };

    /**
     * Used for the SIM country lookup and returned by getContext().
     */
    private final Context appContext;
    /**
     * Bound to store code "GG". The constructor may switch on its acceleration domain.
     */
    private final MobillClient mobillClient;
    /**
     * Copy-on-write, so iterating it never fails on a concurrent change. Refreshes are still made
     * under its own monitor in getProducts().
     */
    private final List<IapProduct> cachedProducts = new CopyOnWriteArrayList<>();
    /**
     * Talks to Google Play on the device. Its query, consume and purchase-list calls can throw
     * InterruptedException while waiting, which is why the methods using them are marked as
     * worker-thread methods.
     */
    private final BillingClientHelper billingHelper;

    PurchaseHelper(@NonNull Context context, @NonNull String appKey,
                @NonNull ServiceZone zone, @NonNull BillingConfig billingConfig) {
        // Keeps the application context, not the given one, so an Activity passed in is not
        // retained.
        appContext = context.getApplicationContext();
        // The app key, package name and service zone set here are what the getters below report.
        mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GG")
                .setServiceZone(zone)
                .build();

        /*
         * The acceleration domain is enabled for all countries except South Korea and Japan.
         */
        String countryCode = getCountryCode();
        // Country comes from the SIM, then the locale, then "ZZ". So a device with no detectable
        // country also gets the acceleration domain.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            // The comparison ignores case, so a lower-case "kr" or "jp" from the SIM also leaves
            // the domain off. The country is checked only once, here.
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // billingConfig is the object the billing helper reports to. GoogleBillingService passes
        // itself.
        billingHelper = new BillingClientHelper(context, billingConfig);
    }

    /**
     * Service에 대한 연결 수립을 하고 결과를 callback을 통해 전달합니다.
     *
     * @param listener callback listener
     */
    @UiThread
    void setup(@NonNull final IapService.SetupFinishedListener listener) {
        // Fails when called off the UI thread, as the annotation above says.
        UiThreadHelper.assertOnUiThread();

        // The outcome reaches the listener only through the helper's callback, after the response
        // code is turned into an IapResult.
        billingHelper.startSetup(new BillingClientHelper.ResultCallback() {
            @Override
            public void onResult(int responseCode) {
                IapResult result = IapResult.newSuccess("Billing setup was successful.");
                // Zero is the only response code taken as success. Any other code goes through the
                // converter.
                if (responseCode != 0) {
                    // Setup was failed.
                    result = BillingResultConverter.toIapResult(responseCode);
                }

                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Service에 대한 연결을 종료합니다.
     */
    @UiThread
    void disconnect() {
        // Fails when called off the UI thread, as the annotation above says.
        UiThreadHelper.assertOnUiThread();

        // GoogleBillingService calls this from dispose(), after stopping its executor.
        billingHelper.endConnection();
    }

    /**
     * Mobill Server를 통해 등록된 상품 목록을 조회합니다.
     * 상품의 활성화 여부는 GooglePlay에서 정의된 상품 상태 정보입니다.
     *
     * @param useCache 캐시된 상품 목록 사용 여부
     * @param onlyActivated 활성화된 상품만 조회할지 여부
     * @return 상품 목록 정보
     */
    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(boolean useCache, boolean onlyActivated) throws IapException {
        // The refresh runs under this lock, so callers that want the cache and find it empty run
        // one server query at a time rather than several at once.
        synchronized (cachedProducts) {
            // An empty cache always forces a query. If the server returns no products, every call
            // goes back to the server.
            if (!useCache || cachedProducts.isEmpty()) {
                try {
                    // A full server query whose result replaces the whole cache, so products
                    // removed on the server disappear on the next refresh.
                    List<MobillProductDetails> mobillProductList = mobillClient.queryProductDetails(false);
                    // Converted first, so a product that fails conversion leaves the cache as it was.
                    List<IapProduct> refreshed = new ArrayList<>();
                    for (MobillProductDetails mobillProduct : mobillProductList) {
                        refreshed.add(toIapProduct(mobillProduct));
                    }
                    cachedProducts.clear();
                    cachedProducts.addAll(refreshed);
                } catch (MobillException e) {
                    // When the server query fails, the cache is left as it was.
                    throw MobillResultConverter.newException(e);
                }
            }

            List<IapProduct> result = new ArrayList<>();
            // Read under the same lock, so a refresh on another thread is never seen half done.
            // Filtering makes a new list, so callers never receive the cached list itself.
            for (IapProduct product : cachedProducts) {
                // For example, a cache of A (active) and B (inactive) gives [A] when onlyActivated
                // is true and [A, B] when it is false.
                if (onlyActivated && !product.isActivated()) {
                    continue;
                }

                result.add(product);
            }

            return result;
        }
    }

    /**
     * Mobill Server를 통해 등록된 상품 목록을 조회합니다.
     * 상품의 활성화 여부는 GooglePlay에서 정의된 상품 상태 정보입니다.
     *
     * @return 상품 목록 정보
     */
    @NonNull
    @WorkerThread
    private List<IapProduct> getProducts(boolean onlyActivated) throws IapException {
        // Uses the cache, so it reaches the server only when the cache is empty.
        return getProducts(true, onlyActivated);
    }

    /**
     * Mobill Server를 통해 등록된 상품을 조회합니다.
     * 상품의 활성화 여부는 GooglePlay에서 정의된 상품 상태 정보입니다.
     *
     * @param productId 상품 Id
     * @param onlyActivated 활성화된 상품만 조회할지 여부
     * @return 상품 정보
     */
    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull String productId, boolean onlyActivated)
            throws IapException {
        // Always takes the cached list. The server is queried only when the cache is empty.
        List<IapProduct> products = getProducts(onlyActivated);

        // For example, "sku_a" finds a product listed as "SKU_A", and the product is returned with
        // its stored ID.
        for (IapProduct product : products) {
            // Product IDs match case-insensitively, and the first match wins.
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        // Also reached when the product exists but is inactive and onlyActivated is true.
        throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "\"" + productId + "\" is the unregistered product ID.");
    }

    /**
     * Google로 부터 SKU 목록에 대한 정보를 조회아요.
     *
     * @param productType the type of skus to get information about
     * @param skuList the list of skus
     * @return list of {@link SkuDetails} containing the details
     */
    @NonNull
    @WorkerThread
    List<SkuDetails> querySkuDetails(@NonNull String productType, @NonNull List<String> skuList)
            throws IapException {
        // productType here is the store type, "inapp" or "subs", as produced by toStoreType().
        SkuDetailsQuery query = SkuDetailsQuery.builder()
                .setProductIds(skuList)
                .setProductType(productType)
                .build();

        try {
            // Blocks until the store answers and can be interrupted while waiting.
            return billingHelper.querySkuDetails(query);
        } catch (BillingException e) {
            throw BillingResultConverter.toIapException(e);
        } catch (InterruptedException e) {
            // Interruption while waiting on the billing helper is reported as code 6 with the
            // cause attached.
            throw new IapException(IapResult.ERROR,
                    "InterruptedException occurred while querying for skus details.", e);
        }
    }

    /**
     * 하나의 SKU에 대한 정보를 조회아요.
     *
     * @param productId the sku to get information about
     * @return the {@link SkuDetails} containing the details
     */
    @NonNull
    @WorkerThread
    SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId)
            throws IapException {
        // Reuses the list query with a single ID, so its error conversion and interruption
        // handling apply here too.
        List<SkuDetails> skuDetailsList = querySkuDetails(productType, Collections.singletonList(productId));

        for (SkuDetails skuDetails : skuDetailsList) {
            if (productId.equalsIgnoreCase(skuDetails.getProductId())) {
                return skuDetails;
            }
        }

        // Reached when Google returns no SKU whose ID matches case-insensitively, including an
        // empty result.
        throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "\"" + productId + "\" is the unregistered product ID.");
    }

    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull IapProduct product,
                            @NonNull SkuDetails skuDetails,
                            @NonNull String userId) throws IapException {
        // The payload carries the product type, micros price, currency and user ID into the
        // purchase, so they can be read back from the purchase after the flow.
        DeveloperPayload developerPayload = createPurchaseInfo(product, skuDetails, userId);

        try {
            // The ID and type sent to the store come from the SKU details, not from the server
            // product, so the store's own spelling of the ID is used.
            PurchaseFlowParams purchaseParams = PurchaseFlowParams.newBuilder()
                    .setProductId(skuDetails.getProductId())
                    .setProductType(skuDetails.getType())
                    .setDeveloperPayload(developerPayload.toEncodedString())
                    .build();

            // Only starts the flow. The outcome arrives later through the BillingConfig's
            // onPurchaseResult, not as a return value.
            billingHelper.launchPurchaseFlow(activity, purchaseParams);
        } catch (JSONException e) {
            // Failing to encode the payload aborts before the purchase flow starts.
            throw new IapException(IapResult.DEVELOPER_ERROR, e.toString(), e);
        }
    }

    /**
     * 만료되었으나 미소비한 구독 결제 정보 또는 소비하지 않은 일회성 상품 결제 정보 조회.
     *
     * @param skuType SKU Type. SkuType#INAPP or SkuType#SUBS.
     * @return 결제한 상품에 대한 정보 목록 {@link Purchase}.
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryBillingPurchases(@NonNull String skuType) throws IapException {
        // Asks the store on the device for purchases of one SKU type. Errors are converted the
        // same way as in querySkuDetails().
        try {
            return billingHelper.queryPurchases(skuType);
        } catch (BillingException e) {
            throw BillingResultConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw new IapException(IapResult.ERROR,
                    "InterruptedException occurred while querying for purchases.", e);
        }
    }

    /**
     * Query the purchases currently owned by the user for the general product.
     *
     * @return the list of consumable product purchases {@link IapPurchase}.
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull String userId) throws IapException {
        try {
            List<IapPurchase> purchaseList = new ArrayList<>();

            // Each server purchase must pass the field checks in toIapPurchase. One invalid entry
            // fails the whole query.
            List<MobillPurchase> consumablePurchases = mobillClient.queryConsumablePurchases(userId);

            for (MobillPurchase purchase : consumablePurchases) {
                purchaseList.add(toIapPurchase(purchase));
            }

            // An empty server answer gives an empty list, not null.
            return purchaseList;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * Query the purchases currently owned by the user for the subscription product.
     *
     * @return the list of activated purchases {@link IapPurchase}.
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryActivatedPurchases(@NonNull String userId) throws IapException {
        try {
            List<IapPurchase> purchaseList = new ArrayList<>();

            // Each purchase passes the same checks as for consumables, so one incomplete entry
            // fails the whole query.
            List<MobillPurchase> activatedPurchases = mobillClient.queryActivatedPurchases(userId);

            for (MobillPurchase purchase : activatedPurchases) {
                purchaseList.add(toIapPurchase(purchase));
            }

            return purchaseList;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * Sends the store's original purchase JSON and signature, with the price and currency the
     * caller supplies, to the server. The server's verified purchase is returned after the same
     * field checks as the queries.
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull String userId,
                               float price, @NonNull String currencyCode, @NonNull Purchase googlePurchase)
            throws IapException {
        // The country code is read again on every verification and may differ from the one read in
        // the constructor.
        VerificationParams params = VerificationParams.newBuilder()
                .setProductId(googlePurchase.getProductId())
                .setPrice(price)
                .setPriceCurrencyCode(currencyCode)
                .setPurchaseData(googlePurchase.getOriginalJson())
                .setPurchaseSignature(googlePurchase.getSignature())
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();

        try {
            return toIapPurchase(mobillClient.verifyPurchase(params));
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * 주어진 구매를 모두 소비 Process.
     *
     * @param token 구매를 식별하는 token.
     */
    @WorkerThread
    void consumePurchase(@NonNull String token) throws IapException {
        try {
            // Consumption goes only to Google Play. Server-side status changes are made separately
            // through changePurchaseStatus.
            billingHelper.consume(token);
        } catch (BillingException e) {
            throw BillingResultConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw new IapException(IapResult.ERROR,
                    "InterruptedException occurred while consuming purchases.", e);
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull String paymentSequence,
                              @NonNull String status, @NonNull String accessToken)
            throws IapException {
        // paymentSequence identifies the server payment, and status is passed as given. The
        // server's answer is not used, so success only means that no MobillException was thrown.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setPaymentSequence(paymentSequence)
                .setAccessToken(accessToken)
                .setPurchaseStatus(status)
                .build();

        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    Context getContext() {
        return appContext;
    }

    @NonNull
    String getAppKey() {
        // These getters read back the values the constructor gave the server client.
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    /**
     * For example, an empty SIM country and a locale country of "JP" give "JP", while both empty
     * give "ZZ". The code is returned in whatever letter case its source gives.
     */
    @NonNull
    private String getCountryCode() {
        String countryCode;

        countryCode = TelephonyInfo.getSimCountryIso(appContext); // For mobile service.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry(); // For wifi only.
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ"; // Unknown
        }

        return countryCode;
    }

    /**
     * Returns the shared array itself. A caller that writes into it changes PRODUCT_TYPES for
     * every later caller.
     */
    static String[] getProductTypes() {
        return PRODUCT_TYPES;
    }

    /**
     * Accepts only the two listed types, in any letter case. toStoreType accepts four types but
     * only in exact upper case.
     */
    static boolean isKnownProductType(@NonNull String productType) {
        for (String type : PRODUCT_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }

        return false;
    }

    @NonNull
    private static IapProduct toIapProduct(@NonNull MobillProductDetails mobillProduct)
            throws IapException {
        // Checks run in the order id, sequence, type, and the first empty field is the one
        // reported.
        final String id = mobillProduct.getId();
        final String sequence = mobillProduct.getSequence();
        final String type = mobillProduct.getType();
        // One product with a missing field makes the whole product query fail with code 5.
        if (TextUtils.isEmpty(id)) {
            throw new IapException(IapResult.DEVELOPER_ERROR,
                    "Product Id cannot be null or empty.");
        }
        if (TextUtils.isEmpty(sequence)) {
            throw new IapException(IapResult.DEVELOPER_ERROR,
                    "Product sequence cannot be null or empty.");
        }
        if (TextUtils.isEmpty(type)) {
            throw new IapException(IapResult.DEVELOPER_ERROR,
                    "Product type cannot be null or empty.");
        }

        // The activation flag is copied as the server gives it. Filtering by it happens in
        // getProducts().
        IapProduct.Builder builder = new IapProduct.Builder()
                .setProductId(id)
                .setProductSequence(sequence)
                .setProductType(type)
                .setProductTitle(mobillProduct.getTitle())
                .setProductDescription(mobillProduct.getTitle()) // The title is used as the description.
                .setActivated(mobillProduct.isActivated());

        return builder.build();
    }

    @NonNull
    static IapProductDetails toIapProductDetails(@NonNull IapProduct product,
                                                 @NonNull SkuDetails skuDetails) {
        // Starts from the server product, then overrides the ID, title and description with the
        // store's values. Price is set twice: as a float derived from micros and as the exact
        // long.
        return new IapProductDetails.Builder(product)
                .setProductId(skuDetails.getProductId())
                .setProductTitle(skuDetails.getTitle())
                .setProductDescription(skuDetails.getDescription())
                .setPrice(microsToPrice(skuDetails.getPriceAmountMicros())) // float type.
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros()) // long type.
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setLocalizedPrice(skuDetails.getPrice())
                .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                .build();
    }

    @NonNull
    private static IapPurchase toIapPurchase(@NonNull MobillPurchase purchase) throws IapException {
        // The required fields are read once for the checks, and the builder below reads them again
        // from the purchase.
        final String paymentSequence = purchase.getPaymentSequence();
        final String productId = purchase.getProductId();
        final String productType = purchase.getProductType();
        final String userId = purchase.getUserId();
        final String priceCurrencyCode = purchase.getPriceCurrencyCode();
        if (TextUtils.isEmpty(paymentSequence)) {
            throw new IapException(5,
                    "Payment sequence cannot be null or empty.");
        }
        if (TextUtils.isEmpty(productId)) {
            throw new IapException(5,
                    "Product Id cannot be null or empty.");
        }
        if (TextUtils.isEmpty(productType)) {
            throw new IapException(5,
                    "Product type cannot be null or empty.");
        }
        if (TextUtils.isEmpty(userId)) {
            throw new IapException(5,
                    "User Id cannot be null or empty.");
        }
        // Unlike the fields above, an empty currency code is accepted; only null is rejected.
        if (priceCurrencyCode == null) {
            throw new IapException(5,
                    "Price currency code cannot be null.");
        }

        // Payment IDs, price, access token, purchase type and times are copied without any checks.
        return IapPurchase.newBuilder()
                .setPaymentId(purchase.getPaymentId())
                .setOriginalPaymentId(purchase.getOriginalPaymentId())
                .setPaymentSequence(purchase.getPaymentSequence())
                .setProductId(purchase.getProductId())
                .setProductType(purchase.getProductType())
                .setUserId(purchase.getUserId())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseType(purchase.getPurchaseType())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setExpiryTime(purchase.getExpiryTime())
                .build();
    }

    /**
     * 구매에 대하여 사용자 정보를 생성합니다.
     *
     * @param product 상품 정보
     * @param skuDetails 상품 상세 정보
     * @param userId 사용자 식별 Id
     * @return 처리된 상품 상세정보
     */
    @SuppressWarnings("SameParameterValue")
    @NonNull
    static DeveloperPayload createPurchaseInfo(@NonNull IapProduct product, @NonNull SkuDetails skuDetails,
                                               @NonNull String userId) {
        // The product type comes from the server product, while price and currency come from the
        // store details fetched at launch. For example, an item sold at 0.99 carries 990000
        // micros.
        return DeveloperPayload.builder()
                .setProductType(product.getProductType())
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setUserId(userId)
                .build();
    }

    @Nullable
    static DeveloperPayload parsePurchaseInfo(@NonNull Purchase purchase) {
        final String payload = purchase.getDeveloperPayload();
        // Null, empty and malformed payloads all return null. A JSON error is only printed, so
        // callers cannot tell it apart from a missing payload.
        if (!TextUtils.isEmpty(payload)) {
            try {
                return new DeveloperPayload(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Purchase내 정보로부터 상품에 대한 사용자 정보를 조회합니다..
     *  EncodedPayload 생성 형식 이전 버전.
     *
     * @param purchase 구매 정보
     * @return 사용자 정보
     */
    @Nullable
    static DeveloperPayload parseLegacyPurchaseInfo(@NonNull Purchase purchase) {
        final String payload = purchase.getDeveloperPayload();

        if (!TextUtils.isEmpty(payload)) {
            try {
                // Older payload format. The type is always CONSUMABLE, and the price and currency
                // come from the payload itself.
                PaymentInfo pi = new PaymentInfo(payload);

                // The rebuilt payload is the same DeveloperPayload type that createPurchaseInfo()
                // builds, so callers can handle both formats alike.
                return DeveloperPayload.builder()
                        .setProductType("CONSUMABLE")
                        .setPriceAmountMicros(pi.getPriceMicros())
                        .setPriceCurrencyCode(pi.getCurrency())
                        .setUserId(pi.getUserId())
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Purchase내 정보로부터 상품에 대한 사용자 정보를 조회합니다..
     * EncodedPayload 생성 형식 이전 버전.
     *
     * @param purchase 구매 정보
     * @return 사용자 정보
     */
    @Nullable
    @WorkerThread
    DeveloperPayload parseConsumablePurchaseInfo(@NonNull Purchase purchase,
                                                 @NonNull SkuDetails skuDetails) {
        final String payload = purchase.getDeveloperPayload();

        if (!TextUtils.isEmpty(payload)) {
            try {
                // Only the user ID is taken from the payload. Price and currency come from the
                // current SKU details, so they reflect the store price at parse time, not at
                // purchase time.
                SessionInfo si = new SessionInfo(payload);

                return DeveloperPayload.builder()
                        .setProductType("CONSUMABLE")
                        .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                        .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                        .setUserId(si.getUserId())
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Null on an empty or malformed payload, as in the other parsers.
        return null;
    }

    /**
     * 상품 타입에 대한 Google Store Type으로 변경합니다.
     *
     * @param productType 상품 타입
     * @return SkuType
     */
    @NonNull
    static String toStoreType(@NonNull String productType) {
        // A String switch is case-sensitive and throws NullPointerException on null. Any unlisted
        // value throws IllegalArgumentException.
        switch (productType) {
            // For example, "AUTO_RENEWABLE" gives "subs" and "NON_RENEWABLE" gives "inapp". Only
            // auto-renewing products map to subscriptions.
            case "AUTO_RENEWABLE":
                return "subs";
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";
            default:
                throw new IllegalArgumentException(
                        "Unsupported product type(" + productType + ").");
        }
    }

    /**
     * Zero and negative micros divide exactly too. For example, 0 gives 0.0f.
     */
    static float microsToPrice(long priceMicros) {
        BigDecimal price = BigDecimal.valueOf(priceMicros);
        BigDecimal unit = BigDecimal.valueOf(MICROS_PER_UNIT);
        // Divides at scale 6, so any whole number of micros divides exactly and the rounding mode
        // never comes into play. Precision is lost only at the float conversion. For example,
        // 1990000 micros gives 1.990000 and then 1.99f. At 123456789000000 micros the exact
        // 123456789 becomes 123456792f, because a float holds about seven significant digits.
        price = price.divide(unit, 6, RoundingMode.HALF_EVEN);

        return price.floatValue();
    }
}
