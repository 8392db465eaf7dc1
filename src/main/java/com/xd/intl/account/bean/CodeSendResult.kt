/*
 * Holds the outcome of a code send: a nullable status and a resend time.
 */
package com.xd.intl.account.bean

data class CodeSendResult(val sendStatus: String?, val resendTime: Int)
