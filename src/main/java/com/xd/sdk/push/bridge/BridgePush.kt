/*
 * Declares the bridge service XDGBridgePush, whose methods are exposed under the names given in
 * @BridgeMethod. It lets bridge callers request notification permission and receive
 * opened-notification events, with results returned through BridgeCallback.
 */
package com.xd.sdk.push.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeService

@Keep
@BridgeService("XDGBridgePush")
interface BridgePush : IBridgeService {

    /**
     * 请求通知权限（仅限 Android 13 及以上版本）
     *
     * @param activity 用于请求权限的 Activity
     * @param callback 回调
     */
    @BridgeMethod("requestPermission")
    fun requestPermission(activity: Activity?, callback: BridgeCallback? = null)


    /**
     * 设置推送通知回调
     *
     * @param callback 回调
     */
    @BridgeMethod("setPushCallback")
    fun setPushCallback(callback: BridgeCallback?)

}
