/*
 * A transaction to restore: the order on the SDK's server and the Google purchase behind it.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class XDGTransactionInfo implements Serializable {
    public String purchaseToken;
    public String productId;
    public String orderId;
    public PurchaseDetails replenishmentOrderPurchaseDetails;
}
