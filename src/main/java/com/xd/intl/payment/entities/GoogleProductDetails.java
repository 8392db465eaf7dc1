/*
 * One Google Play in-app product as the engine reads it: the same fields whether the store
 * answered with a ProductDetails or, on older stores, a SkuDetails. Built through newBuilder.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

/**
 * Both newBuilder overloads fill a fresh instance held by a Builder, and build returns that same
 * instance, so the fields are set once from the store's object. On the ProductDetails path, price,
 * micros and currency are copied only when the product has a one-time purchase offer; otherwise
 * they stay null, 0 and null. On the SkuDetails path there is no separate name, so the title fills
 * both title and name. The fields are public and the class is Serializable.
 */
public class GoogleProductDetails implements Serializable {
    public String productId;
    public String productType;
    public String title;
    public String name;
    public String description;
    /** The price as the store formats it, e.g. "$0.99". */
    public String price;
    /**
     * Price in millionths of the currency unit: $0.99 is 990000, i.e. 0.99 × 1,000,000.
     */
    public long priceAmountMicros;
    public String priceCurrencyCode;

    private GoogleProductDetails() {
    }

    public static Builder newBuilder(ProductDetails productDetails) {
        Builder builder = new Builder();
        GoogleProductDetails details = builder.details;
        details.productId = productDetails.getProductId();
        details.productType = productDetails.getProductType();
        details.title = productDetails.getTitle();
        details.name = productDetails.getName();
        details.description = productDetails.getDescription();
        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
        // The Billing library gives no one-time offer for subscription products, so their price
        // fields are left unset.
        if (offer != null) {
            details.price = offer.getFormattedPrice();
            details.priceAmountMicros = offer.getPriceAmountMicros();
            details.priceCurrencyCode = offer.getPriceCurrencyCode();
        }
        return builder;
    }

    public static Builder newBuilder(SkuDetails skuDetails) {
        Builder builder = new Builder();
        GoogleProductDetails details = builder.details;
        details.productId = skuDetails.getSku();
        details.productType = skuDetails.getType();
        details.title = skuDetails.getTitle();
        // SkuDetails carries no name, so the title is copied into name as well.
        details.name = skuDetails.getTitle();
        details.description = skuDetails.getDescription();
        details.price = skuDetails.getPrice();
        details.priceAmountMicros = skuDetails.getPriceAmountMicros();
        details.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        return builder;
    }

    @Override
    public String toString() {
        return "GoogleProductDetails{productId='" + productId + "', title='" + title + "', price='" + price
                + "', priceCurrencyCode='" + priceCurrencyCode + "'}";
    }

    public static class Builder {
        private final GoogleProductDetails details = new GoogleProductDetails();

        /**
         * build returns the builder's own instance without copying it, so calling build twice
         * gives the same object.
         */
        public GoogleProductDetails build() {
            return details;
        }
    }
}
