/*
 * Hosts subclass content inside a fixed frame layout and pads that frame by the system-bar and
 * cutout insets. This keeps content clear of bars and notches while the window stays edge-to-edge.
 */
package com.xd.intl.common.base

import android.view.View
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.xd.intl.common.R

/**
 * 此Activity继承至[BaseActivity]并额外对刘海屏和水滴屏进行安全适配。
 */
abstract class SafeNotchScreenBaseActivity : BaseActivity() {
    protected var flRootContainer: FrameLayout? = null

    override fun getLayoutResId(): Int = R.layout.activity_safe_notch_screen_base

    @LayoutRes
    abstract fun getContentLayoutResId(): Int

    abstract fun initView(rootView: View)

    override fun initView() {
        flRootContainer = findViewById(R.id.fl_root_container)
        // The content is inflated against the container but not attached, so initView(rootView)
        // runs before it is added.
        val flContentView = layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false)
        initView(flContentView)
        flRootContainer?.addView(flContentView)

        flRootContainer?.let { ViewCompat.setOnApplyWindowInsetsListener(it) { view, windowInset ->
            val safeRegion = windowInset.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            // Padding is recomputed on every insets dispatch, and the insets are returned
            // unchanged.
            view.setPadding(safeRegion.left, safeRegion.top, safeRegion.right, safeRegion.bottom)
            windowInset
        }}
    }
}
