/*
 * A dialog with a title, a text, up to two buttons and an optional close button. Each click goes
 * to the AlertClickCallback and then dismisses the dialog; a subclass may keep it open after the
 * right button. A null left text hides the left button.
 */
package com.xd.intl.common.widget

import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

abstract class AbstractAlertDialog : BaseDialogFragment() {

    interface AlertClickCallback {
        fun onLeftClick()

        fun onRightClick()

        fun onCloseClick()
    }

    protected var title: CharSequence = ""
    protected var content: CharSequence = ""
    protected var leftText: String? = null
    protected var rightText: String = ""
    protected var showClose: Boolean = true
    protected var alertClickCallback: AlertClickCallback? = null

    override fun getLayoutResId(): Int = R.layout.xd_dialog_alert

    /** Whether a right-button click closes the dialog; the default is true. */
    protected open fun onRightClicked(): Boolean {
        alertClickCallback?.onRightClick()
        return true
    }

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tv_title).text = title
        rootView.findViewById<TextView>(R.id.tv_content).text = content
        rootView.findViewById<TextView>(R.id.tv_left).apply {
            visibility = if (leftText == null) View.GONE else View.VISIBLE
            text = leftText
            setOnClickListener {
                alertClickCallback?.onLeftClick()
                dismissAllowingStateLoss()
            }
        }
        rootView.findViewById<TextView>(R.id.tv_right).apply {
            text = rightText
            setOnClickListener {
                if (onRightClicked()) {
                    dismissAllowingStateLoss()
                }
            }
        }
        rootView.findViewById<View>(R.id.iv_close).apply {
            visibility = if (showClose) View.VISIBLE else View.GONE
            setOnClickListener {
                alertClickCallback?.onCloseClick()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        alertClickCallback?.onCloseClick()
        super.onDialogBackPressed()
    }
}
