/*
 * Singleton that sends SDK-common events to CloudLogHelper. Each public report starts a fresh
 * random session id and builds base properties holding the tag and that id. It then adds the
 * event's fields, and logEvent stamps a logid and a name before forwarding.
 */
package com.xd.intl.common.tracker.aliyun

import java.util.UUID
import kotlin.jvm.JvmStatic

internal class CommonLogger private constructor() {

    companion object {
        private const val LOG_TAG = "sdkcommon"

        @Volatile
        private var _instance: CommonLogger? = null

        // Double-checked locking singleton
        @JvmStatic
        val instance: CommonLogger
            get() = _instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating separate instances. @Volatile makes the assignment visible to other
                // threads.
                _instance ?: CommonLogger().also { _instance = it }
            }
    }

    private var eventSessionId = ""

    private fun generateCloudLogProperties(): CloudLogProperties {
        val cloudLogProperties = CloudLogProperties()
        cloudLogProperties.set("tag", LOG_TAG)
        cloudLogProperties.set("event_session_id", eventSessionId)
        return cloudLogProperties
    }

    private fun logEvent(name: String, properties: CloudLogProperties) {
        // The logid joins the session id, event name and current milliseconds with no separator,
        // for example the id followed by sdkcommon_handle_url and then the timestamp.
        properties.set("logid", eventSessionId + name + System.currentTimeMillis())
        properties.set("name", name)
        CloudLogHelper.logEvent(properties)
    }

    fun onHandleUrl(scheme: String?, host: String?) {
        if (scheme.isNullOrEmpty() && host.isNullOrEmpty()) return
        eventSessionId = UUID.randomUUID().toString()
        val eventName = "${LOG_TAG}_handle_url"
        generateCloudLogProperties().apply {
            set("scheme", scheme)
            set("host", host)
            logEvent(eventName, this)
        }
    }

    fun reportUncaughtException(reason: String) {
        eventSessionId = UUID.randomUUID().toString()
        val eventName = "${LOG_TAG}_uncaught_exception"
        generateCloudLogProperties().apply {
            set("reason", reason)
            logEvent(eventName, this)
        }
    }

}
