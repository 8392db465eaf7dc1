/*
 * The payment core behind XDGPayment. getInstance picks the region's implementation (Google Play
 * outside CN, the CN pay channels in CN); both share what goes through the SDK's server alone:
 * the product catalogue, the refund checks with their screen, and web pay.
 */
package com.xd.intl.payment

import android.app.Activity
import android.net.Uri
import android.widget.Toast
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.api.PaymentParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetails
import com.xd.intl.payment.entities.XDGOrderInfo
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.impl.TDSCNPaymentComponent
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent
import com.xd.intl.payment.net.CreateOrderParams
import com.xd.intl.payment.net.PaymentApi
import com.xd.intl.payment.ui.PaymentResultConfirmDialogFragment
import com.xd.intl.payment.ui.RefundListDialogFragment
import com.xd.intl.payment.ui.WebPayActivity
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.lang.ref.WeakReference

/**
 * The activity used by every payment path is kept in a static weak reference that init sets.
 * currentActivity is therefore null before init, after the activity has been collected, or while
 * it is finishing, and each path that needs a screen then answers NO_ACTIVITY. Server calls go
 * through deliverTo, which runs them on the io scheduler and answers on the main thread: code 0
 * with the data, or the network error's business code and message with null data. Subclasses
 * supply the region's pay, query and repay. The refund screen calls repay for each order the user
 * pays again. resultOf turns a failure from any step into one result.
 */
abstract class AbsPaymentLib {

    abstract fun queryWithProductIds(productIds: List<String>?, callback: XDGPaymentCallback<List<GoogleProductDetails>>?)

    abstract fun pay(params: PayDetailsParams, callback: XDGPaymentCallback<Any>?)

    abstract fun initiatePayment(activity: Activity?, params: PaymentParams, callback: XDGPaymentCallback<Any>?)

    abstract fun payWithProduct(
        orderId: String?, productId: String?, roleId: String?, serverId: String?, ext: String?,
        callback: XDGPaymentCallback<Any>?,
    )

    /** Pays a refunded order again, under its own tradeNo. */
    protected abstract fun repay(activity: Activity, refundDetails: RefundDetails, callback: XDGPaymentCallback<Any>)

