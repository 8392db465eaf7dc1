/*
 * Runs the sign-ins that need no v2 flow: GUEST signs in with this device's guest id, kept in the
 * app's preferences so the same device comes back to the same guest account, and PHONE (CN) opens
 * the phone screen, which reports by itself. The last SignInToken is kept until clearToken.
 */
package com.xd.intl.account.impl

import android.app.Activity
import android.content.Context
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.ui.PhoneSignInWrapperFragment
import com.xd.intl.account.ui.SignInFragment
import com.xd.intl.common.entities.LoginEntryType
import java.util.UUID

object TDSXDGAuthorizationComponent {
    private const val PREFS = "xd_account"
    private const val KEY_GUEST_ID = "guest_id"

    var signInToken: SignInToken? = null
        private set

    fun clearToken() {
        signInToken = null
    }

    fun with(activity: Activity?) = Authorization(activity)

    private fun guestId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY_GUEST_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_GUEST_ID, it).apply() }
    }

    class Authorization internal constructor(private val activity: Activity?) {

        fun signIn(type: LoginEntryType?, stub: AuthorizationSaveThirdTokenStub) {
            stub.signInStart()
            val act = activity
            if (act == null) {
                stub.signInFailed(type, "no activity to sign in on")
                return
            }
            when (type) {
                LoginEntryType.GUEST -> {
                    val token = SignInToken(LoginEntryType.GUEST.type, guestId(act))
                    signInToken = token
                    stub.signInSuccess(type, token)
                }

                LoginEntryType.PHONE -> {
                    val mode = if (stub.isBind) PhoneSignInWrapperFragment.MODE_BIND else PhoneSignInWrapperFragment.MODE_LOGIN
                    act.fragmentManager.beginTransaction()
                        .add(android.R.id.content, PhoneSignInWrapperFragment.newInstance(mode, stub), SignInFragment.TAG)
                        .commitAllowingStateLoss()
                }

                else -> stub.signInFailed(type, "unsupported sign-in type: ${type?.getName()}")
            }
        }
    }
}
