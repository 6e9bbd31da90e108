/*
 * Holds the product ids and product type of a product details query, built through the nested
 * Builder. build() passes on whatever was set without checking it, so unset values stay null.
 */
package com.pridalio.android.iap.onestore.client;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * The product ids and the ONE store product type of a product details query.
 */
public class QueryParams {

  private final List<String> productIds;
  private final String type;

  /**
   * Keeps the given list by reference, so changes the caller makes to that list afterwards show
   * through getProductIds().
   */
  private QueryParams(@NonNull List<String> productIds, @NonNull String type) {
    this.productIds = productIds;
    this.type = type;
  }

  @NonNull
  public List<String> getProductIds() {
    return productIds;
  }

  @NonNull
  public String getType() {
    return type;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private List<String> productIds;
    private String type;

    public Builder setProductIds(@NonNull List<String> productIds) {
      this.productIds = productIds;
      return this;
    }

    public Builder setProductType(@NonNull String type) {
      this.type = type;
      return this;
    }

    public QueryParams build() {
      return new QueryParams(productIds, type);
    }
  }
}
