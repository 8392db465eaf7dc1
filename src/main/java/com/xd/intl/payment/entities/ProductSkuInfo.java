/*
 * One product of the game's catalogue on the SDK's server, as the engine reads it.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class ProductSkuInfo implements Serializable {
    public String productId;
    public String productName;
    public double price;
    public String currency;

    @Override
    public String toString() {
        return "ProductSkuInfo{productId='" + productId + "', productName='" + productName + "', price=" + price
                + ", currency='" + currency + "'}";
    }
}
