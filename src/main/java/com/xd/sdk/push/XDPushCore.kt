/*
 * Holds the push state and serves both permission and notification callbacks through a lazily
 * created singleton. It keeps the launch push payload and asks for POST_NOTIFICATIONS only where
 * the platform has that permission. It routes the opened-notification callback to AliPushSDKHelper
 * in the CN region, or to FcmHelper elsewhere.
 */
package com.xd.sdk.push

import android.Manifest
import android.app.Activity
import android.os.Build
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.permission.XDPermissionManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.push.callback.XDGPushCallback
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper

internal class XDPushCore {
    /**
     * Written by LauncherPushDataParser when the launcher Activity is created and read through
     * XDGPush.getLatestPushData; stays null when no push payload was found.
     */
    var latestPushData: Map<String, String>? = null

    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        // An already granted permission answers true at once, with no prompt.
        if (XDPermissionManager.checkPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            callback.onCallback(true, null)
            return
        }
        // On API 33+ the request is made and the branch yields false, so the answer comes only
        // from the permission result; below 33 it yields true and the caller gets true
        // immediately.
        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                XDPermissionManager.requestPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) { isGranted, _, _ ->
                    if (isGranted) callback.onCallback(true, null) else callback.onCallback(
                        false,
                        null
                    )
                }
                false
            } else {
                XDLogger.w("Requesting notification permission is not required for Android versions below Tiramisu (API 33).")
                true
            }
        ) {
            callback.onCallback(true, null)
            return
        }
    }

    fun setPushCallback(callback: XDGPushCallback?) {
        if (callback == null) {
            XDLogger.w("setNotificationCallback failed: callback is null")
            return
        }
        // Any exception thrown while registering is caught and dropped, so the caller gets no
        // error.
        runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                AliPushSDKHelper.setNotificationCallback { title: String?, body: String?, extra: Map<String?, String?>? ->
                    callback.onOpened(
                        title,
                        body,
                        extra
                    )
                }
            } else {
                FcmHelper.setNotificationCallback { title: String?, body: String?, extra: Map<String?, String?>? ->
                    callback.onOpened(title, body, extra)
                }
            }
        }
    }

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one instance.
         */
        val instance: XDPushCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { XDPushCore() }
    }
}
