/*
 * Public static entry point for push features; every call forwards to the shared XDPushCore
 * instance, so the cached launch payload, the permission request and the opened-notification
 * callback all go through one object.
 */
package com.xd.sdk.push

import android.app.Activity
import com.xd.intl.common.callback.Callback
import com.xd.sdk.push.callback.XDGPushCallback

object XDGPush {
    /**
     * 获取最新的推送数据
     *
     * @return 启动时缓存的推送数据，没有时为 null
     */
    @JvmStatic
    fun getLatestPushData(): Map<String, String>? {
        // Reads the value cached when the launcher Activity was created.
        return XDPushCore.instance.latestPushData
    }

    /**
     * 请求通知权限（仅限 Android 13 及以上版本）
     *
     * @param activity 用于请求权限的 Activity
     * @param callback 异步回调，返回权限结果：成功 (true) 或失败 (false)
     */
    @JvmStatic
    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        XDPushCore.instance.requestPermission(activity, callback)
    }

    /**
     * 设置推送通知回调
     *
     * @param callback 推送回调实例，用于接收推送通知事件
     */
    @JvmStatic
    fun setPushCallback(callback: XDGPushCallback?) {
        XDPushCore.instance.setPushCallback(callback)
    }
}
