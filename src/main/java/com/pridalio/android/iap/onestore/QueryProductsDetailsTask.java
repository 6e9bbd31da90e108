/*
 * Builds the product details offered for sale: it loads the full product list through the adapter,
 * looks those ids up in ONE store for each consumable type, and splits the products into those
 * with store details and those without. Store lookups are merged into one map keyed by product id,
 * and a product counts as valid only when it has store details, is of a consumable type and is
 * activated. Any failing step logs the error under QUERY_PRODUCTS and rethrows it, so one failure
 * ends the whole query; on success both lists are logged and returned in a ProductDetailsResult.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryProductsDetailsTask implements IapTask {
    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull
    private final MobillOneStoreAdapter client;
    @Nullable
    private final String userId;

    /**
     * @param client 원스토어 결제 모듈의 {@link MobillOneStoreAdapter}
     * @param userId 사용자 고유 값
     */
    QueryProductsDetailsTask(@NonNull MobillOneStoreAdapter client, @Nullable String userId) {
        this.client = client;
        this.userId = userId;
    }

    @Override
    @WorkerThread
    public Object execute() throws IapException {
        // Returns the ProductDetailsResult from queryDetails, typed as Object for the IapTask
        // interface.
        return queryDetails();
    }

    @WorkerThread
    public ProductDetailsResult queryDetails() throws IapException {
        IapLog.d(TAG, "Execute the products details query task." + "\nuserId: " + userId);

        // 1. 모든 상품 목록을 가져옵니다.
        final List<IapProduct> allProductList = queryProductList();

        // 2. 상품 유형별로 원스토어 상품 상세 정보를 조회합니다.
        final Map<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();
        // Every pass sends the ids of all products, whatever their type; only the requested store
        // type changes with the loop.
        for (String productType : MobillOneStoreAdapter.getConsumableTypes()) {
            final List<String> skuList = new ArrayList<String>();
            for (IapProduct product : allProductList) {
                skuList.add(product.getProductId());
            }

            final List<ProductDetails> detailsList = fetchProductDetails(productType, skuList);
            for (ProductDetails details : detailsList) {
                // Keyed by product id, so if two types return the same id the later one replaces
                // the earlier.
                productDetailsMap.put(details.getProductId(), details);
            }
        }

        // 3. 유효한 상품과 유효하지 않은 상품을 구분합니다.
        final List<IapProductDetails> productDetailsList = new ArrayList<IapProductDetails>();
        final List<IapProduct> invalidProductList = new ArrayList<IapProduct>();
        for (IapProduct product : allProductList) {
            ProductDetails details = productDetailsMap.get(product.getProductId());
            // Example: product A that is in the map, of a consumable type and activated goes to
            // the valid list; product B of the same kind but missing from the map, or present but
            // not activated, goes to the invalid list.
            if (details != null
                    && MobillOneStoreAdapter.isConsumableType(product.getProductType())
                    && product.isActivated()) {
                // A conversion failure here throws out of the loop, so no partial result is
                // returned.
                productDetailsList.add(createProductDetails(product, details));
            } else {
                invalidProductList.add(product);
            }
        }
        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        // 4. 결과를 보고합니다.
        reportResult("Products details query was successful("
                + productDetailsList.size() + " products).", productDetailsList, invalidProductList);

        // Both lists are non-null here, possibly empty, even though the result's fields allow
        // null.
        return new ProductDetailsResult(productDetailsList, invalidProductList);
    }

    /**
     * 전체 상품 목록을 조회합니다.
     *
     * @return 판매 상품 정보 목록
     */
    @NonNull
    private List<IapProduct> queryProductList() throws IapException {
        List<IapProduct> result;
        try {
            // Failures are logged and rethrown, so the caller sees the adapter's own exception.
            result = client.getProducts(false, true);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product list." + exception);

            reportError(exception);
            throw exception;
        }
        return result;
    }

    /**
     * 원스토어에 등록된 상품 상세 정보를 조회합니다.
     *
     * @param productType 상품 유형
     * @param productIds 조회할 상품 ID 목록
     * @return ONE Store에 등록된 상품 상세 정보 목록
     */
    @NonNull
    private List<ProductDetails> fetchProductDetails(@NonNull String productType, @NonNull List<String> productIds)
            throws IapException {
        List<ProductDetails> result;

        try {
            // The product type is converted with toOneStoreProductType before the store call.
            result = client.queryOneStoreProducts(MobillOneStoreAdapter.toOneStoreProductType(productType), productIds);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);

            reportError(exception);
            throw exception;
        }
        return result;
    }

    /**
     * 유효한 상품 정보의 {@link IapProductDetails}를 생성합니다.
     *
     * @param product 판매 상품 정보
     * @param details 상품 옵션 정보
     * @return {@link IapProductDetails}
     */
    @NonNull
    private IapProductDetails createProductDetails(
            @NonNull IapProduct product,
            @NonNull ProductDetails details) throws IapException {
        IapProductDetails result;
        try {
            result = MobillOneStoreAdapter.toProductDetails(product, details);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to generate product details." + exception);

            reportError(exception);
            throw exception;
        }
        return result;
    }

    private void reportResult(
            @NonNull String message,
            @NonNull List<IapProductDetails> validProducts,
            @NonNull List<IapProduct> invalidProducts) {
        // Valid products are logged through their IapProduct fields only, so valid and invalid
        // entries share the same three keys.
        List<Map<String, String>> productList = new ArrayList<Map<String, String>>();
        for (IapProductDetails product : validProducts) {
            productList.add(productToMap(product));
        }

        List<Map<String, String>> invalidProductList = new ArrayList<Map<String, String>>();
        for (IapProduct product : invalidProducts) {
            invalidProductList.add(productToMap(product));
        }

        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("products", new Json(productList).toString());
            params.put("invalidProducts", new Json(invalidProductList).toString());
        } catch (JSONException e) {
            // On a JSON failure the stack trace is printed, and the entry is logged with whatever
            // parameters were added before the failure.
            e.printStackTrace();
        }
        PurchaseLogger.log(client, "QUERY_PRODUCTS", message, userId, params);
    }

    private void reportError(@NonNull IapException exception) {
        PurchaseLogger.log(client, "QUERY_PRODUCTS", exception.getMessage(), userId, exception.getResult());
    }

    private Map<String, String> productToMap(@NonNull IapProduct product) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("productId", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        map.put("productType", product.getProductType());
        return map;
    }

    /**
     * Carries the two lists from queryDetails to the caller; the service passes them straight on
     * to its ProductDetailsResponseListener.
     */
    static class ProductDetailsResult {
        @Nullable
        private final List<IapProductDetails> productDetails;

        @Nullable
        private final List<IapProduct> invalidProducts;

        ProductDetailsResult(
                @Nullable List<IapProductDetails> productDetails,
                @Nullable List<IapProduct> invalidProducts) {
            this.productDetails = productDetails;
            this.invalidProducts = invalidProducts;
        }

        @Nullable
        public List<IapProductDetails> getProductDetails() {
            return productDetails;
        }

        @Nullable
        public List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }
    }
}
