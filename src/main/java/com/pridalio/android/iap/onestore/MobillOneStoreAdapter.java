/*
 * Bridges two back ends for in-app billing. A MobillClient handles the product catalogue, purchase
 * verification, consumable-purchase lookup and status changes. A OneStoreClient handles the store
 * connection, product queries, the purchase flow, owned purchases and consumption. Failures from
 * each side become IapException: MobillException goes through MobillResultConverter and
 * OneStoreException through OneStoreResults.ResultConverter. The Mobill catalogue is cached in a
 * shared list that getProducts fills on first use or on demand, and getProduct reads from that
 * cache. Static helpers convert between Mobill, store and Iap models, map product types, and parse
 * and format prices and developer payloads.
 */
package com.pridalio.android.iap.onestore;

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
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.VerificationParams;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.OneStoreClient;
import com.pridalio.android.iap.onestore.client.QueryParams;
import com.pridalio.android.iap.onestore.client.PurchaseParams;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.legacy.PaymentToken;
import com.pridalio.android.iap.util.MobillResultConverter;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

class MobillOneStoreAdapter {

  private static final long MICROS_PER_UNIT = 1_000_000;
  /**
   * Serves both as the value parsePrice returns when parsing fails and as the bound that
   * toProductDetails rejects prices at or below.
   */
  private static final float ZERO_PRICE = 0.0f;
  /**
   * getConsumableTypes returns this same array rather than a copy, so writing into the returned
   * array changes what isConsumableType answers.
   */
  private static final String[] CONSUMABLE_TYPES = {"CONSUMABLE"};

  private final MobillClient mobillClient;
  private final OneStoreClient oneStoreClient;
  private final Context context;
  /**
   * Copy-on-write list. getProducts refreshes and reads it under its own lock, so a reader never
   * sees a refresh half done.
   */
  private final List<IapProduct> products = new CopyOnWriteArrayList<>();

