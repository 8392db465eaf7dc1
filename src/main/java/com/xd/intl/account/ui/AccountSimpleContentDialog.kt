/*
 * Shows an account notice (a login conflict, an unverified email) with its highlighted text.
 */
package com.xd.intl.account.ui

import com.xd.intl.common.widget.AbstractAlertDialog

class AccountSimpleContentDialog : AbstractAlertDialog() {

    companion object {
        fun newInstance(
            title: String,
            content: CharSequence,
            leftText: String?,
            rightText: String,
            callback: AlertClickCallback
        ): AccountSimpleContentDialog = AccountSimpleContentDialog().apply {
            this.title = title
            this.content = content
            this.leftText = leftText
            this.rightText = rightText
            this.alertClickCallback = callback
        }
    }
}
