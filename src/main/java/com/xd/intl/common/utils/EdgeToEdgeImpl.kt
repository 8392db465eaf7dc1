/*
 * Lays a window out behind its system bars, per API level: bar colours from the styles, light or
 * dark bar icons, and (API 28+) content into the display cutout.
 */
package com.xd.intl.common.utils

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Each subclass runs its parent's setUp first and then adds settings. EdgeToEdgeApi29 therefore
 * applies all three levels.
 */
interface EdgeToEdgeImpl {
    fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean
    )

    fun adjustLayoutInDisplayCutoutMode(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are assigned back to the window, because changing the returned
            // LayoutParams alone does not apply them. SHORT_EDGES lets content extend into a
            // cutout on the short edges.
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}

open class EdgeToEdgeApi23 : EdgeToEdgeImpl {
    override fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean
    ) {
        // With decor fitting turned off, content draws behind both bars, and views must handle the
        // insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.getScrim(navigationBarIsDark)
        // A light appearance means dark icons. For example, statusBarIsDark=false sets
        // isAppearanceLightStatusBars=true, which gives dark icons on a light bar.
        WindowInsetsControllerCompat(window, view).isAppearanceLightStatusBars = !statusBarIsDark
    }
}

open class EdgeToEdgeApi26 : EdgeToEdgeApi23() {
    override fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean
    ) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        // The navigation bar icon appearance is only set from this level up. The platform's light
        // navigation bar flag exists from API 26.
        WindowInsetsControllerCompat(window, view).isAppearanceLightNavigationBars = !navigationBarIsDark
    }
}

class EdgeToEdgeApi29 : EdgeToEdgeApi26() {
    override fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean
    ) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        // The contrast-enforced flags exist from API 29. Clearing them stops the system from
        // drawing its own scrim over the chosen bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
    }
}
