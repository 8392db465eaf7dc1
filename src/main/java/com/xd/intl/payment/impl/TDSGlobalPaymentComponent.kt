/*
 * Payments through Google Play: an order on the SDK's server, Play's purchase sheet through
 * GoogleBillingPayImpl, then delivery on the server and acknowledge/consume on Play. It also
 * delivers the paid purchases a crash or lost connection left unfinished.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.AbsPaymentLib
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.api.PaymentParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.GoogleProductWrapper
import com.xd.intl.payment.entities.PurchaseUpdateResult
import com.xd.intl.payment.entities.RefundDetails
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.models.ConsumePurchaseParams
import com.xd.intl.payment.net.CreateOrderParams
import com.xd.intl.payment.net.DeliverPurchaseParams
import com.xd.intl.payment.wallet.GoogleBillingPayImpl
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The only instance comes from getInstance. One purchaseUpdateSubject joins its two sides:
 * billingPay pushes Play's purchase updates into it, and payWithGoogle waits for the first update
 * after it opens a purchase sheet.
 */
class TDSGlobalPaymentComponent private constructor() : AbsPaymentLib() {

    /**
     * A PublishSubject replays nothing, so a payment hears an update only if it subscribed before
     * Play emitted it. This is why payWithGoogle subscribes before the sheet opens.
     */
    private val purchaseUpdateSubject = PublishSubject.create<PurchaseUpdateResult>()

    /**
     * Built on first use, and init forces that use. The subject is handed over at construction, so
     * every update the billing client reports lands in purchaseUpdateSubject.
     */
    private val billingPay: GoogleBillingPayImpl by lazy {
        GoogleBillingPayImpl().apply { init(purchaseUpdateSubject) }
    }

    override fun init(activity: Activity) {
        super.init(activity)
        // Builds the billing client now, so Play's purchase updates have their listener.
        billingPay
    }

    /**
     * Either wrapper type becomes the same GoogleProductDetails list. The callback runs on the
     * main thread with code 0 on success, or with resultOf(error) and a null list on failure.
     */
    override fun queryWithProductIds(productIds: List<String>?, callback: XDGPaymentCallback<List<GoogleProductDetails>>?) {
        billingPay.queryWithProducts(productIds).map { wrapper ->
            when (wrapper) {
                is GoogleProductWrapper.ProductDetailsWrapper -> wrapper.list.map { GoogleProductDetails.newBuilder(it).build() }
                is GoogleProductWrapper.SkuDetailsWrapper -> wrapper.list.map { GoogleProductDetails.newBuilder(it).build() }
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
            callback?.onPaymentCallback(XDGPaymentResult(0, null), list)
        }, { error ->
            callback?.onPaymentCallback(resultOf(error), null)
        })
    }

    override fun pay(params: PayDetailsParams, callback: XDGPaymentCallback<Any>?) {
        // Uses the activity kept by init rather than one passed in. If it is null, payWithGoogle
        // answers -1.
        payWithGoogle(currentActivity, CreateOrderParams(PAY_CHANNEL, params), callback)
    }

    override fun initiatePayment(activity: Activity?, params: PaymentParams, callback: XDGPaymentCallback<Any>?) {
        payWithGoogle(activity, CreateOrderParams(PAY_CHANNEL, params), callback)
    }

    override fun payWithProduct(
        orderId: String?, productId: String?, roleId: String?, serverId: String?, ext: String?,
        callback: XDGPaymentCallback<Any>?,
    ) {
        // Only the product and game fields are sent, so productName stays null and amount stays
        // 0.0 in the order body.
        payWithGoogle(
            currentActivity,
            CreateOrderParams(PAY_CHANNEL, productId, gameOrderId = orderId, roleId = roleId, serverId = serverId, ext = ext),
            callback,
        )
    }

    override fun repay(activity: Activity, refundDetails: RefundDetails, callback: XDGPaymentCallback<Any>) {
        // Sending the refund's tradeNo makes createOrder open that refunded order again instead of
        // a new one.
        payWithGoogle(activity, CreateOrderParams(PAY_CHANNEL, refundDetails.productId, tradeNo = refundDetails.tradeNo), callback)
    }

