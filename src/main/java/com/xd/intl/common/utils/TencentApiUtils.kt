/*
 * Tells the QQ SDK, when the app has it, that the user accepted the privacy agreement.
 */
package com.xd.intl.common.utils

object TencentApiUtils {
    fun setIsPermissionGranted(granted: Boolean) {
        try {
            Class.forName("com.tencent.tauth.Tencent")
                .getMethod("setIsPermissionGranted", Boolean::class.javaPrimitiveType)
                .invoke(null, granted)
        } catch (e: ClassNotFoundException) {
            XDLogger.i("QQ SDK not found, skip setIsPermissionGranted")
        } catch (e: Exception) {
            XDLogger.w("setIsPermissionGranted error: ${e.message}")
        }
    }
}
