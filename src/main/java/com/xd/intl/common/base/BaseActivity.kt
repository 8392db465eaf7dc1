/*
 * Base activity that prepares a full-screen window and localized resources before subclasses build
 * their UI. attachBaseContext wraps the context through Res.wrapInLocalizedContext. onCreate
 * styles the window, then inflates getLayoutResId() and calls initView(), so subclasses only bind
 * views in initView. Window styling is applied again on every configuration change.
 */
package com.xd.intl.common.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDEdgeToEdgeUtil

abstract class BaseActivity : Activity() {
    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    private fun setupWindowStyle() {
        // Returns without styling if the activity has no window yet.
        val window: Window = this.window ?: return
        XDEdgeToEdgeUtil.enableEdgeToEdge(window)
        val windowInsetsController: WindowInsetsControllerCompat? = WindowCompat.getInsetsController(window, window.decorView)
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        }
        // The cutout mode depends on the API level: 35 and above get the always value, 28 to 34
        // get the short-edges value, and below 28 nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setAttributes(window.getAttributes()?.apply {
                this.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            })
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setAttributes(window.getAttributes()?.apply {
                this.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            })
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Res.wrapInLocalizedContext(newBase))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupWindowStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Styling runs before super.onCreate and setContentView, so the window is already
        // configured when the layout is attached.
        setupWindowStyle()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initView()
    }
}
