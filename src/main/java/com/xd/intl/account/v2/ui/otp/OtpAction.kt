package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken

/**
 * OTP页面Model操作
 */
sealed interface OtpAction {
    /**
     * 发送OTP（登录、绑定）
     *  @param otpReqParam
     */
    data class SendCode(
        val otpReqParam: OtpReqParam,
        val sig: String? = null
    ) : OtpAction

    /**
     * 发送解绑OTP
     */
    data class SendCode4Unbind(
        val otpReqParam: OtpReqParam,
        val sig: String? = null
    ) : OtpAction

    /**
     * OTP登录请求
     * @param unionToken
     */
    data class LogIn(val unionToken: UnionToken) : OtpAction

    /**
     * OTP绑定请求
     * @param unionToken
     * */
    data class Bind(val unionToken: UnionToken) : OtpAction

    /**
     * OTP解绑请求
     * @param unbindTypeBean 解绑参数
     */
    data class Unbind(val unbindTypeBean: UnbindTypeBean) : OtpAction
}
