/*
 * A Google Play purchase as the engine reads it: its token and product.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class PurchaseDetails implements Serializable {
    public String purchaseToken;
    public String productId;
}
