/*
 * Runs one Alipay payment in a separate activity and reports its outcome through the local
 * broadcast manager named RECEIVER_NAME. onCreate reads the order string from the EXTRA_ORDER_INFO
 * extra, runs the blocking PayTask.payV2 on the RxJava io scheduler and handles the result on the
 * main thread. Each path ends with a RESULT_ACTION_SUCCESS or RESULT_ACTION_FAILED broadcast whose
 * map holds a "msg" entry, followed by finish().
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class AlipayTaskActivity : Activity() {

    private var orderInfoStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)

        // Shared by all result paths: the success path fills resultStatusCode and msg, and the
        // failure paths fill msg.
        val resultMap: MutableMap<String, Any?> = hashMapOf()

        // An empty string is rejected like a missing extra, before any PayTask is built.
        if (orderInfoStr.isNullOrEmpty()) {
            resultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"

            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)

            finish()
            return
        }

        try {
            val paytask = PayTask(this)

            // payV2 blocks until the Alipay flow ends, which is why it runs on the io scheduler;
            // anything it throws is wrapped as an XDGError with code -1.
            Observable.create { emitter: ObservableEmitter<Map<String, String>> ->
                try {
                    emitter.onNext(paytask.payV2(orderInfoStr, true))
                    emitter.onComplete()
                } catch (throwable: Throwable) {
                    emitter.onError(XDGError(-1, throwable.message))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AbstractSubscriber(object : CallbackStub<Map<String, String?>>() {
                    override fun onStart() {
                        super.onStart()

                        TDSToastManager.instance().showLoading(this@AlipayTaskActivity)
                    }

                    override fun onCallback(result: Map<String, String?>?, e: XDGError?) {
                        TDSToastManager.instance().dismiss()

                        // A non-null result means payV2 returned a map; otherwise the branch below
                        // reports e's message, or "unknown error".
                        result?.run {
                            val localResultMap = resultMap

                            if (EnvHelper.isLogDebuggable()) {
                                this.keys.forEach {
                                    XDLogger.d("Alipay result log: key->$it, value->${this[it]}")
                                }
                            }

                            try {
                                // Renames resultStatus to resultStatusCode, which AlipayTaskImpl
                                // switches on, and defaults it to "-1". Example:
                                // {resultStatus=6001, memo=, result=x} gives resultStatusCode 6001
                                // and msg x, because an empty memo falls through to result.
                                localResultMap["resultStatusCode"] = this["resultStatus"] ?: "-1"
                                localResultMap["msg"] =
                                this["memo"]?.takeIf { it.isNotEmpty() } ?: this["result"]?.toString() ?: ""
                            } catch (ex: Exception) {
                                XDLogger.e("parse alipay result map error: ${ex.message}")
                            }

                            // The success action is sent whenever payV2 returned, whatever the
                            // status; the status code decides the final outcome.
                            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                .sendBroadcast(RESULT_ACTION_SUCCESS, localResultMap)
                        } ?: run {
                            resultMap["msg"] =
                            "alipay V2 catch an error: ${e?.message ?: "unknown error"}"

                            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                        }

                        finish()
                    }
                }))
        } catch (throwable: Throwable) {
            // Reached when building PayTask or subscribing throws; this is reported as failed with
            // the throwable's message.
            val msg = "start Alipay catch an error: ${throwable.message}"

            XDLogger.e(msg)
            resultMap["resultStatus"] = "-1"
            resultMap["msg"] = msg
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)

            finish()
        }
    }

    companion object {
        const val RECEIVER_NAME = "alipay_receiver"
        const val EXTRA_ORDER_INFO = "extra_orderInfo"

        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1
    }
}
