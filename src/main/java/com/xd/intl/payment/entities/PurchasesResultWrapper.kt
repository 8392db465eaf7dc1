/*
 * Pairs an n_2 billing result with its list of purchases.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.n_2

data class PurchasesResultWrapper(
    val billingResult: n_2,
    val purchasesList: List<Purchase>
)
