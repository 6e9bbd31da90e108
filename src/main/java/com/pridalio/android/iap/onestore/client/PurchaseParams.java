/*
 * Carries the product id, name, product type and optional developer payload that a purchase is
 * started with. The nested Builder collects them through chained setters, and build() copies them
 * into an instance that cannot change. Neither the setters nor build() check their values. A field
 * that is never set stays null even where its getter is marked @NonNull, so callers must set id,
 * name and type before build().
 */
package com.pridalio.android.iap.onestore.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What the ONE store purchase screen is opened with.
 */
public class PurchaseParams {

  private final String productId;
  private final String productName;
  private final String type;
  @Nullable
  private final String developerPayload;

  /**
   * Copies the builder's values at this moment, so later setter calls on the same builder do not
   * change an instance already built.
   */
  private PurchaseParams(Builder builder) {
    this.productId = builder.productId;
    this.productName = builder.productName;
    this.type = builder.type;
    this.developerPayload = builder.developerPayload;
  }

  @NonNull
  public String getProductId() {
    return productId;
  }

  @NonNull
  public String getProductName() {
    return productName;
  }

  @NonNull
  public String getType() {
    return type;
  }

  @Nullable
  public String getDeveloperPayload() {
    return developerPayload;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String productId;
    private String productName;
    private String type;
    private String developerPayload;

    public Builder setProductId(@NonNull String productId) {
      this.productId = productId;
      return this;
    }

    public Builder setProductName(@NonNull String productName) {
      this.productName = productName;
      return this;
    }

    public Builder setProductType(@NonNull String type) {
      this.type = type;
      return this;
    }

    public Builder setDeveloperPayload(@Nullable String developerPayload) {
      this.developerPayload = developerPayload;
      return this;
    }

    public PurchaseParams build() {
      return new PurchaseParams(this);
    }
  }
}
