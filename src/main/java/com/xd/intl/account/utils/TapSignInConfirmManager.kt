/*
 * Process-wide holder for one sign-in confirm listener. The lazily created singleton keeps at most
 * one listener: registering replaces it and removing sets it to null, so readers must handle null.
 */
package com.xd.intl.account.utils

internal class TapSignInConfirmManager private constructor() {
    var tapSignInConfirmListener: SignInConfirmListener? = null
        private set

    interface SignInConfirmListener {
        fun onConfirm()

        fun onCancel()
    }

    companion object {
        val instance: TapSignInConfirmManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TapSignInConfirmManager()
        }
    }

    fun registerSignInConfirmListener(listener: SignInConfirmListener) {
        this.tapSignInConfirmListener = listener
    }

    fun removeSignInConfirmListener() {
        this.tapSignInConfirmListener = null
    }
}
