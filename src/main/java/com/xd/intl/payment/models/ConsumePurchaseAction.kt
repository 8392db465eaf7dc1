/*
 * One queued acknowledge/consume request; delay is in seconds.
 */
package com.xd.intl.payment.models

data class ConsumePurchaseAction(val params: ConsumePurchaseParams?, val delay: Int)
