/*
 * Captures the push payload that launched the app. As a content provider, its onCreate runs at
 * process start and listens for Activity creation. When the launcher Activity appears, it reads
 * the launch intent's extras into XDPushCore.latestPushData and stops listening. Two shapes are
 * read: extras marked auxiliary_push with title, summary and extraMap strings, and FCM extras,
 * whose data is stored as a JSON string under extraMap.
 */
package com.xd.sdk.push.delegate

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.push.XDPushCore

/**
 * 缓存启动 Activity 中携带的推送数据
 */
internal class LauncherPushDataParser : ContentProvider() {
    /**
     * FCM delivery is recognised only by this key; bundles without it are skipped by the FCM
     * branch.
     */
    private fun isFcmMessage(bundle: Bundle): Boolean {
        return bundle.containsKey("google.message_id")
    }

    /**
     * Returns true once the launcher Activity has been seen, whatever its extras held, and false
     * otherwise so the listener keeps waiting; with no launch intent, every created Activity
     * returns false.
     */
    private fun cacheLauncherPushData(activity: Activity): Boolean {
        val packageManager = activity.packageManager ?: return false
        val launchIntent = packageManager.getLaunchIntentForPackage(activity.packageName)
        if (launchIntent == null) return false
        // 当前 Activity 为启动 Activity 时
        if (activity.javaClass.name == launchIntent.component?.className) {
            // A failure while reading extras is only logged, and the method still returns true, so
            // listening stops anyway.
            runCatching {
                activity.intent?.extras?.also { bundle ->
                    if (bundle.getString("notification_type") == "auxiliary_push") {
                        // Missing fields are stored as empty strings, so the cached map always has
                        // all three keys.
                        val title = bundle.getString("title") ?: ""
                        val summary = bundle.getString("summary") ?: ""
                        val extraMap = bundle.getString("extraMap") ?: ""
                        XDPushCore.instance.latestPushData =  mapOf(
                            "title" to title,
                            "summary" to summary,
                            "extraMap" to extraMap
                        )
                    } else {
                        if (isFcmMessage(bundle)) {
                            // An FCM bundle with an empty data map, or one whose conversion gives
                            // null, leaves latestPushData unchanged.
                            val data = RemoteMessage(bundle).data.takeIf { it.isNotEmpty() }
                            val dataJson = data?.let { GsonUtils.obj2Json(it) } ?: ""
                            if (dataJson.isNotEmpty()) {
                                XDPushCore.instance.latestPushData =
                                    mapOf("extraMap" to dataJson)
                            }
                        }
                    }
                    XDLogger.i("cacheLauncherPushData success: ${XDPushCore.instance.latestPushData}")
                }
            }.onFailure {
                XDLogger.e("catch an exception: $it")
            }
            return true
        }
        return false
    }

    override fun onCreate(): Boolean {
        context?.also { context ->
            if (context is Application) {
                context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                        if (cacheLauncherPushData(activity)) {
                            // Unregistering after the first launcher Activity means later
                            // creations of it in the same process are not parsed.
                            context.unregisterActivityLifecycleCallbacks(this)
                        }
                    }
                    override fun onActivityStarted(activity: Activity) {}
                    override fun onActivityResumed(activity: Activity) {}
                    override fun onActivityPaused(activity: Activity) {}
                    override fun onActivityStopped(activity: Activity) {}
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                    override fun onActivityDestroyed(activity: Activity) {}
                })
            }
        }
        return true
    }

    /**
     * No data is served: every content operation here returns null or zero.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
