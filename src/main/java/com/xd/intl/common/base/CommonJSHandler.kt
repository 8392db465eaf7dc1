/*
 * Delivers JSON strings to an ICommonMessageHandler on the main looper. sendJSMethodInvokeData
 * posts a message from any thread, and handleMessage passes its payload on. The target is held
 * weakly, so once it is collected, pending messages are dropped. release discards queued messages.
 */
package com.xd.intl.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.xd.intl.common.utils.XDLogger

import java.lang.ref.WeakReference

class CommonJSHandler<T: ICommonMessageHandler> constructor(reference: T): Handler(Looper.getMainLooper()) {
    companion object {
        private const val MSG_WHAT = 1
    }

    private val weakReference: WeakReference<T> = WeakReference(reference)

    fun sendJSMethodInvokeData(jsonData: String?) {
        val message = Message.obtain()
        message.what = MSG_WHAT
        message.obj = jsonData
        this.sendMessage(message)
    }

    fun release() {
        removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message) {
        val messageHandler = weakReference.get()?: return
        val what = msg.what
        if (what == MSG_WHAT) {
            try {
                val message = msg.obj
                // A payload that is not a String, including null, reaches onJSJsonDataCall as
                // null. Exceptions thrown there are logged, not rethrown.
                val data = if (message is String) message else null
                messageHandler.onJSJsonDataCall(data)
            } catch (exception: Exception) {
                XDLogger.e("call Message result error: ${exception.message}")
            }
        } else {
            XDLogger.w("handle js Message: unknown message what = $what")
        }
    }
}
