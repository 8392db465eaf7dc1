/*
 * The body of POST /api/config/v1/device/set: the agreement version this device accepted and its
 * device settings (brand, model, OS, push provider and token).
 */
package com.xd.intl.common.data.model

import com.google.gson.annotations.SerializedName

data class DevicePreferencesConfig(
    @SerializedName("agreement_version")
    val agreementVersion: String? = null,
    @SerializedName("device_config")
    val deviceConfig: DeviceConfig? = null
)

data class DeviceConfig(
    @SerializedName("brand")
    val brand: String? = null,
    @SerializedName("model")
    val model: String? = null,
    @SerializedName("os_version")
    val osVersion: String? = null,
    @SerializedName("push_platform_type")
    val pushPlatformType: String? = null,
    @SerializedName("device_token")
    val deviceToken: String? = null
)
