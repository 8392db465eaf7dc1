package com.xd.intl.account.v2.bean

/**
 * Scope 授权 Code
 */
data class WebSessionCode(
    val scope: String?,
    val code: String?,
)
