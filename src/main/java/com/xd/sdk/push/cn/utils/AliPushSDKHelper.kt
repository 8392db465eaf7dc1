/*
 * CN-region counterpart of FcmHelper, over Alibaba Cloud Mobile Push: init starts the push SDK,
 * registerPush emits the device id once the SDK registered, and notification-open events from
 * AliPushMessageReceiver go to the one registered callback.
 */
package com.xd.sdk.push.cn.utils

import android.content.Context
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnSuccess
import io.reactivex.Single

object AliPushSDKHelper {
    private var notificationCallback: ((String?, String?, Map<String?, String?>?) -> Unit)? = null

    fun init(context: Context) {
        PushServiceFactory.init(context)
    }

    fun registerPush(context: Context): Single<String> {
        // Before init there is no push service, and the Single errors.
        return Single.create { emitter ->
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.register(context) {
                XDLogger.i("register ali push success: $it")
                emitter.safeOnSuccess(pushService.deviceId ?: "")
            }
        }
    }

    /**
     * 通知被点击回调，extraMap 为 JSON。
     */
    fun onNotificationOpened(title: String?, summary: String?, extraMap: String?) {
        notificationCallback?.run {
            var extra: Map<String?, String?>? = null
            if (!extraMap.isNullOrEmpty()) {
                runCatching {
                    extra = GsonUtils.getGson()
                        .fromJson(extraMap, object : TypeToken<Map<String?, String?>>() {}.type)
                }.onFailure {
                    XDLogger.w("onNotificationOpened failed to parse extraMap: ${it.message}")
                }
            }
            invoke(title, summary, extra)
        }
    }

    fun setNotificationCallback(callback: (String?, String?, Map<String?, String?>?) -> Unit) {
        notificationCallback = callback
    }
}