    /**
     * activityRef lives in the companion, so init on either region's instance sets the activity
     * for both.
     */
    open fun init(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun pay(productId: String?, params: PayDetailsParams, callback: XDGPaymentCallback<Any>?) {
        // Copies the game order, name, amount, role, server and ext from params, but takes the
        // product id from the argument; a null productId is passed on as it is.
        pay(
            PayDetailsParams.newBuilder().setGameOrderId(params.gameOrderId).setProductId(productId)
                .setProductName(params.productName).setPayAmount(params.payAmount).setRoleId(params.roleId)
                .setServerId(params.serverId).setExt(params.ext).build(),
            callback,
        )
    }

    fun queryProductList(productIds: List<String>?, callback: XDGPaymentCallback<List<ProductSkuInfo>>?) {
        // The ids are sent as one comma-joined string, e.g. ["a", "b"] becomes "a,b".
        api.queryProducts(productIds.orEmpty().joinToString(",")).deliverTo { result, list ->
            callback?.onPaymentCallback(result, list)
        }
    }

    fun checkRefundStatus(callback: XDGPaymentCallback<Any>?) {
        api.queryRefunds().deliverTo { result, list -> callback?.onPaymentCallback(result, list) }
    }

    /**
     * Lists the refunded orders on a screen where each can be paid again; answers once the screen
     * closes, or at once when there is nothing to show.
     */
    fun checkRefundStatusWithUI(callback: XDGPaymentCallback<Any>?) {
        // Captured before the request, so the refund screen and any toasts use the activity that
        // was current when the call started.
        val activity = currentActivity
        if (activity == null) {
            callback?.onPaymentCallback(XDGPaymentResult(-1, NO_ACTIVITY), null)
            return
        }
        api.queryRefunds().deliverTo { result, list ->
            if (result.code != 0 || list.isNullOrEmpty()) {
                callback?.onPaymentCallback(result, list)
                return@deliverTo
            }
            RefundListDialogFragment.newInstance(list.toMutableList(), object : RefundListDialogFragment.Listener {
                override fun onRepay(refundDetails: RefundDetails, onRepaid: (XDGOrderInfo) -> Unit) {
                    repay(activity, refundDetails, object : XDGPaymentCallback<Any>() {
                        override fun onPaymentCallback(result: XDGPaymentResult, data: Any?) {
                            if (result.code == 0) {
                                // A successful repay reports the refund's tradeNo as the order id.
                                // A failed one only shows its debug message as a toast; onRepaid
                                // is not called, and the caller's callback hears of neither
                                // outcome.
                                onRepaid(XDGOrderInfo(refundDetails.tradeNo))
                            } else {
                                Toast.makeText(activity, result.debugMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }

                override fun onClosed() {
                    // When the screen closes, the answer is always code 0 with the list as it was
                    // fetched, whatever was repaid meanwhile.
                    callback?.onPaymentCallback(XDGPaymentResult(0, null), list)
                }
            }).show(activity.fragmentManager, RefundListDialogFragment.TAG)
        }
    }

    /**
     * Opens an order for web pay and its page (web_pay_url with the order's parameters and the
     * redirect back) in WebPayActivity; once the user is back, answers by the order's status.
     */
    fun payWithWeb(
        orderId: String?, productId: String?, productName: String?, amount: Double, roleId: String?, serverId: String?,
        ext: String?, callback: XDGPaymentCallback<Any>?,
    ) {
        val activity = currentActivity
        if (activity == null) {
            callback?.onPaymentCallback(XDGPaymentResult(-1, NO_ACTIVITY), null)
            return
        }
        // Checked before any order is created, so a missing web_pay_url opens no order on the
        // server.
        val webPayUrl = XDConfigManager.getInstance().xdConfig?.webPayUrl
        if (webPayUrl.isNullOrEmpty()) {
            callback?.onPaymentCallback(XDGPaymentResult(-1, "the web_pay_url is empty, please check your XDConfig.json file"), null)
            return
        }
        // A null order means the create request failed, and its result is passed on unchanged.
        api.createOrder(CreateOrderParams(WEB_PAY_CHANNEL, productId, productName, amount, orderId, roleId, serverId, ext))
            .deliverTo { result, order ->
                if (order == null) {
                    callback?.onPaymentCallback(result, null)
                    return@deliverTo
                }
                // Uri.Builder encodes each value as a query parameter; amount goes in through
                // Double.toString, so 0.99 becomes "0.99" and 6 becomes "6.0".
                val url = Uri.parse(webPayUrl).buildUpon()
                    .appendQueryParameter("client_id", XDConfigManager.getInstance().xdClientId)
                    .appendQueryParameter("trade_no", order.tradeNo)
                    .appendQueryParameter("product_id", productId)
                    .appendQueryParameter("product_name", productName)
                    .appendQueryParameter("amount", amount.toString())
                    .appendQueryParameter("redirect_uri", CustomTabUtils.getCCTRedirectUrl())
                    .build().toString()
                // The check starts with asked = false, so an order that is still open leads first
                // to the confirm dialog rather than to a failure.
                WebPayActivity.start(activity, url) { payActivity -> checkWebPayOrder(payActivity, order.tradeNo, false, callback) }
            }
    }

    /** Answers by the order's status; an order still open asks the user once, then checks again. */
    private fun checkWebPayOrder(payActivity: WebPayActivity, tradeNo: String, asked: Boolean, callback: XDGPaymentCallback<Any>?) {
        api.queryOrderStatus(tradeNo).deliverTo { result, status ->
            val answer = when {
                status == null -> result
                status.isSuccess() -> XDGPaymentResult(0, null)
                status.isCancel() -> XDGPaymentResult(1, "user cancel")
                status.isFailure() -> XDGPaymentResult(-1, "payment failed")
                asked -> XDGPaymentResult(-1, "payment is not completed")
                else -> null
            }
            if (answer != null) {
                // Every answer finishes the pay activity first and passes the tradeNo as data.
                payActivity.finish()
                callback?.onPaymentCallback(answer, tradeNo)
                return@deliverTo
            }
            // The dialog is shown on the pay activity. "Paid" triggers exactly one more query with
            // asked = true, so the user is asked at most once per payment; "not paid" answers
            // cancel without querying again.
            PaymentResultConfirmDialogFragment.newInstance { paid ->
                if (paid) {
                    checkWebPayOrder(payActivity, tradeNo, true, callback)
                } else {
                    payActivity.finish()
                    callback?.onPaymentCallback(XDGPaymentResult(1, "user cancel"), tradeNo)
                }
            }.show(payActivity.fragmentManager, PaymentResultConfirmDialogFragment.TAG)
        }
    }

    protected val currentActivity: Activity?
        get() = activityRef?.get()?.takeUnless { it.isFinishing }

    protected val api: PaymentApi
        get() = Api.getInstance().create(PaymentApi::class.java)

    /** Runs a server call off the main thread and answers on it, as a payment result. */
    protected fun <T : Any> Single<T>.deliverTo(onResult: (XDGPaymentResult, T?) -> Unit) {
        // The request runs off the main thread; answering on the main thread lets callers show
        // dialogs and toasts straight from onResult, which they do.
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetworkObserver<T>() {
            override fun onRequestSuccess(data: T) {
                onResult(XDGPaymentResult(0, null), data)
            }

            override fun onRequestFailure(networkError: NetworkError) {
                XDLogger.e("payment request failed: ${networkError.errorMsg}")
                // Failures always come with null data, and the callers use a null order or status
                // to tell that the request failed.
                onResult(XDGPaymentResult(networkError.bizCode, networkError.errorMsg), null)
            }
        })
    }

    companion object {
        internal const val NO_ACTIVITY = "no activity to pay on, please call init first"
        private const val WEB_PAY_CHANNEL = "WebPay"

        private var activityRef: WeakReference<Activity>? = null

        @JvmStatic
        fun getInstance(): AbsPaymentLib {
            // The region is read from the config on every call, so the choice follows the config
            // at the time of that call.
            return if (XDConfigManager.getInstance().isRegionTypeCN) {
                TDSCNPaymentComponent.getInstance()
            } else {
                TDSGlobalPaymentComponent.getInstance()
            }
        }

        /** The code and message a failed payment step reports. */
        @JvmStatic
        fun resultOf(error: Throwable): XDGPaymentResult {
            // An HttpException is converted by NetworkUtils and passed through resultOf again. Any
            // other throwable gives -1 with its message, which may be null.
            return when (error) {
                is PayFlowException -> XDGPaymentResult(error.code, error.debugMessage)
                is XDGError -> XDGPaymentResult(error.code, error.message)
                is NetworkError -> XDGPaymentResult(error.bizCode, error.errorMsg)
                is HttpException -> resultOf(NetworkUtils.throwableMap2NetworkError(error))
                else -> XDGPaymentResult(-1, error.message)
            }
        }
    }
}
