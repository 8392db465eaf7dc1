/*
 * One refunded order of the current user, as the SDK's server lists it. supplyStatus 1 means it
 * can be paid again on this device; platform 1 means it was bought on iOS.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class RefundDetails implements Serializable {
    public String tradeNo;
    public String productId;
    public String price;
    public int supplyStatus;
    public int platform;

    @Override
    public String toString() {
        return "RefundDetails{tradeNo='" + tradeNo + "', productId='" + productId + "', price='" + price
                + "', supplyStatus=" + supplyStatus + ", platform=" + platform + "}";
    }
}
