/*
 * Wraps an order status code: 0 is success, 3 failure and 4 cancel; any other value matches none.
 */
package com.xd.intl.payment.entities

data class OrderStatusData(
    val orderStatus: Int,
) {
    fun isSuccess(): Boolean = orderStatus == 0
    fun isFailure(): Boolean = orderStatus == 3
    fun isCancel(): Boolean = orderStatus == 4
}
