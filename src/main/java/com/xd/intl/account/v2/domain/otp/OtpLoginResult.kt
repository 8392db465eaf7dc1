/*
 * What a finished OTP dialog hands back: the access token of a login, or the server's answer to a
 * bind or an unbind.
 */
package com.xd.intl.account.v2.domain.otp

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.common.bean.XDAccessToken

sealed class OtpLoginResult {
    data class LogIn(val accessToken: XDAccessToken) : OtpLoginResult()

    data class Bind(val bindStatus: BindStatusBean) : OtpLoginResult()

    data class Unbind(val bindStatus: BindStatusBean) : OtpLoginResult()
}
