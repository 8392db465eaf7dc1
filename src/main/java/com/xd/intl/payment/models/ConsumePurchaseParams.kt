/*
 * A Google purchase to acknowledge and consume, with the SDK server's order it was delivered for.
 */
package com.xd.intl.payment.models

import com.android.billingclient.api.Purchase

data class ConsumePurchaseParams(
    val xdOrderId: String?,
    val purchaseToken: String?,
    val isAcknowledged: Boolean,
    val productId: String?,
    val billingOrderId: String?,
    val purchaseState: Int,
) {
    constructor(xdOrderId: String?, purchase: Purchase) : this(
        xdOrderId,
        purchase.purchaseToken,
        purchase.isAcknowledged,
        purchase.products.firstOrNull(),
        purchase.orderId,
        purchase.purchaseState,
    )
}
