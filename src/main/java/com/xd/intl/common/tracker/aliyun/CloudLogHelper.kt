/*
 * The SDK's cloud event log. Each line carries the device's fixed properties (collected once the
 * agreements are accepted), the session's properties and the event's own, and goes to the log
 * store of the config's aliyun object; lines are written to the SDK's log, since the cloud log
 * service itself is not part of this build.
 */
package com.xd.intl.common.tracker.aliyun

import android.app.Activity
import android.os.Build
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

object CloudLogHelper {
    private var logStore: String = ""
    private val immutableDeviceProperties = LinkedHashMap<String, String>()
    var tempLoginType: String = ""

    fun init(activity: Activity) {
        logStore = XDConfigManager.getInstance().xdConfig?.aliyunConfig?.logStore.orEmpty()
    }

    fun initImmutableDeviceProperties() {
        immutableDeviceProperties["device_id"] = GUIDHelper.getGUID()
        immutableDeviceProperties["brand"] = Build.BRAND
        immutableDeviceProperties["model"] = Build.MODEL
        immutableDeviceProperties["os_version"] = Build.VERSION.RELEASE
        immutableDeviceProperties["app_version"] = DeviceUtils.getPackageVersion(LifeUtil.getApp())
    }

    fun logEvent(properties: CloudLogProperties) {
        val line = LinkedHashMap<String, String>(immutableDeviceProperties)
        line["client_id"] = XDConfigManager.getInstance().xdClientId
        line["login_type"] = tempLoginType
        line.putAll(properties.toMap())
        XDLogger.i("CloudLog", "[$logStore] ${GsonUtils.obj2Json(line)}")
    }
}
