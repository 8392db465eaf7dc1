/*
 * Describes a payment channel: type, name, optional sub-channel code and payment type.
 */
package com.xd.intl.payment.entities

data class PayChannelTypeBean(
    val channelType: Int,
    val channelName: String,
    val subChannelCode: String?,
    val paymentType: Int,
) {
    companion object {
        @JvmStatic
        fun generateByPayType(payType: String): PayChannelTypeBean {
            // Matching is exact and case-sensitive: "Alipay" gives channel 13 with "alipay_qr",
            // while "alipay" throws IllegalArgumentException.
            return when (payType) {
                "WeChatPay" -> {
                    PayChannelTypeBean(13, "WeChatPay", "wx_pub_qr", 1)
                }
                "Alipay" -> {
                    PayChannelTypeBean(13, "Alipay", "alipay_qr", 1)
                }
                "CloudQuickPay" -> {
                    // This channel carries no sub-channel code, so subChannelCode is null.
                    PayChannelTypeBean(21, "CloudQuickPay", null, 3)
                }
                else -> {
                    throw IllegalArgumentException("Unknown pay type: $payType")
                }
            }
        }

    }
}
