/*
 * Hands a bind's third-party authorization result to its BindModel: a union token goes on to the
 * server's union bind, an error ends the bind as failed.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.common.entities.LoginEntryType

internal class AuthFragmentListener(
    private val type: LoginEntryType,
    private val model: BindModel,
    private val activity: Activity
) : AuthFragment.AuthCallback {

    override fun onAuthSuccess(token: UnionToken) = model.unionBind(activity, token, type)

    override fun onAuthError(error: LoginException) = model.handleBindResultFailed(error)
}
