/*
 * Tells whether the third-party sign-in behind a login type is still active on this device. Only
 * TAP_TAP keeps a third-party token here (in the TapTap login SDK); the other types sign in with
 * the account server alone and have nothing to expire. updateThirdPlatformToken records the
 * TapTap token's key id, so a later sign-in under another TapTap account is seen as a change.
 */
package com.xd.intl.account.utils

import com.taptap.sdk.TapLoginHelper
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger

object XDLoginTokenManager {
    private var tapTapKid: String? = null

    fun updateThirdPlatformToken() {
        val kid = TapLoginHelper.getCurrentAccessToken()?.kid
        if (kid != tapTapKid) {
            XDLogger.i("third platform token updated: TapTap kid $tapTapKid -> $kid")
            tapTapKid = kid
        }
    }

    fun isTokenActiveWithType(type: LoginEntryType?): Boolean =
        when (type) {
            LoginEntryType.TAP_TAP -> TapLoginHelper.getCurrentAccessToken() != null
            else -> true
        }
}
