/*
 * The token-refresh answer: whether the server issued a new token, and that token.
 */
package com.xd.intl.account.entity

import com.xd.intl.common.bean.XDAccessToken

data class RefreshToken(val isUpdated: Boolean, val token: XDAccessToken?)
