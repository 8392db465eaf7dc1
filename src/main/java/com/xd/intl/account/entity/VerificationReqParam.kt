/*
 * Pairs a phone number with its area code, both non-null, as a verification request parameter.
 */
package com.xd.intl.account.entity

data class VerificationReqParam(val phoneNumber: String, val areaCode: String)
