/*
 * The login screen: one button per sign-in type of the config, in its order. A button signs in
 * through AccountSignInPresenterImpl; the user it gives closes the screen and goes to the
 * callback. A cancelled sign-in leaves the screen open for another choice, any other failure
 * closes it with the error, and closing the screen reports a cancel (4099).
 */
package com.xd.intl.account.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.Res

class LoginFragment : BaseDialogFragment() {
    private var config: LoginEntriesConfig? = null
    private var callback: CallbackStub<XDGUser>? = null

    companion object {
        fun newInstance(config: LoginEntriesConfig, callback: CallbackStub<XDGUser>) =
            LoginFragment().apply {
                this.config = config
                this.callback = callback
            }
    }

    override fun getLayoutResId() = R.layout.xd_fragment_login

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tv_title).text = Res.getStringValue(activity, "xdg_login_title")
        val entries = rootView.findViewById<LinearLayout>(R.id.ll_entries)
        config?.loginEntries?.forEach { type ->
            entries.addView(Button(activity).apply {
                text = Res.getStringValue(activity, "xdg_login_entry_format", type.getName())
                setOnClickListener { signIn(type) }
            })
        }
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogBackPressed() }
    }

    private fun signIn(type: LoginEntryType) {
        callback?.onStart()
        val presenter = AccountSignInPresenterImpl(activity)
        presenter.resetLoginStatus()
        presenter.loginCallback = Callback<XDGUser> { user, error ->
            presenter.unAttachView()
            if (user == null && error?.code == 4099) {
                return@Callback
            }
            dismissAllowingStateLoss()
            callback?.onCallback(user, error)
        }
        presenter.login(type)
    }

    override fun onDialogBackPressed() {
        super.onDialogBackPressed()
        callback?.onCallback(null, XDGError(4099, Res.getStringValue(activity, "tds_authorization_cancel")))
    }
}
