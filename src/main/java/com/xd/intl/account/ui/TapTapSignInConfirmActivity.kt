/*
 * The confirm page a TapTap phone sign-in opens when the one-key sign-in gave no token: it shows the
 * confirm dialog and hands the answer to the listener registered with TapSignInConfirmManager,
 * which it then removes, and closes.
 */
package com.xd.intl.account.ui

import android.app.Activity
import android.os.Bundle
import com.xd.intl.account.utils.TapSignInConfirmManager

internal class TapTapSignInConfirmActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        TapTapSignInConfirmDialogFragment.newInstance(object : TapSignInConfirmManager.SignInConfirmListener {
            override fun onConfirm() = answer { it.onConfirm() }

            override fun onCancel() = answer { it.onCancel() }
        }).show(fragmentManager, "TapTapSignInConfirmDialogFragment")
    }

    private fun answer(action: (TapSignInConfirmManager.SignInConfirmListener) -> Unit) {
        val manager = TapSignInConfirmManager.instance
        manager.tapSignInConfirmListener?.let(action)
        manager.removeSignInConfirmListener()
        finish()
    }
}