  MobillOneStoreAdapter(@NonNull Context context,
      @NonNull String appKey,
      @NonNull ServiceZone zone,
      @NonNull OneStoreClient.OnPurchasesUpdatedListener purchasesUpdatedListener) {

    // The application context is stored so the adapter holds no Activity. It must be assigned
    // before getCountryCode runs two steps below, because that method reads this field.
    this.context = context.getApplicationContext();
    this.mobillClient = new MobillClient.Builder()
        .setAppKey(appKey)
        .setPackageName(context.getPackageName())
        .setStoreCode("ONESTORE")
        .setServiceZone(zone)
        .build();
    // Outside KR and JP (ignoring case) the acceleration domain is switched on. A device whose SIM
    // and locale give no country falls back to ZZ, so it also gets acceleration.
    final String countryCode = getCountryCode();
    if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
      this.mobillClient.setEnabledAccelerationDomain(true);
    }
    // The purchases-updated listener is handed only to the store client, which receives the
    // caller's context rather than the application context.
    this.oneStoreClient = new OneStoreClient(context, purchasesUpdatedListener);
  }

  @UiThread
  void setup(@NonNull final IapService.SetupFinishedListener listener) {
    // Setup must begin on the UI thread. The store result reaches the caller's listener only after
    // conversion to an IapResult.
    UiThreadHelper.assertOnUiThread();
    oneStoreClient.setup(new OneStoreClient.ResultListener() {
      @Override
      public void onResult(@NonNull OneStoreResult result) {
        final IapResult iapResult = OneStoreResults.ResultConverter.convert(result);
        listener.onSetupFinished(iapResult);
      }
    });
  }

  @UiThread
  void disconnect() {
    UiThreadHelper.assertOnUiThread();
    oneStoreClient.disconnect();
  }

  @NonNull
  @WorkerThread
  List<IapProduct> getProducts(boolean useCache, boolean onlyActivated)
      throws IapException {

    // The lock on the list makes refresh and filtering one step for concurrent callers. Because an
    // empty cache counts as missing, a catalogue that comes back empty from the server is queried
    // again on every call.
    synchronized (products) {
      if (!useCache || products.isEmpty()) {
        try {
          final List<MobillProductDetails> mobillPds = mobillClient
              .queryProductDetails(false);
          final List<IapProduct> refreshed = new ArrayList<>();
          for (MobillProductDetails mobillPd : mobillPds) {
            // A product with an empty ID, sequence or type throws IapException code 5 here. That
            // exception is not a MobillException, so it propagates unconverted, and the cache is
            // left as it was.
            refreshed.add(toIapProduct(mobillPd));
          }
          // Clearing and refilling happen inside the same lock, so another getProducts call never
          // observes the empty list in between.
          products.clear();
          products.addAll(refreshed);
        } catch (MobillException e) {
          throw MobillResultConverter.newException(e);
        }
      }
      // A fresh list is built on each call, so callers can modify the result without touching the
      // cache.
      final List<IapProduct> filteredList = new ArrayList<>();
      for (IapProduct product : products) {
        // With onlyActivated, only activated products are returned; otherwise every registered
        // product.
        if (onlyActivated && !product.isActivated()) {
          continue;
        }
        filteredList.add(product);
      }
      return filteredList;
    }
  }

  @NonNull
  @WorkerThread
  private List<IapProduct> getProducts(boolean onlyActivated) throws IapException {
    // Always reads the cache, so the server is queried only when nothing has been cached yet.
    return getProducts(true, onlyActivated);
  }

  @NonNull
  @WorkerThread
  IapProduct getProduct(@NonNull String productId, boolean onlyActivated) throws IapException {
    // IDs are compared ignoring case. With onlyActivated set, a registered but inactive product is
    // not found and is reported with the same PRODUCT_UNAVAILABLE message as an unknown ID.
    for (IapProduct product : getProducts(onlyActivated)) {
      if (productId.equalsIgnoreCase(product.getProductId())) {
        return product;
      }
    }
    throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
        "\"" + productId + "\" is the unregistered product ID.");
  }

  @NonNull
  @WorkerThread
  List<ProductDetails> queryOneStoreProducts(@NonNull String productType,
      @NonNull List<String> productIds) throws IapException {

    // The product type must already be in the store's form; toOneStoreProductType produces "auto"
    // or "inapp".
    final QueryParams queryParams = QueryParams.newBuilder()
        .setProductIds(productIds)
        .setProductType(productType)
        .build();
    try {
      return oneStoreClient.queryProducts(queryParams);
    } catch (OneStoreException e) {
      throw OneStoreResults.ResultConverter.convert(e);
    }
  }

  @NonNull
  @WorkerThread
  ProductDetails getOneStoreProduct(@NonNull String productType, @NonNull String productId)
      throws IapException {
    // Asks the store about a single ID and accepts the first returned entry whose ID matches
    // ignoring case. An empty or non-matching answer becomes PRODUCT_UNAVAILABLE.
    for (ProductDetails details : queryOneStoreProducts(productType,
        Collections.singletonList(productId))) {
      if (productId.equalsIgnoreCase(details.getProductId())) {
        return details;
      }
    }
    throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
        "\"" + productId + "\" is the unregistered product ID.");
  }

  @WorkerThread
  public void connect() throws IapException {
    try {
      // Runs on a worker thread. Store failures are rethrown as IapException through the same
      // converter the other store calls use.
      oneStoreClient.connect();
    } catch (OneStoreException e) {
      throw OneStoreResults.ResultConverter.convert(e);
    }
  }

  public void purchase(@NonNull final Activity activity,
      @NonNull final PurchaseListener listener) {
    oneStoreClient.purchase(activity, new OneStoreClient.PurchaseResultListener() {
      @Override
      public void onResult(@NonNull OneStoreResult result) {
        // A successful store result is reported as a fresh success result instead of being
        // converted, so only failures carry the store's code through the converter.
        if (result.isSuccess()) {
          listener.onResult(IapResult.newSuccess());
        } else {
          final IapResult iapResult = OneStoreResults.ResultConverter.convert(result);
          listener.onResult(iapResult);
        }
      }
    });
  }

  void purchase(@NonNull final Activity activity,
      @NonNull IapProduct product,
      @NonNull ProductDetails details,
      @NonNull String userId) throws IapException {

    // The title is taken from the store first, then from the cached catalogue entry, and finally
    // becomes an empty string, so the purchase builder never receives null.
    String productTitle = details.getTitle() != null ? details.getTitle()
        : product.getProductTitle();
    if (productTitle == null) {
      productTitle = "";
    }
    // The payload combines the catalogue's product type, the store's raw price string and the user
    // ID. The JSON encoding inside the try is the only failure this method reports, as
    // DEVELOPER_ERROR.
    final DeveloperPayload developerPayload = createPaymentInfo(product, details, userId);
    try {
      final PurchaseParams params = PurchaseParams.newBuilder()
          .setProductId(details.getProductId())
          .setProductName(productTitle)
          .setProductType(details.getType())
          .setDeveloperPayload(developerPayload.encode())
          .build();
      // This call returns nothing to the caller, so no purchase result comes back through this
      // method.
      oneStoreClient.purchase(activity, params);
    } catch (JSONException e) {
      throw new IapException(IapResult.DEVELOPER_ERROR, e.toString(), e);
    }
  }

  @NonNull
  @WorkerThread
  List<OneStorePurchase> getPurchases(@NonNull final String productType) throws IapException {
    try {
      return oneStoreClient.getPurchases(productType);
    } catch (OneStoreException e) {
      throw OneStoreResults.ResultConverter.convert(e);
    }
  }

  @NonNull
  @WorkerThread
  List<IapPurchase> queryConsumablePurchases(@NonNull String userId) throws IapException {
    try {
      final List<IapPurchase> purchases = new ArrayList<>();
      // A single purchase missing a required field makes the whole call throw code 5 from
      // toIapPurchase. That IapException is not a MobillException, so it passes the catch
      // unconverted and no partial list is returned.
      final List<MobillPurchase> mobillPurchases = mobillClient.queryConsumablePurchases(userId);
      for (MobillPurchase purchase : mobillPurchases) {
        purchases.add(toIapPurchase(purchase));
      }
      return purchases;
    } catch (MobillException e) {
      throw MobillResultConverter.newException(e);
    }
  }

  @NonNull
  @WorkerThread
  IapPurchase verifyPurchase(@NonNull String userId,
      float price,
      @NonNull String priceCurrencyCode,
      @NonNull OneStorePurchase purchase) throws IapException {

    // Verification sends the store's purchase data and signature together with the caller's price
    // and currency, plus the device country found by getCountryCode at call time.
    final VerificationParams verificationParams = VerificationParams.newBuilder()
        .setProductId(purchase.getProductId())
        .setPrice(price)
        .setPriceCurrencyCode(priceCurrencyCode)
        .setPurchaseData(purchase.getPurchaseData())
        .setPurchaseSignature(purchase.getPurchaseSignature())
        .setUserId(userId)
        .setCountryCode(getCountryCode())
        .build();
    try {
      // The server's answer passes through the same field checks as queried purchases, so an
      // incomplete verified purchase still fails with code 5.
      return toIapPurchase(mobillClient.verifyPurchase(verificationParams));
    } catch (MobillException e) {
      throw MobillResultConverter.newException(e);
    }
  }

  @WorkerThread
  void consumePurchase(@NonNull OneStorePurchase purchase) throws IapException {
    try {
      oneStoreClient.consumePurchase(purchase);
    } catch (OneStoreException e) {
      throw OneStoreResults.ResultConverter.convert(e);
    }
  }

  @WorkerThread
  void changePurchaseStatus(@NonNull String paymentSequence,
      @NonNull String purchaseStatus,
      @NonNull String accessToken) throws IapException {

    final ChangeStatusParams params = ChangeStatusParams.newBuilder()
        .setPaymentSequence(paymentSequence)
        .setAccessToken(accessToken)
        .setPurchaseStatus(purchaseStatus)
        .build();
    try {
      // Any MobillException from the status change is rethrown as an IapException through
      // MobillResultConverter.
      mobillClient.changePurchaseStatus(params);
    } catch (MobillException e) {
      throw MobillResultConverter.newException(e);
    }
  }

  @NonNull
  Context getContext() {
    return context;
  }

  @NonNull
  String getAppKey() {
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

  @NonNull
  private String getCountryCode() {
    // The country comes from the SIM first, then from the default locale, and is ZZ when both are
    // empty, so the result is never empty.
    String countryCode = TelephonyInfo.getSimCountryIso(context);
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = LocaleUtil.getCountry();
    }
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = "ZZ";
    }
    return countryCode;
  }

  static String[] getConsumableTypes() {
    return CONSUMABLE_TYPES;
  }

  /**
   * Compares ignoring case: "consumable" and "CONSUMABLE" return true, while "NON_CONSUMABLE"
   * returns false because it must equal an entry, not just contain one.
   */
  static boolean isConsumableType(@NonNull String productType) {
    boolean isConsumable = false;
    for (String consumableType : CONSUMABLE_TYPES) {
      if (consumableType.equalsIgnoreCase(productType)) {
        isConsumable = true;
        break;
      }
    }
    return isConsumable;
  }

  @NonNull
  private static IapProduct toIapProduct(@NonNull MobillProductDetails details)
      throws IapException {

    final String productId = details.getId();
    final String productSeq = details.getSequence();
    final String productType = details.getType();

    // Required fields are checked in order: ID, then sequence, then type. The first empty one
    // raises DEVELOPER_ERROR. The title is not checked and may be null.
    if (TextUtils.isEmpty(productId)) {
      throw new IapException(IapResult.DEVELOPER_ERROR,
          "Product Id cannot be null or empty.");
    }
    if (TextUtils.isEmpty(productSeq)) {
      throw new IapException(IapResult.DEVELOPER_ERROR,
          "Product sequence cannot be null or empty.");
    }
    if (TextUtils.isEmpty(productType)) {
      throw new IapException(IapResult.DEVELOPER_ERROR,
          "Product type cannot be null or empty.");
    }

    return new IapProduct.Builder()
        .setProductId(productId)
        .setProductSequence(productSeq)
        .setProductType(productType)
        .setProductTitle(details.getTitle())
        .setProductDescription(details.getTitle())
        .setActivated(details.isActivated())
        .build();
  }


  @NonNull
  static IapProductDetails toProductDetails(@NonNull IapProduct product,
      @NonNull ProductDetails oneStoreProductDetails) throws IapException {

    // A null store title falls back to the catalogue title and then to an empty string. An empty
    // store title is kept as it is.
    String productTitle = oneStoreProductDetails.getTitle();
    if (productTitle == null) {
      productTitle = product.getProductTitle() != null ? product.getProductTitle() : "";
    }
    // A price of "1200" parses to 1200.0 and passes. "0", "-5" and unparsable text such as "abc",
    // which parsePrice turns into 0, all fail with DEVELOPER_ERROR.
    final float price = parsePrice(oneStoreProductDetails.getPrice());
    if (price <= ZERO_PRICE) {
      throw new IapException(IapResult.DEVELOPER_ERROR,
          "Price can not be less than zero.");
    }
    // The currency is always KRW, whatever the store reports. A price of 1200 gives 1_200_000_000
    // micros, and the localized text uses the device's default locale.
    return new IapProductDetails.Builder(product)
        .setProductId(oneStoreProductDetails.getProductId())
        .setProductTitle(productTitle)
        .setPrice(price)
        .setPriceAmountMicros(toMicros(price))
        .setPriceCurrencyCode("KRW")
        .setLocalizedPrice(formatPrice(price, "KRW"))
        .build();
  }

  @NonNull
  private static IapPurchase toIapPurchase(@NonNull MobillPurchase mobillPurchase)
      throws IapException {

    final String paymentSequence = mobillPurchase.getPaymentSequence();
    final String productId = mobillPurchase.getProductId();
    final String productType = mobillPurchase.getProductType();
    final String userId = mobillPurchase.getUserId();
    final String priceCurrencyCode = mobillPurchase.getPriceCurrencyCode();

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
    // The currency code only has to be non-null, so unlike the fields above it may be empty.
    // Payment IDs, access token and times are copied without checks.
    if (priceCurrencyCode == null) {
      throw new IapException(5,
          "Price currency code cannot be null.");
    }
    return IapPurchase.newBuilder()
        .setPaymentId(mobillPurchase.getPaymentId())
        .setOriginalPaymentId(mobillPurchase.getOriginalPaymentId())
        .setPaymentSequence(mobillPurchase.getPaymentSequence())
        .setProductId(mobillPurchase.getProductId())
        .setProductType(mobillPurchase.getProductType())
        .setUserId(mobillPurchase.getUserId())
        .setPrice(mobillPurchase.getPrice())
        .setPriceCurrencyCode(mobillPurchase.getPriceCurrencyCode())
        .setAccessToken(mobillPurchase.getAccessToken())
        .setPurchaseType(mobillPurchase.getPurchaseType())
        .setPurchaseTime(mobillPurchase.getPurchaseTime())
        .setExpiryTime(mobillPurchase.getExpiryTime())
        .build();
  }

  @NonNull
  static DeveloperPayload createPaymentInfo(@NonNull IapProduct product,
      @NonNull ProductDetails details,
      @NonNull String userId) {

    // The price here is the store's raw price string, not the float that parsePrice would make
    // from it.
    return DeveloperPayload.newBuilder()
        .setProductType(product.getProductType())
        .setPrice(details.getPrice())
        .setUserId(userId)
        .build();
  }

  @Nullable
  static DeveloperPayload parseDeveloperPayload(@NonNull OneStorePurchase purchase) {
    // Returns null when the payload is empty or is not valid JSON for DeveloperPayload. A parse
    // error is only printed, so callers must handle null.
    final String developerPayload = purchase.getDeveloperPayload();
    if (!TextUtils.isEmpty(developerPayload)) {
      try {
        return new DeveloperPayload(developerPayload);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Nullable
  static PaymentToken parsePaymentToken(@NonNull OneStorePurchase purchase) {
    // Reads the same payload string as a PaymentToken. A purchase's payload may parse in this
    // form, in the DeveloperPayload form, or in neither.
    final String developerPayload = purchase.getDeveloperPayload();
    if (!TextUtils.isEmpty(developerPayload)) {
      try {
        return new PaymentToken(developerPayload);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Only the four known product types map. AUTO_RENEWABLE becomes "auto" and the rest become
   * "inapp". Anything else throws IllegalArgumentException rather than IapException.
   */
  @NonNull
  static String toOneStoreProductType(@NonNull String productType) {
    String oneStoreProductType;
    // Unlike isConsumableType, this switch is case-sensitive, so "consumable" throws here even
    // though isConsumableType accepts it.
    switch (productType) {
      case "AUTO_RENEWABLE":
        oneStoreProductType = "auto";
        break;
      case "CONSUMABLE":
      case "NON_CONSUMABLE":
      case "NON_RENEWABLE":
        oneStoreProductType = "inapp";
        break;
      default:
        throw new IllegalArgumentException(
            "Unsupported product type(" + productType + ").");
    }
    return oneStoreProductType;
  }

  static float parsePrice(@NonNull String price) {
    try {
      // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3". Anything it
      // rejects with NumberFormatException yields zero instead of an error.
      return Float.parseFloat(price);
    } catch (NumberFormatException e) {
      // Ignored.
    }
    return ZERO_PRICE;
  }

  @NonNull
  private static String formatPrice(float price, @NonNull String currencyCode) {
    String resultPrice;
    Currency currency = Currency.getInstance(currencyCode);
    if (currency == null) {
      resultPrice = String.valueOf(price);
    } else {
      // The number format follows the device's default locale, with the currency swapped in and at
      // most five fraction digits kept, so the symbol and grouping vary with the device.
      final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
      currencyFormat.setMaximumFractionDigits(5);
      currencyFormat.setCurrency(currency);
      resultPrice = currencyFormat.format(price);
    }
    return resultPrice;
  }

  private static long toMicros(float price) {
    // The product is computed in double and rounded, so 4900 gives 4_900_000_000.
    return Math.round((double) price * MICROS_PER_UNIT);
  }

  /**
   * Callback for the purchase overload that takes only an Activity. It receives either a success
   * result or the converted store failure.
   */
  public interface PurchaseListener {

    void onResult(@NonNull IapResult result);
  }
}
