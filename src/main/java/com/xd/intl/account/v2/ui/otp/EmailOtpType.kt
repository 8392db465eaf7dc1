package com.xd.intl.account.v2.ui.otp

/**
 * 邮箱Otp
 */
internal sealed interface EmailOtpType : OtpType {
    /**
     * 邮箱Otp登录
     */
    object Login : EmailOtpType

    /**
     * 邮箱绑定Otp
     */
    object Binding : EmailOtpType

    /**
     * 邮箱解绑Otp
     */
    data class Unbinding(val account: String) : EmailOtpType
}
