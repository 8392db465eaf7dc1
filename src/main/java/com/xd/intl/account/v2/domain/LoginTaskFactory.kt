/*
 * Picks the authorization for a third-party type: TAP_TAP signs in through the TapTap SDK (with the
 * confirm-first flow when the config enables enableTapPostAuth), APPLE and STEAM through their web
 * pages. Other types have none and throw IllegalArgumentException.
 */
package com.xd.intl.account.v2.domain

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapPreApproveImpl
import com.xd.intl.account.v2.domain.auth.WebAuthImpl
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDConfigManager

object LoginTaskFactory {
    fun createAuthTask(type: LoginEntryType): AuthTask =
        when (type) {
            LoginEntryType.TAP_TAP ->
                if (XDConfigManager.getInstance().xdConfig?.enableTapPostAuth == true) TapTapPreApproveImpl() else TapTapAuthImpl()

            LoginEntryType.APPLE, LoginEntryType.STEAM -> WebAuthImpl(type)
            else -> throw IllegalArgumentException("No authorization for login type: ${type.getName()}")
        }
}
