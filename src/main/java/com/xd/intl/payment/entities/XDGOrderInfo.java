/*
 * The order a finished payment belongs to on the SDK's server.
 */
package com.xd.intl.payment.entities;

public class XDGOrderInfo {
    public String orderId;

    public XDGOrderInfo(String orderId) {
        this.orderId = orderId;
    }
}
