/*
 * Registers one high-importance notification channel under the fixed XD_CHANNEL_ID, so
 * notifications built by the app share a single channel with lights, a badge, vibration and a
 * do-not-disturb bypass.
 */
package com.xd.intl.common.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * <p>NotificationManager工具类</p>
 *
 */
object NotificationUtility {

    /**
     * 默认的Channel id
     */
    const val XD_CHANNEL_ID = "xd_general_notifications"

    /**
     * On releases below Android O the call does nothing. Calling it again with the same id doesn't
     * create a second channel, because Android keeps channels by id.
     */
    fun createNotificationChannelAboveOreo(context: Context, channelName: String) {
        // 通知渠道仅在 Android O 及以上可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = NotificationManagerCompat.from(context)
            val channel = NotificationChannel(
                XD_CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.setShowBadge(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // The entries alternate between off and on times in milliseconds: wait 100, vibrate
            // 200, pause 300, vibrate 400, pause 500, vibrate 600.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 600)
            channel.setBypassDnd(true)
            // The settings above must be set before this call, since Android fixes most channel
            // settings once the channel exists.
            manager.createNotificationChannel(channel)
        }
    }
}
