/*
 * Receives a one-key sign-in token with optional screen details, or a cancel, or a switch to
 * another sign-in type.
 */
package com.xd.intl.account.callback

interface IGetOneKeySignInTokenCallback {
    fun onTokenResult(token: String?, screenPosition: String? = null, fullScreen: Array<String>? = null)

    fun onLoginCancel()

    fun onLoginSwitch(type: SwitchType)
}
