/*
 * A credential for the account server's union login and union bind. type is the LoginEntryType
 * code; each subclass adds what its provider returns. The JSON body holds the subclass's fields.
 */
package com.xd.intl.account.v2.domain.model

sealed class UnionToken {
    abstract val type: Int
}

/** A TapTap authorization: the MAC key pair and the granted scopes, comma-joined. */
data class TapUnionToken(
    override val type: Int,
    val kid: String?,
    val macKey: String?,
    val scope: String
) : UnionToken()

/** An email or phone account with the code the server sent to it. */
data class OtpUnionToken(
    override val type: Int,
    val account: String,
    val code: String,
    val areaCode: String? = null
) : UnionToken()

/** The authorization code a web sign-in page (Apple, Steam) hands back. */
data class WebUnionToken(override val type: Int, val code: String) : UnionToken()
