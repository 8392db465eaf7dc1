/*
 * Turns on edge-to-edge drawing for a window. Each bar style is checked for dark mode against the
 * window's resources, then an API-level specific EdgeToEdgeImpl applies both styles and sets the
 * display cutout mode.
 */
package com.xd.intl.common.utils

import android.graphics.Color
import android.os.Build
import android.view.Window

object XDEdgeToEdgeUtil {
    /**
     * These are the default navigation-bar scrims for SystemBarStyle.auto: a mostly opaque white
     * for light mode and a half-transparent dark grey for dark mode.
     */
    private val DefaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)

    private val DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    /**
     * 启用Edge To Edge
     */
    @JvmOverloads
    fun enableEdgeToEdge(
        window: Window,
        statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim)
    ) {
        val view = window.decorView
        val isDark: Boolean = statusBarStyle.detectDarkMode(view.resources)
        val isNavigationDark: Boolean = navigationBarStyle.detectDarkMode(view.resources)

        // 只有低于API 26的实现会被缓存
        val impl = _impl ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Example: on API 25 the first call stores an EdgeToEdgeApi23 in _impl, and later
            // calls reuse it. On API 30 _impl stays null, so each call builds a new
            // EdgeToEdgeApi29.
            EdgeToEdgeApi29()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                EdgeToEdgeApi26()
            } else {
                EdgeToEdgeApi23().also { _impl = it }
            }
        }
        impl.setUp(
            statusBarStyle, navigationBarStyle, window, view, isDark, isNavigationDark
        )
        impl.adjustLayoutInDisplayCutoutMode(window)
    }

    private var _impl: EdgeToEdgeImpl? = null
}
