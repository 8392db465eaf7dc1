/*
 * The user asked to pay a refunded order again from the refund list.
 */
package com.xd.intl.payment.models

import com.xd.intl.payment.entities.RefundDetails

data class RepayAction(val refundDetails: RefundDetails)
