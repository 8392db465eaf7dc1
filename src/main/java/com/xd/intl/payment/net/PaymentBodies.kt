/*
 * Request and response bodies of PaymentApi.
 */
package com.xd.intl.payment.net

import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.api.PaymentParams

/**
 * Defaults let the Google paths send only a product id. tradeNo is set only when an order is being
 * reopened, as repay does.
 */
data class CreateOrderParams(
    val payChannel: String,
    val productId: String?,
    val productName: String? = null,
    val amount: Double = 0.0,
    val gameOrderId: String? = null,
    val roleId: String? = null,
    val serverId: String? = null,
    val ext: String? = null,
    val tradeNo: String? = null,
) {
    /**
     * Carries the product name and payAmount over, so this is the only constructor here that fills
     * name and amount.
     */
    constructor(payChannel: String, params: PayDetailsParams, tradeNo: String? = null) : this(
        payChannel, params.productId, params.productName, params.payAmount,
        params.gameOrderId, params.roleId, params.serverId, params.ext, tradeNo,
    )

    /**
     * PaymentParams supplies no name or amount here, so productName stays null, amount stays 0.0
     * and tradeNo stays null.
     */
    constructor(payChannel: String, params: PaymentParams) : this(
        payChannel, params.productId, gameOrderId = params.gameOrderId,
        roleId = params.roleId, serverId = params.serverId, ext = params.ext,
    )
}

/** orderInfo is the signed order string an app channel (Alipay, WeChat) pays with. */
data class OrderResult(val tradeNo: String, val orderInfo: String?)

/**
 * tradeNo is null for purchases recovered after a crash. purchaseToken is the only non-null field.
 */
data class DeliverPurchaseParams(
    val tradeNo: String?,
    val productId: String?,
    val purchaseToken: String,
    val billingOrderId: String?,
)
