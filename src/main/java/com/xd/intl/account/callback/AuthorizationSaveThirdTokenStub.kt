/*
 * Hears one sign-in run by TDSXDGAuthorizationComponent: its start, cancel, failure, or the
 * SignInToken it produced (which the component keeps until clearToken). The CN phone screen signs
 * in, binds or unbinds by itself and reports through onPhoneSignInResult and
 * onPhoneBindStatusResult. isBind tells the screens whether the sign-in is for binding.
 */
package com.xd.intl.account.callback

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger

open class AuthorizationSaveThirdTokenStub(val isBind: Boolean) {

    open fun signInStart() {}

    open fun signInCancel(loginType: LoginEntryType?) {}

    open fun signInFailed(loginType: LoginEntryType?, error: String?) {}

    open fun signInSuccess(loginType: LoginEntryType?, token: SignInToken?) {}

    open fun onPhoneSignInResult(user: XDGUser?, e: XDGError?) {}

    open fun onPhoneBindStatusResult(bean: BindStatusBean?, e: XDGError?) {
        XDLogger.i("phone bind status: ${bean?.isStatus}, error: ${e?.message}")
    }
}
