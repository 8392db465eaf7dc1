/*
 * The fields of one cloud log line.
 */
package com.xd.intl.common.tracker.aliyun

class CloudLogProperties {
    private val properties = LinkedHashMap<String, String>()

    fun set(key: String, value: String?) {
        properties[key] = value ?: ""
    }

    fun toMap(): Map<String, String> = properties
}
