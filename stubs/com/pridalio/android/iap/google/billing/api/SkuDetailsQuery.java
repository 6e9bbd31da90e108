// Stand-in for Google Play Billing's product-details query (the store boundary on the device): the
// product ids and the store type ("inapp" or "subs") to look up.
package com.pridalio.android.iap.google.billing.api;

import java.util.List;

public class SkuDetailsQuery {
    private List<String> productIds;
    private String productType;

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        private final SkuDetailsQuery query = new SkuDetailsQuery();

        public Builder setProductIds(List<String> productIds) {
            query.productIds = productIds;
            return this;
        }

        public Builder setProductType(String productType) {
            query.productType = productType;
            return this;
        }

        public SkuDetailsQuery build() {
            return query;
        }
    }
}
