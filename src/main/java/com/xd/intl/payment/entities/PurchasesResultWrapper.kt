/*
 * Pairs a billing result with its list of purchases.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

data class PurchasesResultWrapper(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)
