/*
 * Exposes push setup to other modules as the isolated service XDPush and chooses a backend on each
 * call from XDConfigManager's CN region flag: AliPushSDKHelper in CN and Firebase elsewhere. init
 * either initialises the CN helper with the application context or creates a notification channel,
 * and registerPush returns the matching token Single.
 */
package com.xd.sdk.push.isc

import android.content.Context
import com.tds.common.isc.IscMethod
import com.tds.common.isc.IscService
import com.xd.intl.common.utils.NotificationUtility
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper
import io.reactivex.Single
import kotlin.jvm.JvmStatic

/**
 * @Description: 对外隔离服务-推送
 */
@IscService("XDPush")
object IscPushService {

    private const val XD_CHANNEL_NAME = "Push Notifications"

    @IscMethod("init")
    @JvmStatic
    fun init(context: Context) {
        // Any exception during setup is swallowed, so init never throws to its caller.
        runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.init(context.applicationContext)
            } else {
                //Android 8.0以上应用推送必须设置channel
                val channelName = XDConfigManager.getInstance().xdConfig?.pushConfig?.channelName.takeUnless {
                    it.isNullOrEmpty()
                } ?: XD_CHANNEL_NAME
                NotificationUtility.createNotificationChannelAboveOreo(context, channelName)
            }
        }
    }

    /**
     * @see [AliPushSDKHelper.registerPush]
     */
    @IscMethod("registerPush")
    @JvmStatic
    fun registerPush(context: Context): Single<String> {
        // If building the Single throws, or gives null, the caller gets a Single that emits an
        // empty string.
        return runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.registerPush(context.applicationContext)
            } else {
                FcmHelper.getFcmToken()
            }
        }.getOrNull() ?: Single.just("")
    }

}
