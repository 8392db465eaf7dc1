/*
 * A billing call that Play answered with a code other than OK; code is the BillingResponseCode.
 */
package com.xd.intl.payment.exceptions

class PayFlowException(val code: Int, val debugMessage: String?) : Exception("code: $code, $debugMessage")
