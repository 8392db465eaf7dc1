/*
 * A request for a one-time code: the login type (email or phone), the account the code goes to,
 * and the phone's area code.
 */
package com.xd.intl.account.v2.domain.model

data class OtpReqParam(
    val loginType: Int,
    val account: String,
    val areaCode: String? = null
)
