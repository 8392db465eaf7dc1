/*
 * Ad attribution, switched on by the config's ad_config: the channel the install is reported
 * under, and the sign-up / login events the DB service asks the game to report for a user
 * (reportable-events, then report-event and report-event-complete for each).
 */
package com.xd.intl.common.tracker.ads

import android.app.Activity
import android.content.Context
import com.xd.intl.common.bean.ADReportCompleteParams
import com.xd.intl.common.net.Api
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.tracker.aliyun.CloudLogProperties
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ADsSdkHelper {
    private var enabled = false
    private var uniqueUserId: String? = null

    fun initADsSDK(activity: Activity) {
        enabled = XDConfigManager.getInstance().xdConfig?.adConfig?.enable == true
    }

    /** The ad click behind this install; no ad SDK in this build records one. */
    fun getClickId(context: Context): String? = null

    fun getChannelName(context: Context): String? =
        if (enabled) XDConfigManager.getInstance().xdConfig?.adConfig?.channel else null

    fun logRegisterLoginEventWithUniqueID(userId: String?, loginType: String?) {
        if (!enabled) return
        uniqueUserId = userId
        CloudLogHelper.logEvent(CloudLogProperties().apply {
            set("name", "ad_register_login")
            set("user_id", userId)
            set("login_type", loginType)
        })
    }

    fun checkNeedReportEvents() {
        val userId = uniqueUserId
        if (!enabled || userId.isNullOrEmpty()) return
        val clientId = XDConfigManager.getInstance().xdClientId
        val api = Api.getInstance().dbApiService
        api.getNeedReportEvents(userId, clientId)
            .flatMap { Observable.fromIterable(it.events.orEmpty()) }
            .flatMap { event ->
                api.checkClientReportEvent(userId, event, clientId)
                    .filter { it.needReport }
                    .flatMap { api.reportEventComplete(ADReportCompleteParams(userId, event, clientId)) }
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { XDLogger.i("ad event reported: ${it.success}") },
                { XDLogger.w("check ad report events error: ${it.message}") }
            )
    }
}
