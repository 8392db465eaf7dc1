/*
 * Base dialog fragment that shows a frameless, full-size, localized dialog whose bar and cutout
 * state follows the host activity. onCreate records which of the activity's system bars are
 * hidden. onStart calls setupDialogSize, which applies that state once through setupWindowStyle,
 * sizes the window and clears its background. Views are inflated in a localized context and passed
 * to initView. show and the back-press hook both work with state loss allowed.
 */
package com.xd.intl.common.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDEdgeToEdgeUtil
import com.xd.intl.common.utils.XDLogger

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Ensures setupWindowStyle applies at most once per instance, even though onStart can run many
     * times.
     */
    private var isSetupWindowStyle = false
    /**
     * Read in onCreate from the activity's root insets. The value is false when the activity has
     * no window or no insets yet, and in that case the dialog leaves that bar shown.
     */
    private var isStatusBarsHide: Boolean = false
    private var isNavigationBarsHide: Boolean = false
    /**
     * Built from the activity on first use and reused afterwards, so it keeps the locale from that
     * first call.
     */
    private var mLocalizedResources: Resources? = null
    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView(rootView: View)

    /**
     * 适配 Unity 上的黑屏问题
     */
    private fun adapterBlackScreenOnUnity() {
        val activity = activity
        if (activity != null && ActivityUtils.isActivityAlive(activity)) {
            activity.onWindowFocusChanged(true)
        }
    }

    /**
     * 用于提升机型兼容性
     */
    private fun adapterPhoneCompatibility() {
        val window = dialog?.window
        val decorView = window?.decorView
        // Clears decor padding so the content can fill the full-size window set in
        // setupDialogSize.
        decorView?.setPadding(0, 0, 0, 0)
    }

    fun getLocalizedString(@StringRes resId: Int): String {
        return getLocalizedResources().getString(resId)
    }

    private fun getLocalizedResources(): Resources {
        return getResourcesInternal()
    }

    private fun getResourcesInternal(): Resources {
        var resources = mLocalizedResources
        if (resources == null) {
            resources = Res.wrapInLocalizedContext(getActivity()).resources
            mLocalizedResources = resources
        }
        return resources
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            // Exceptions from the framework here are logged as warnings and swallowed rather than
            // rethrown.
            super.onActivityCreated(savedInstanceState)
        } catch (ex: Exception) {
            XDLogger.w("onActivityCreated error: " + ex.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert)
        val decorView = activity?.window?.decorView
        val decorViewInsetsCompact = if (decorView != null) ViewCompat.getRootWindowInsets(decorView) else null
        // For example, an activity in immersive mode with both bars hidden sets both flags to
        // true, and the dialog then hides both bars as well.
        isStatusBarsHide = decorViewInsetsCompact != null && !decorViewInsetsCompact.isVisible(WindowInsetsCompat.Type.statusBars())
        isNavigationBarsHide = decorViewInsetsCompact != null && !decorViewInsetsCompact.isVisible(WindowInsetsCompat.Type.navigationBars())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go to onDialogBackPressed instead of the default cancel, so subclasses can
        // intercept them.
        val dialog = object: Dialog(this.activity, theme) {
            override fun onBackPressed() {
                onDialogBackPressed()
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflater is cloned into a localized context so layout strings resolve in the same
        // locale as getLocalizedString.
        val view = inflater.cloneInContext(Res.wrapInLocalizedContext(inflater.context)).inflate(getLayoutResId(), container, false)
        return view
    }

    /**
     * Called when the dialog receives a back button press. The default implementation manually
     * dismisses the dialog via {@link #dismissAllowingStateLoss()}.
     */
    protected open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        adapterBlackScreenOnUnity()
    }

    override fun onStart() {
        // Sizing and styling happen before super.onStart shows the dialog. Decor padding is
        // cleared afterwards.
        setupDialogSize()
        super.onStart()
        adapterPhoneCompatibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    protected open fun setupDialogSize(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return
        }
        val window = dialog?.window
        if (window != null) {
            setupWindowStyle()
            window.setAttributes(window.getAttributes()?.apply {
                this.width = width
                this.height = height
            })
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(ColorDrawable(0))
        }
        this.dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Shows the dialog allowing state loss.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        internalShowAllowingStateLoss(manager, tag)
    }

    /**
     * Marks the dialog as shown via reflection, then adds it and commits allowing state loss.
     */
    @SuppressLint("PrivateApi")
    private fun internalShowAllowingStateLoss(manager: FragmentManager, tag: String?) {
        try {
            // Reflection sets mDismissed to false and mShownByMe to true on DialogFragment. If
            // either field is missing or inaccessible, the stack trace is printed and the fragment
            // is still added.
            val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissedField.isAccessible = true
            dismissedField.set(this, false)
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }

        try {
            val shownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMeField.isAccessible = true
            shownByMeField.set(this, true)
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }

        val fragmentTransaction = manager.beginTransaction()
        // Allowing state loss means showing after onSaveInstanceState does not throw, but the add
        // may not survive activity recreation.
        fragmentTransaction?.add(this, tag)
        fragmentTransaction?.commitAllowingStateLoss()
    }

    private fun setupWindowStyle() {
        if (isSetupWindowStyle) {
            return
        }
        val window = dialog?.window
        if (window != null) {
            // only work for SDK >= 28
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                window.setAttributes(
                    window.getAttributes()?.apply {
                        val mode = getActivity()?.window?.attributes?.layoutInDisplayCutoutMode
                            ?: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                        this.layoutInDisplayCutoutMode = mode
                    },
                )
            }
            val windowInsetsController: WindowInsetsControllerCompat? = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController?.let {
                if (isStatusBarsHide) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
                }
                if (isNavigationBarsHide) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
                }
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
            }
            XDEdgeToEdgeUtil.enableEdgeToEdge(window)
        }
        isSetupWindowStyle = true
    }
}
