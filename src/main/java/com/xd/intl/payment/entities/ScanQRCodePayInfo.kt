/*
 * Serializable holder for scan-to-pay order data, with all times in seconds.
 */
package com.xd.intl.payment.entities

import java.io.Serializable

/**
 * Holds no logic, and every field is an immutable val.
 */
data class ScanQRCodePayInfo(
    val payType: String, //支付类型
    val payUrl: String, //支付链接
    val tradeNo: String, //交易号
    val pollingTime: Int, //轮询时间(单位s)
    val nowTime: Long, //当前时间(单位s)
    val timeExpire: Long, //支付链接过期时间(单位s)
    val amount: Double, //订单金额
) : Serializable
