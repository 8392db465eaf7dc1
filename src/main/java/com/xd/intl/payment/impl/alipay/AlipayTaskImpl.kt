/*
 * Starts an Alipay payment by opening AlipayTaskActivity with the order string, then turns the
 * broadcast that activity sends back into one XDGPaymentResult for the caller's callback. The
 * receiver is registered on the manager named AlipayTaskActivity.RECEIVER_NAME before
 * startActivity, so even the activity's immediate failure broadcast from onCreate has a listener.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult

internal class AlipayTaskImpl : AbsPayTask() {
    override fun getPayChannelName(): String {
        return "Alipay"
    }

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        callback: XDGPaymentCallback<Any>?
    ) {
        SimpleLocalBroadcastManager.getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME).apply {
            unRegisterReceiver()
            // The receiver gets the action and the map sent by AlipayTaskActivity; msg becomes an
            // empty string if the "msg" cast throws.
            registerReceiver { resultAction, resultMap ->
                val msg = try {
                    resultMap["msg"] as String?
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }

                when (resultAction) {
                    AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                        // The success action only means payV2 returned; a failed cast of
                        // resultStatusCode becomes "-1" and lands in the else branch below.
                        val statusCode = try {
                            resultMap["resultStatusCode"] as String?
                        } catch (e: Exception) {
                            XDLogger.e(e.message)
                            "-1"
                        }

                        // 9000 gives result 0 with no message, 6001 gives 1, 6002 gives -2, and
                        // any other code gives -1 with the activity's msg; for example, 4000
                        // yields XDGPaymentResult(-1, msg).
                        when (statusCode) {
                            "9000" -> {
                                callback?.onPaymentCallbackReal(
                                    XDGPaymentResult(0, null),
                                    getPurchaseEventParametersBean()
                                )
                            }
                            "6001" -> {
                                callback?.onPaymentCallbackReal(
                                    XDGPaymentResult(1, "用户取消"),
                                    getPurchaseEventParametersBean()
                                )
                            }
                            "6002" -> {
                                callback?.onPaymentCallbackReal(
                                    XDGPaymentResult(-2, "网络错误"),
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
                    // The failed action and any unknown action both report -1 with the activity's
                    // message.
                    AlipayTaskActivity.RESULT_ACTION_FAILED -> {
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

        // The order string, possibly null, is passed on unchecked; AlipayTaskActivity rejects a
        // null or empty one.
        activity.startActivity(
            Intent(
                activity,
                AlipayTaskActivity::class.java
            ).apply {
                putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderInfoStr)
            }
        )
    }

    override fun getPayChannelType(): Int {
        return 4
    }
}
