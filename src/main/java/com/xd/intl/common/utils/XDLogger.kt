/*
 * Single logging point: every level goes through printLog, which writes to logcat under a tag with
 * a version suffix and then passes the message to one optional registered callback.
 */
package com.xd.intl.common.utils

import android.util.Log

object XDLogger {
    private val TAG = "${XDLogger::class.java.simpleName}_6.28.3"

    interface IXDLoggerCallback {
        fun onLog(level: Int, message: String)
    }

    private var loggerCallback: IXDLoggerCallback? = null

    @JvmStatic
    fun d(message: String?) {
        printLog(Log.DEBUG, TAG, message)
    }

    @JvmStatic
    fun e(message: String?) {
        printLog(Log.ERROR, TAG, message)
    }

    @JvmStatic
    fun i(message: String?) {
        printLog(Log.INFO, TAG, message)
    }

    private fun isDebug(): Boolean {
        return EnvHelper.isLogDebuggable()
    }

    /**
     * Null or empty messages are dropped before they reach logcat or the callback. DEBUG messages
     * reach logcat only when logging is debuggable, but the callback receives them either way.
     */
    private fun printLog(level: Int, tag: String, message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        when (level) {
            Log.DEBUG -> if (isDebug()) {
                Log.d(tag, message)
            }
            Log.INFO -> Log.i(tag, message)
            Log.WARN -> Log.w(tag, message)
            Log.ERROR -> Log.e(tag, message)
        }
        loggerCallback?.onLog(level, message)
    }

    @JvmStatic
    fun w(message: String?) {
        printLog(Log.WARN, TAG, message)
    }

    /**
     * Only one callback is kept, so a new registration replaces the previous one.
     */
    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        loggerCallback = callback
    }

    /**
     * Example: tag "Web" logs under the shared TAG followed by "-Web".
     */
    @JvmStatic
    fun i(tag: String, message: String?) {
        printLog(Log.INFO, "${TAG}-${tag}", message)
    }

}
