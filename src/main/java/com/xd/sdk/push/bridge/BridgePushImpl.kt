/*
 * Adapts the bridge calls to XDGPush and turns every result into a JSON string for the
 * BridgeCallback. Permission results become {"success": bool}, and opened notifications become an
 * object with title, body and extra.
 */
package com.xd.sdk.push.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.tds.common.bridge.BridgeCallback
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.push.XDGPush
import com.xd.sdk.push.callback.XDGPushCallback

/**
 * BridgePush 的实现类
 */
@Keep
class BridgePushImpl : BridgePush {

    companion object {
        /**
         * 获取最新的推送数据
         *
         * @return 推送数据的 JSON 字符串，没有时为空字符串
         */
        @JvmStatic
        fun getLatestPushData(): String {
            val latestPushData = XDGPush.getLatestPushData()
            if (latestPushData != null) {
                // An empty string stands both for no cached data and for a conversion that
                // returned null.
                return GsonUtils.obj2Json(latestPushData) ?: ""
            }
            return ""
        }
    }


    /**
     * @param activity 用于请求权限的 Activity
     * @param callback 回调
     */
    override fun requestPermission(
        activity: Activity?,
        callback: BridgeCallback?
    ) {
        // Without an Activity no prompt can be shown, so the caller is answered {"success":false}
        // straight away.
        if (activity == null) {
            XDLogger.e("requestPermission error: param: activity can't be null")
            callback?.onResult(GsonUtils.obj2Json(mapOf("success" to false)))
            return
        }
        XDGPush.requestPermission(activity, Callback<Boolean> { success, _ ->
            XDLogger.i("Request Push permission result: $success")
            callback?.onResult(GsonUtils.obj2Json(mapOf("success" to success)))
        })

    }

    /**
     * @param callback 回调
     */
    override fun setPushCallback(callback: BridgeCallback?) {
        // A non-null wrapper is always registered, even when callback is null, in which case
        // events are dropped. A null title or body becomes an empty string and a null extra
        // becomes an empty map, so the JSON always has all three keys.
        XDGPush.setPushCallback(XDGPushCallback { title: String?, body: String?, extra: Map<String?, String?>? ->
            callback?.onResult(GsonUtils.obj2Json(mapOf(
                "title" to (title ?: ""),
                "body" to (body ?: ""),
                "extra" to (extra ?: emptyMap<String, String>())
            )))
        })
    }

}
