/*
 * Static helpers for checking and requesting Android runtime permissions and for opening the app's
 * settings page. A request first filters the permissions through checkPermissions. If nothing is
 * missing, the callback is answered at once. Otherwise the request is launched, and the raw grant
 * codes are split into granted and denied lists before one onResult call.
 */
package com.xd.intl.common.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.xd.intl.common.utils.XDLogger
import kotlin.jvm.JvmStatic

object XDPermissionManager {

    private const val TAG = "XDPermissionManager"

    /**
     * 检查单个权限。
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        // True only when the context currently holds the permission; every other check result
        // counts as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查权限列表，返回未授权的权限列表。
     */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): List<String> {
        // Keeps input order, so duplicate names produce duplicate entries, and an empty array
        // returns an empty list.
        val notGranted = ArrayList<String>()
        for (p in permissions) {
            if (!checkPermission(context, p)) {
                notGranted.add(p)
            }
        }
        return notGranted
    }

    /**
     * 检查所有权限是否都已授权。
     */
    @JvmStatic
    fun areAllPermissionsGranted(context: Context, permissions: Array<String>): Boolean {
        return checkPermissions(context, permissions).isEmpty()
    }

    /**
     * 申请单个权限。
     */
    @JvmStatic
    fun requestPermission(
        activity: Activity,
        permission: String,
        callback: PermissionResultCallback
    ) {
        requestPermissions(activity, arrayOf(permission), callback)
    }

    /**
     * 申请多个权限。
     */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: PermissionResultCallback
    ) {
        val notGranted = checkPermissions(activity, permissions)
        // Only the missing set is tested here. When it is not empty, the full array, including
        // permissions already granted, goes to launchRequest.
        if (notGranted.isEmpty()) {
            // 已全部授权，直接成功回调
            callback.onResult(true, permissions.toList(), emptyList())
            return
        }

        XDPermissionManagerKt.launchRequest(activity, permissions) { resultPermissions, grantResults ->
            val granted = ArrayList<String>()
            val denied = ArrayList<String>()
            var allGranted = true
            for (i in resultPermissions.indices) {
                // An empty grantResults array marks every permission denied. Otherwise each code
                // is matched to the name at the same index, so names [A, B] with codes [GRANTED,
                // DENIED] give granted [A], denied [B] and allGranted false.
                if (grantResults.isEmpty() || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(resultPermissions[i])
                    allGranted = false
                } else {
                    granted.add(resultPermissions[i])
                }
            }
            callback.onResult(allGranted, granted, denied)
        }
    }

    /**
     * 判断是否应该向用户解释为何需要权限（用户拒绝后返回 true）。
     */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * 跳转到系统应用设置页。
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        // Failures such as no activity handling the intent are logged instead of thrown.
        runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
            context.startActivity(intent)
        }.onFailure {
            XDLogger.e("Failed to open app settings: ${it.message}")
        }
    }
}
