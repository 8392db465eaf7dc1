/*
 * One CN pay channel that pays through its own app (Alipay, WeChat): goRealPay hands it the
 * signed order string the SDK's server made for the order and answers through
 * XDGPaymentCallback.onPaymentCallbackReal, with the event parameters of the payment it runs.
 */
package com.xd.intl.payment.api

import android.app.Activity
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean

abstract class AbsPayTask {

    /** The payment this task runs; set before goRealPay. */
    var payDetailsParams: PayDetailsParams? = null

    abstract fun getPayChannelName(): String

    abstract fun getPayChannelType(): Int

    abstract fun goRealPay(activity: Activity, orderInfoStr: String?, callback: XDGPaymentCallback<Any>?)

    fun getPurchaseEventParametersBean(): XDGPurchaseEventParametersBean? {
        return payDetailsParams?.let {
            ADPurchaseEventParamsBean(
                it.gameOrderId, it.productId, it.payAmount, it.roleId, it.serverId,
                it.productName ?: "", getPayChannelName(),
            )
        }
    }
}
