/*
 * A two-button alert built from lambdas: close and the negative button run their action and
 * dismiss; the positive action returns true to keep the dialog open (for example while a request
 * it started runs) and false to dismiss it.
 */
package com.xd.intl.common.widget

class XDCommonDialog : AbstractAlertDialog() {
    private var onPositive: () -> Boolean = { false }

    override fun onRightClicked(): Boolean = !onPositive()

    companion object {
        fun newInstance(
            title: String,
            content: String,
            showClose: Boolean,
            negativeText: String,
            positiveText: String,
            onClose: () -> Unit,
            onNegative: () -> Unit,
            onPositive: () -> Boolean
        ): XDCommonDialog = XDCommonDialog().apply {
            this.title = title
            this.content = content
            this.showClose = showClose
            this.leftText = negativeText
            this.rightText = positiveText
            this.onPositive = onPositive
            this.alertClickCallback = object : AlertClickCallback {
                override fun onLeftClick() = onNegative()

                override fun onRightClick() {}

                override fun onCloseClick() = onClose()
            }
        }
    }
}
