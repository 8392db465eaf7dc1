/*
 * Models a purchase update outcome as Failed, Canceled or Success, each carrying a response code.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.Purchase

/**
 * 购买更新监听
 */
sealed class PurchaseUpdateResult(open val respCode: Int, open val purchases: Purchase?) {
    /**
     * 错误回调
     * @param respCode 错误code
     * @param debugMsg 错误调试信息
     */
    data class Failed(override val respCode: Int, val debugMsg: String) : PurchaseUpdateResult(respCode, null)

    /**
     * 用户取消支付
     * @param respCode 错误code
     */
    data class Canceled(override val respCode: Int) : PurchaseUpdateResult(respCode, null)

    /**
     * Only Success supplies a non-null Purchase; Failed and Canceled pass null to the base
     * purchases.
     */
    data class Success(override val respCode: Int, override val purchases: Purchase) :
        PurchaseUpdateResult(respCode, purchases)
}
