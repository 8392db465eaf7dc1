/*
 * Payments in the CN region: a checkout screen shows the product and its price and lets the user
 * pick a pay channel (Alipay or WeChat, each through its own app); the SDK's server then opens
 * the order for that channel and gives the signed order string the channel's task pays with.
 * Payments that name only a product take its name and price from the server's catalogue.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import com.xd.intl.payment.AbsPaymentLib
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.api.PaymentParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.RefundDetails
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.intl.payment.net.CreateOrderParams
import com.xd.intl.payment.ui.CheckoutDialogFragment
import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 * Every entry point ends in checkout. pay goes there directly with the caller's params and
 * currentActivity. initiatePayment, payWithProduct and repay first go through payCatalogueProduct,
 * which looks the product up on the server and takes its name and price from there. checkout shows
 * CheckoutDialogFragment with both pay tasks. Picking one creates a server order for that channel,
 * carrying tradeNo when a refunded order is paid again, and hands the order string to the task,
 * which then answers the callback itself. Cancelling answers code 1, and store product lookups
 * fail at once.
 */
class TDSCNPaymentComponent private constructor() : AbsPaymentLib() {

    /**
     * Created once, on first use, and shared by every checkout; each payment sets payDetailsParams
     * on the chosen task, so a task holds the params of its latest payment.
     */
    private val payTasks: List<AbsPayTask> by lazy { listOf(AlipayTaskImpl(), WechatPayTaskImpl()) }

    override fun queryWithProductIds(productIds: List<String>?, callback: XDGPaymentCallback<List<GoogleProductDetails>>?) {
        callback?.onPaymentCallback(XDGPaymentResult(-1, "queryWithProductIds is unsupported in the CN region"), null)
    }

    override fun pay(params: PayDetailsParams, callback: XDGPaymentCallback<Any>?) {
        checkout(currentActivity, params, null, callback)
    }

    override fun initiatePayment(activity: Activity?, params: PaymentParams, callback: XDGPaymentCallback<Any>?) {
        // Uses the activity passed in rather than currentActivity; a null activity still fetches
        // the catalogue first and only then answers NO_ACTIVITY in checkout.
        payCatalogueProduct(activity, params.productId, params.gameOrderId, params.roleId, params.serverId, params.ext, null, callback)
    }

    override fun payWithProduct(
        orderId: String?, productId: String?, roleId: String?, serverId: String?, ext: String?,
        callback: XDGPaymentCallback<Any>?,
    ) {
        payCatalogueProduct(currentActivity, productId, orderId, roleId, serverId, ext, null, callback)
    }

    override fun repay(activity: Activity, refundDetails: RefundDetails, callback: XDGPaymentCallback<Any>) {
        // A repay carries no game order, role, server or ext; the refund's tradeNo goes into the
        // new order so the server can link it to the refunded one.
        payCatalogueProduct(activity, refundDetails.productId, null, null, null, null, refundDetails.tradeNo, callback)
    }

    private fun payCatalogueProduct(
        activity: Activity?, productId: String?, gameOrderId: String?, roleId: String?, serverId: String?, ext: String?,
        tradeNo: String?, callback: XDGPaymentCallback<Any>?,
    ) {
        api.queryProducts(productId.orEmpty()).deliverTo { result, products ->
            val product = products?.firstOrNull { it.productId == productId }
            if (product == null) {
                callback?.onPaymentCallback(
                    if (result.code != 0) result else XDGPaymentResult(-1, "product $productId is not in the catalogue"),
                    null,
                )
                return@deliverTo
            }
            val params = PayDetailsParams.newBuilder().setGameOrderId(gameOrderId).setProductId(productId)
                .setProductName(product.productName).setPayAmount(product.price).setRoleId(roleId)
                .setServerId(serverId).setExt(ext).build()
            checkout(activity, params, tradeNo, callback)
        }
    }

    private fun checkout(activity: Activity?, params: PayDetailsParams, tradeNo: String?, callback: XDGPaymentCallback<Any>?) {
        if (activity == null) {
            callback?.onPaymentCallback(XDGPaymentResult(-1, NO_ACTIVITY), null)
            return
        }
        CheckoutDialogFragment.newInstance(params, payTasks, object : CheckoutDialogFragment.Listener {
            override fun onPay(payTask: AbsPayTask) {
                api.createOrder(CreateOrderParams(payTask.getPayChannelName(), params, tradeNo)).deliverTo { result, order ->
                    if (order == null) {
                        callback?.onPaymentCallback(result, null)
                    } else {
                        // Set just before goRealPay, so the task's purchase event parameters
                        // describe this payment and not an earlier one.
                        payTask.payDetailsParams = params
                        // From here on, the callback belongs to the task; this component does not
                        // answer again.
                        payTask.goRealPay(activity, order.orderInfo, callback)
                    }
                }
            }

            override fun onCancel() {
                callback?.onPaymentCallback(XDGPaymentResult(1, "user cancel"), null)
            }
        }).show(activity.fragmentManager, CheckoutDialogFragment.TAG)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still share one
         * instance.
         */
        private val component by lazy { TDSCNPaymentComponent() }

        @JvmStatic
        fun getInstance(): TDSCNPaymentComponent = component
    }
}
