/*
 * Turns the owned purchases Play lists into PurchaseDetails, keeping only the paid ones.
 */
package com.xd.intl.payment.wallet

import com.android.billingclient.api.Purchase
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchasesResultWrapper

fun restoredPurchasesMapper(wrapper: PurchasesResultWrapper): List<PurchaseDetails> {
    return wrapper.purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.map { purchase ->
        PurchaseDetails().apply {
            purchaseToken = purchase.purchaseToken
            productId = purchase.products.firstOrNull()
        }
    }
}
