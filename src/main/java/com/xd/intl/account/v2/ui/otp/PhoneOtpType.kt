package com.xd.intl.account.v2.ui.otp

/**
 * 手机Otp
 */
internal sealed interface PhoneOtpType : OtpType {
    /**
     * 手机Otp登录
     */
    object Login : PhoneOtpType

    /**
     * 手机绑定Otp
     */
    object Binding : PhoneOtpType

    /**
     * 手机解绑Otp
     */
    data class Unbinding(val account: String) : PhoneOtpType
}
