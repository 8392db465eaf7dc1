/*
 * Receives a one-key sign-in token with optional extras and scopes, or a cancel, or a switch to
 * another sign-in type.
 */
package com.xd.intl.account.callback

interface IGetOneKeySignInTokenCallback {
    fun onTokenResult(token: String?, extras: String? = null, scopes: Array<String>? = null)

    fun onLoginCancel()

    fun onLoginSwitch(type: SwitchType)
}
