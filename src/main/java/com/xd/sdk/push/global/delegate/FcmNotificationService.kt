/*
 * Handles the tap intent that XDFirebaseMessagingService attaches to each notification it posts.
 * It passes the notification's title, body and JSON-encoded data map to
 * FcmHelper.onNotificationOpened, then cancels that notification by the id carried in the intent.
 */
package com.xd.sdk.push.global.delegate

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.xd.sdk.push.global.utils.FcmHelper

/**
 * Handles taps on push notifications: reports the opened notification and cancels it.
 */
class FcmNotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Only ACTION_OPEN is acted on; a null or other action, or a missing NotificationManager,
     * skips straight to the base return value.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let {
            when (intent?.action) {
                ACTION_OPEN -> {
                    // Missing extras become empty strings, so FcmHelper never receives null.
                    val title = intent.getStringExtra("title") ?: ""
                    val summary = intent.getStringExtra("summary") ?: ""
                    val extraData = intent.getStringExtra("extrasMap") ?: ""
                    FcmHelper.onNotificationOpened(title, summary, extraData)
                    // Falls back to 0 when absent, which is also the first id the messaging
                    // service assigns.
                    val notificationId = intent.getIntExtra("notificationId", 0)
                    // 单个取消通知；也可以直接使用 it.cancelAll() 全部取消
                    it.cancel(notificationId)
                }
            }
        }
        // Each tap is handled at once, so the service stops after it.
        stopSelf(startId)
        return super.onStartCommand(intent, flags, startId)
    }


    companion object {
        /**
         * Must equal the action set in XDFirebaseMessagingService.generateContentIntent, or taps
         * fall through the when unhandled.
         */
        const val ACTION_OPEN = "com.xd.sdk.push.global.action.ACTION_NOTIFICATION_OPEN"

    }
}
