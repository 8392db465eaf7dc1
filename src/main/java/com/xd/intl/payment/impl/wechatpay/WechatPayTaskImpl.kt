/*
 * Starts a WeChat Pay payment: it checks the configured app id and the order string, registers a
 * receiver for the result WXPayEntryActivity broadcasts, then turns the order string into a PayReq
 * and sends it through the WeChat SDK. Failures before or during sending are reported to the
 * callback at once. After a successful send, the outcome arrives later through the receiver. The
 * IWXAPI instance is created and registered once per task object and reused on later payments.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult
import java.net.URLDecoder

internal class WechatPayTaskImpl : AbsPayTask() {

    /**
     * Created lazily in goRealPay with the first activity passed in, then kept for later calls.
     */
    private var wxApi : IWXAPI? = null

    /**
     * Parses a URL-encoded query string into a PayReq. Each &-separated pair is split on '=' and
     * both sides are decoded as UTF-8; a pair without '=' throws on tmp[1], is logged and skipped.
     * Example: "appid=wx1&noncestr=a%20b" gives appId "wx1" and nonceStr "a b".
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val req = PayReq()
        val orderParamMap: MutableMap<String, Any?> = HashMap()
        val orderParams = orderInfoStr.split("&")
        for (orderParam in orderParams) {
            try {
                val tmp = orderParam.split("=")

                val key = URLDecoder.decode(tmp[0], "UTF-8")
                val value = URLDecoder.decode(tmp[1], "UTF-8")

                orderParamMap[key] = value
            } catch (e: Exception) {
                XDLogger.e("parseOrderInfoStr error: ${e.message}")
            }
        }
        // Keys are matched exactly, in lower case; a missing key leaves that PayReq field null,
        // since as? yields null instead of throwing.
        try {
            req.appId = orderParamMap["appid"] as? String
            req.partnerId = orderParamMap["partnerid"] as? String
            req.prepayId = orderParamMap["prepayid"] as? String
            req.packageValue = orderParamMap["package"] as? String
            req.nonceStr = orderParamMap["noncestr"] as? String
            req.timeStamp = orderParamMap["timestamp"] as? String
            req.sign = orderParamMap["sign"] as? String

            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d(
                    "payreq params: appId=${req.appId}, partnerId=${req.partnerId}, prepayId=${req.prepayId}, "
                            + "packageValue=${req.packageValue}, nonceStr=${req.nonceStr}, "
                            + "timeStamp=${req.timeStamp}, sign=${req.sign}"
                )
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }
        // Always returns a request, even a partly filled one; sendReq's return value decides
        // whether it was accepted.
        return req
    }

    override fun getPayChannelName(): String {
        return "WeChatPay"
    }

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        callback: XDGPaymentCallback<Any>?
    ) {
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        val appID = xdConfig?.weChatConfig?.appId

        // Both checks run before any receiver is registered, so an early error goes straight to
        // the callback.
        if (appID.isNullOrEmpty()) {
            callback?.onPaymentCallbackReal(
                XDGPaymentResult(-1, "the wx_app_id is null or empty, please check your XDConfig.json file"),
                getPurchaseEventParametersBean()
            )
            return
        }

        if (orderInfoStr.isNullOrEmpty()) {
            callback?.onPaymentCallbackReal(
                XDGPaymentResult(-1, "made a exception while start WechatPay, the orderInfoStr is null or empty"),
                getPurchaseEventParametersBean()
            )
            return
        }

        // Registered before sendReq so the response relayed by WXPayEntryActivity finds a
        // listener.
        SimpleLocalBroadcastManager.getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME).apply {
            unRegisterReceiver()
            registerReceiver { resultAction, resultMap ->
                val msg = try {
                    resultMap["msg"] as? String
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }

                // Success maps to result 0, cancel to 1 with "user cancel", and the failed or any
                // other action to -1 with the "msg" entry, which may be null.
                when (resultAction) {
                    WXPayEntryActivity.RESULT_ACTION_SUCCESS -> {
                        callback?.onPaymentCallbackReal(
                            XDGPaymentResult(0, null),
                            getPurchaseEventParametersBean()
                        )
                    }
                    WXPayEntryActivity.RESULT_ACTION_CANCEL -> {
                        callback?.onPaymentCallbackReal(
                            XDGPaymentResult(1, "user cancel"),
                            getPurchaseEventParametersBean()
                        )
                    }
                    WXPayEntryActivity.RESULT_ACTION_FAILED -> {
                        callback?.onPaymentCallbackReal(
                            XDGPaymentResult(-1, msg),
                            getPurchaseEventParametersBean()
                        )
                    }
                    else -> {
                        callback?.onPaymentCallbackReal(
                            XDGPaymentResult(-1, msg),
                            getPurchaseEventParametersBean()
                        )
                    }
                }
            }
        }

        try {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, appID, true)
                wxApi?.registerApp(appID)
            }

            // Compared with false so that a null wxApi is not treated as "not installed".
            if (wxApi?.isWXAppInstalled == false) {
                callback?.onPaymentCallbackReal(
                    XDGPaymentResult(-1, "WeChat not installed"),
                    getPurchaseEventParametersBean()
                )
                return
            }

            // A true result means the request was handed to WeChat; the callback then waits for
            // the broadcast, so nothing is reported here.
            if (wxApi?.sendReq(parseOrderInfoStr(orderInfoStr)) == true) {

                return
            }

            callback?.onPaymentCallbackReal(
                XDGPaymentResult(-1, "WechatPay send request return false"),
                getPurchaseEventParametersBean()
            )

        } catch (e: Throwable) {
            // Covers throws from creating the API, the install check, parsing and sending, each
            // reported with the throwable's message.
            XDLogger.e("wxApi sendReq fail: ${e.message}")
            callback?.onPaymentCallbackReal(
                XDGPaymentResult(-1, e.message),
                getPurchaseEventParametersBean()
            )
        }
    }

    override fun getPayChannelType(): Int {
        return 3
    }
}
