/*
 * Debug switches of the SDK. configUploadEnable sends the loaded config to the server after init
 * (POST /api/v1/config/upload) so it can be checked there; it is off unless a debug tool sets it.
 */
package com.xd.intl.common.utils

object D4MUtils {
    @JvmStatic
    var configUploadEnable: Boolean = false
}
