/*
 * Holds either a list of z_2 or a list of SkuDetails, letting callers branch exhaustively with
 * when.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.z_2

sealed class GoogleProductWrapper {
    data class ProductDetailsWrapper(val list: List<z_2>) : GoogleProductWrapper()
    data class SkuDetailsWrapper(val list: List<SkuDetails>) : GoogleProductWrapper()
}
