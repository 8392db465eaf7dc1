/*
 * Holds either a list of ProductDetails or a list of SkuDetails, letting callers branch exhaustively with
 * when.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

sealed class GoogleProductWrapper {
    data class ProductDetailsWrapper(val list: List<ProductDetails>) : GoogleProductWrapper()
    data class SkuDetailsWrapper(val list: List<SkuDetails>) : GoogleProductWrapper()
}
