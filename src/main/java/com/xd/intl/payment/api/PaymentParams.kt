/*
 * Holds the identifiers for starting a payment, using the same chained-builder pattern with no
 * product name or amount and without Serializable. build() passes the builder's fields straight to
 * the private primary constructor, and any field left unset is null.
 */
package com.xd.intl.payment.api

class PaymentParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val roleId: String?,
    val serverId: String?,
    val ext: String?,
) {
    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        fun setGameOrderId(gameOrderId: String?): Builder {
            this.gameOrderId = gameOrderId
            return this
        }

        fun setProductId(productId: String?): Builder {
            this.productId = productId
            return this
        }

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        /**
         * Each call makes a new instance from the current values, so one builder can produce
         * several instances that differ by the setters called in between.
         */
        fun build(): PaymentParams {
            return PaymentParams(
                gameOrderId,
                productId,
                roleId,
                serverId,
                ext,
            )
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
