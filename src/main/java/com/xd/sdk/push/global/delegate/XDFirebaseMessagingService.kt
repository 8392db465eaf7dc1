/*
 * Receives FCM messages and registration tokens. A message whose data contains the
 * uninstall-tracking key is dropped; otherwise its notification part, if present, becomes a local
 * notification. If the notification has an image, the image is downloaded on an IO thread and the
 * notification is posted on the main thread, with the bitmap or, on failure, without it. Each
 * notification gets an id from a counter and a tap PendingIntent aimed at FcmNotificationService,
 * which reports and cancels it. New tokens go to AppsFlyer and, once the SDK is initialized, to
 * the device-preferences endpoint.
 */
package com.xd.sdk.push.global.delegate

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.data.model.DeviceConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.net.CommonApiManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URL

/**
 * @description: FCM Remote Message 服务
 */
class XDFirebaseMessagingService : FirebaseMessagingService() {

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        XDLogger.i("Firebase Messaging Service onDeletedMessages call")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        handleMessage(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // AppsFlyer failures are swallowed, so the preference update below still runs.
        runCatching {
            AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        }
        updateDevicePreferencesOnNewToken(token)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("Firebase Messaging Service onNewToken call: $token")
        }
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("remoteMessage From: ${remoteMessage.from}, message ID: ${remoteMessage.messageId}")
        }

        // af-uinstall-tracking
        remoteMessage.data.apply {
            if (isEmpty()) {
                XDLogger.i("remoteMessage data is empty.")
            } else {
                XDLogger.i("remoteMessage data: $this")
                // Any message whose data holds this key ends here: the return leaves
                // handleMessage, so no notification is shown.
                if (containsKey(AF_UNINSTALL_TRACKING)) {
                    return
                }
            }
        }

        remoteMessage.notification?.apply {
            XDLogger.i("Notification Message Title: $title - Body: $body - ImageUrl: $imageUrl")
            // Both the success and error paths post the notification, so a bad image URL only
            // loses the picture. With no image URL, posting happens at once on the calling thread.
            imageUrl?.let { image ->
                loadLargeIcon(image.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        sendNotification(this, remoteMessage.data, it)
                    }, {
                        sendNotification(this, remoteMessage.data)
                    })
            } ?: sendNotification(this, remoteMessage.data)
        }

    }

    private fun loadLargeIcon(imageUrl: String): Single<Bitmap> {
        // Runs on whatever scheduler the caller subscribes on. Exceptions from URL parsing,
        // connecting or reading are logged and emitted as the Single's error.
        return Single.create { emitter ->
            runCatching {
                val connection = URL(imageUrl).openConnection()
                connection.getInputStream().use { inputStream ->
                    emitter.safeOnSuccess(BitmapFactory.decodeStream(inputStream))
                }
            }.onFailure {
                XDLogger.w("loadLargeIcon error: ${it.message}")
                emitter.safeOnError(it)
            }

        }
    }

    private fun sendNotification(
        notification: RemoteMessage.Notification,
        data: Map<String, String>,
        largeIcon: Bitmap? = null
    ) {
        XDLogger.i("generateNotification: ${notification.title} - ${notification.body} - ${notification.icon} - ${notification.imageUrl} - ${notification.clickAction}")
        // Post-increment: the first call uses id 0 and leaves the field at 1, the next uses 1, and
        // so on.
        val currentId = notificationId++
        val contentPendingIntent = generateContentIntent(notification, data, currentId)
        // On Android 8.0 and later the notification is attached to this channel id; the channel
        // itself is not created in this class.
        val builder = NotificationCompat.Builder(this, "xd_general_notifications")
            .setSmallIcon(getIconResource(notification.icon))
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(contentPendingIntent)
            .setVisibility(notification.visibility ?: NotificationCompat.VISIBILITY_PRIVATE)
            .setPriority(notification.notificationPriority ?: NotificationCompat.PRIORITY_DEFAULT)//虽然api处理，为了编译通过，还是添加下判空逻辑
        // 设置渠道编号，但8.0以下已经过时，通过channelId关联通知渠道
        notification.color?.takeIf { it.isNotEmpty() }?.let {
            // Color.parseColor accepts forms like "#FF8800"; any other string throws, and the
            // throw is absorbed here.
            runCatching {
                //解析失败就不设置颜色了
                builder.setColor(Color.parseColor(it))
            }
        }
        // The same bitmap serves as the collapsed large icon and the expanded big picture.
        largeIcon?.let {
            builder.setLargeIcon(it)
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it))
        }
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(currentId, builder.build())
    }

    /**
     * Resolution order: a drawable named by the message, else the manifest meta-data default icon,
     * else the app's own icon.
     */
    private fun getIconResource(iconName: String?): Int {
        var iconResId = -1
        runCatching {
            val name: String? = if (iconName.isNullOrEmpty()) null else iconName
            iconResId = if (name != null) {
                resources.getIdentifier(name, "drawable", packageName)
            } else {
                packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)?.run {
                    // getInt returns -1 when the key is absent; a null ApplicationInfo or metaData
                    // also ends as -1 through the elvis.
                    metaData?.getInt(DEFAULT_FIREBASE_NOTIFICATION_ICON_KEY, -1)
                } ?: -1
            }
        }.onFailure {
            XDLogger.w("getIconResource error: ${it.message}")
        }
        // Also reached when runCatching caught an exception, because iconResId then still holds
        // its initial -1, and when getIdentifier found no drawable of that name (it returns 0).
        if (iconResId <= 0) {
            iconResId = applicationInfo.icon
        }
        return iconResId
    }

    /**
     * PendingIntent that delivers the notification tap to [FcmNotificationService].
     */
    private fun generateContentIntent(
        notification: RemoteMessage.Notification,
        data: Map<String, String>,
        notificationId: Int
    ): PendingIntent {
        // Extra keys must match those read in FcmNotificationService.onStartCommand; the data map
        // travels as a single JSON string.
        val intentOpen = Intent(this, FcmNotificationService::class.java).apply {
            this.action = FcmNotificationService.ACTION_OPEN
            this.putExtra("title", notification.title)
            this.putExtra("summary", notification.body)
            this.putExtra("extrasMap", GsonUtils.obj2Json(data))
            //单个取消传入id标识
            this.putExtra("notificationId", notificationId)
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; FLAG_ONE_SHOT
        // lets this intent be sent only once. The request code and FLAG_UPDATE_CURRENT keep each
        // notification's own extras, since intents differing only in extras share a PendingIntent.
        return PendingIntent.getService(
            this@XDFirebaseMessagingService, notificationId, intentOpen,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun updateDevicePreferencesOnNewToken(token: String) {
        // Before SDK initialization the token reaches only AppsFlyer, not the backend.
        if (XDGSDK.isInitialized().not()) {
            XDLogger.w("updateDevicePreferencesOnNewToken failed: SDK not initialized.")
            return
        }
        // The request runs on IO and reports on the main thread; both outcomes are only logged,
        // with no retry here.
        CommonApiManager.updateDevicePreferences(
            DevicePreferencesConfig(
                deviceConfig = DeviceConfig(pushPlatformType = "FIREBASE", deviceToken = token)
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<Unit>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.i("updateDevicePreferencesOnNewToken failure: ${networkError.message}")
                }

                override fun onRequestSuccess(data: Unit) {
                    XDLogger.i("updateDevicePreferencesOnNewToken success")
                }

            })
    }

    companion object {
        /**
         * Manifest meta-data key that getIconResource reads for the fallback small icon when the
         * message names none.
         */
        private const val DEFAULT_FIREBASE_NOTIFICATION_ICON_KEY =
            "com.google.firebase.messaging.default_notification_icon"
        private const val AF_UNINSTALL_TRACKING = "af-uinstall-tracking"

        /**
         * Shared by every instance of the service, which Android makes anew between messages; the
         * id it yields is also put into the tap intent, so FcmNotificationService can cancel
         * exactly that notification.
         */
        private var notificationId = 0
    }
}
