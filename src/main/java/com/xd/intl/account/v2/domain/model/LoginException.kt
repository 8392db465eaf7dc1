/*
 * Why a v2 sign-in, bind or OTP step failed: cancelled by the user, refused by the third-party
 * provider, or anything else. toLoginException keeps a LoginException as it is and wraps any
 * other throwable as UnknownException.
 */
package com.xd.intl.account.v2.domain.model

sealed class LoginException(message: String?) : Exception(message) {
    class CancelException : LoginException("cancelled by user")

    class ThirdPartyAuthException(message: String) : LoginException(message)

    class UnknownException(message: String) : LoginException(message)
}

fun Throwable.toLoginException(): LoginException =
    this as? LoginException ?: LoginException.UnknownException(message ?: toString())
