/*
 * The colours of a system bar: the scrim drawn behind it in light and in dark mode. An "auto" style
 * follows the system's night mode.
 */
package com.xd.intl.common.utils

import android.content.res.Configuration
import android.content.res.Resources

class SystemBarStyle private constructor(val lightScrim: Int, val darkScrim: Int) {
    fun detectDarkMode(resources: Resources): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun getScrim(isDark: Boolean): Int = if (isDark) darkScrim else lightScrim

    companion object {
        fun auto(lightScrim: Int, darkScrim: Int): SystemBarStyle = SystemBarStyle(lightScrim, darkScrim)
    }
}
