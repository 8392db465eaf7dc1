/*
 * Wraps the Firebase Messaging token lookup in an RxJava Single and relays notification-open
 * events to one registered IFcmPushCallback. getFcmToken starts the asynchronous token task on
 * subscription and hands the outcome, with the emitter, to safeOnError or safeOnSuccess. The
 * callback sits in one shared field, so setNotificationCallback must run before
 * onNotificationOpened, or the open event is dropped.
 */
package com.xd.sdk.push.global.utils

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import com.xd.sdk.push.global.callback.IFcmPushCallback
import io.reactivex.Single
import java.util.concurrent.CancellationException

/**
 *
 * @Description:FCM Helper
 *
 */
object FcmHelper {
    /**
     * Only one callback is held; a later setNotificationCallback replaces the earlier one, and
     * until the first call it stays null.
     */
    private var notificationCallback: IFcmPushCallback? = null
    fun getFcmToken(): Single<String> {
        // The creation block runs once per subscription, so each subscriber starts its own token
        // lookup rather than sharing one result.
        return Single.create {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                if (!task.isSuccessful) {
                    XDLogger.w("Fetching FCM registration token failed: ${task.exception}")
                    // A task that ends without an exception, such as a cancelled one, fails with a
                    // CancellationException.
                    it.safeOnError(task.exception ?: CancellationException("Fetching FCM registration token was cancelled"))
                } else {
                    // A null token returns from the listener without calling safeOnSuccess.
                    val token = task.result ?: return@addOnCompleteListener
                    it.safeOnSuccess(token)
                }
            }
        }
    }

    /**
     * 通知被点击回调。
     * setNotificationCallback要在这个方法前调用
     */
    fun onNotificationOpened(
        messageId: String?,
        title: String?,
        extraJson: String?
    ) {
        notificationCallback?.run {
            // Stays null when extraJson is null or cannot be parsed, so onOpened is still called,
            // with null extras, rather than skipped.
            var extraMap: Map<String, String>? = null
            if (null != extraJson) {
                // A parse failure is logged and swallowed instead of thrown to the caller.
                runCatching {
                    val parsed: Map<String, String> = GsonUtils.getGson()
                        .fromJson(extraJson, object : TypeToken<Map<String, String>>() {}.type)
                    extraMap = parsed
                }.onFailure {
                    XDLogger.w("onNotificationOpened failed to parse extraMap: ${it.message}")
                }
            }
            onOpened(messageId, title, extraMap)
        }
    }


    fun setNotificationCallback(callback: IFcmPushCallback) {
        this@FcmHelper.notificationCallback = callback
    }
}