    /**
     * Opens the order, shows Play's sheet for its product and waits for the purchase; a paid one is
     * delivered on the server and then acknowledged and consumed. Answers 0 with the tradeNo, or
     * Play's code (1 when the user cancels) and message.
     */
    private fun payWithGoogle(activity: Activity?, orderParams: CreateOrderParams, callback: XDGPaymentCallback<Any>?) {
        // Fails before any server call, because Play's sheet cannot open without an activity.
        if (activity == null) {
            callback?.onPaymentCallback(XDGPaymentResult(-1, NO_ACTIVITY), null)
            return
        }
        // ambArray subscribes to its sources in order, so the subject is listened to before
        // startPayWithProduct opens the sheet. If startPayWithProduct emits a value first, the map
        // turns that into an IllegalStateException. If it errors first, for example because the
        // sheet failed to open, that error wins. Otherwise the first Play update goes to deliver
        // along with the new order's tradeNo.
        api.createOrder(orderParams).subscribeOn(Schedulers.io()).flatMap { order ->
            // Subscribed to the purchase updates before the sheet opens; whichever answers first
            // wins, and a sheet that opens answers only through the updates.
            Single.ambArray(
                purchaseUpdateSubject.firstOrError(),
                billingPay.startPayWithProduct(activity, orderParams.productId, GlobalUserStore.currentXDUser?.id)
                    .map<PurchaseUpdateResult> { throw IllegalStateException("billing flow answered without a purchase") },
            ).flatMap { update -> deliver(order.tradeNo, update) }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({ tradeNo ->
            callback?.onPaymentCallback(XDGPaymentResult(0, null), tradeNo)
        }, { error ->
            XDLogger.e("pay with Google failed: ${error.message}")
            // resultOf turns the error into the code and message the caller sees, such as the
            // PayFlowException codes built in deliver.
            callback?.onPaymentCallback(resultOf(error), null)
        })
    }

    /**
     * Canceled and Failed become PayFlowExceptions that carry Play's response code, so the caller
     * sees Play's code. A Success is delivered only when it is fully paid.
     */
    private fun deliver(tradeNo: String?, update: PurchaseUpdateResult): Single<String> {
        return when (update) {
            is PurchaseUpdateResult.Canceled -> Single.error(PayFlowException(update.respCode, "user cancel"))
            is PurchaseUpdateResult.Failed -> Single.error(PayFlowException(update.respCode, update.debugMsg))
            is PurchaseUpdateResult.Success -> {
                // A single Purchase. Only its first product is sent to the server.
                val purchase = update.purchases
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    // A pending purchase is neither delivered nor acknowledged here. A later
                    // checkIncompleteTransaction4Upload run delivers it if Play then lists it as
                    // PURCHASED.
                    Single.error(PayFlowException(-1, "purchase is pending, it is delivered once paid"))
                } else {
                    // Delivery on the server comes first, and acknowledge/consume is called only
                    // after the server answers. If delivery fails, the purchase stays unfinished
                    // on Play and can be picked up by the recovery query. tradeNo is null on the
                    // recovery path, and the server then finds the order itself.
                    api.deliverPurchase(
                        DeliverPurchaseParams(tradeNo, purchase.products.firstOrNull(), purchase.purchaseToken, purchase.orderId),
                    ).subscribeOn(Schedulers.io()).map { order ->
                        billingPay.acknowledgeOrConsumePurchase(ConsumePurchaseParams(order.tradeNo, purchase))
                        // The server's tradeNo, not the one passed in, is what the caller
                        // receives.
                        order.tradeNo
                    }
                }
            }
        }
    }

    /** Delivers and finishes every paid purchase Play still holds unconsumed. */
    fun checkIncompleteTransaction4Upload() {
        // Only in-app purchases are queried, and only PURCHASED ones go on. concatMapSingle
        // delivers them one at a time in list order. The first failure ends the chain, so
        // purchases after it wait for a later run. Results are only logged.
        billingPay.queryPurchases(BillingClient.ProductType.INAPP)
            .flattenAsObservable { it.purchasesList }
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .concatMapSingle { purchase -> deliver(null, PurchaseUpdateResult.Success(0, purchase)) }
            .subscribe({ tradeNo ->
                XDLogger.i("incomplete transaction delivered: $tradeNo")
            }, { error ->
                XDLogger.e("checkIncompleteTransaction4Upload failed: ${error.message}")
            })
    }

    companion object {
        /**
         * Sent as payChannel with every order this component opens.
         */
        private const val PAY_CHANNEL = "GooglePlay"

        /**
         * Kotlin's default lazy is synchronized, so concurrent getInstance calls share one
         * instance.
         */
        private val component by lazy { TDSGlobalPaymentComponent() }

        @JvmStatic
        fun getInstance(): TDSGlobalPaymentComponent = component
    }
}
