/*
 * Base of the full-screen sign-in screens the authorization component adds to the activity; they
 * are added under TAG so the account core can find and remove them.
 */
package com.xd.intl.account.ui

import android.app.Fragment

abstract class SignInFragment : Fragment() {

    /** Takes this screen off the activity. */
    protected fun remove() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "SignInFragment"
    }
}
