/*
 * A question with two answers (cancel and sure), each reported to the caller.
 */
package com.xd.intl.common.widget

import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

class AlertDialog : BaseDialogFragment() {
    interface DialogActionCallback {
        fun onClickSure()

        fun onClickCancel()
    }

    companion object {
        const val TAG = "AlertDialog"

        /**
         * The values are set as plain fields on the new instance. A null callback makes both
         * buttons only dismiss the dialog.
         */
        fun newInstance(content: String, cancelText: String, sureText: String, callback: DialogActionCallback?) =
            AlertDialog().apply {
                this.content = content
                this.cancelText = cancelText
                this.sureText = sureText
                this.callback = callback
            }
    }

    private var content = ""
    private var cancelText = ""
    private var sureText = ""
    private var callback: DialogActionCallback? = null

    override fun getLayoutResId(): Int = R.layout.dialog_alert

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tv_content).text = content
        rootView.findViewById<TextView>(R.id.btn_cancel).apply {
            text = cancelText
            // The dialog is dismissed first, and only then is the callback told.
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.onClickCancel()
            }
        }
        rootView.findViewById<TextView>(R.id.btn_sure).apply {
            text = sureText
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.onClickSure()
            }
        }
    }

    /**
     * Back is reported as a cancel after the base class has handled it.
     */
    override fun onDialogBackPressed() {
        super.onDialogBackPressed()
        callback?.onClickCancel()
    }
}
