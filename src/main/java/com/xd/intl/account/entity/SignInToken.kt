/*
 * What a sign-in gives the account server: the login type, the provider's token or account (a
 * guest id, a phone number), the secret that proves it (a verification code) and an area code.
 */
package com.xd.intl.account.entity

data class SignInToken(
    val loginType: Int,
    val token: String? = null,
    val secret: String? = null,
    val areaCode: String? = null
)
