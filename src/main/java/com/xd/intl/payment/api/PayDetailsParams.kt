/*
 * Holds the details of one purchase as a serializable, immutable object built through a mutable
 * Builder. Callers get a Builder from newBuilder(), chain setters that each return that same
 * Builder, then call build(), which copies the builder's current values into a new instance.
 * Fields never set stay null, and payAmount stays 0.0. Since values are copied at build time,
 * later setter calls never change instances already built.
 */
package com.xd.intl.payment.api

import java.io.Serializable

class PayDetailsParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val productName: String?,
    val payAmount: Double,
    val roleId: String?,
    val serverId: String?,
    val ext: String?,
) : Serializable {
    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null
        internal var payAmount: Double = 0.0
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

        fun setProductName(productName: String?): Builder {
            this.productName = productName
            return this
        }

        fun setPayAmount(payAmount: Double): Builder {
            this.payAmount = payAmount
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

        fun build(): PayDetailsParams {
            return PayDetailsParams(this)
        }
    }

    /**
     * Reads builder fields in the primary constructor's parameter order, so adding a field means
     * updating the Builder, this list and the primary constructor together.
     */
    private constructor(builder: Builder) : this(
        builder.gameOrderId,
        builder.productId,
        builder.productName,
        builder.payAmount,
        builder.roleId,
        builder.serverId,
        builder.ext,
    )

    companion object {
        // Lets Java callers write PayDetailsParams.newBuilder() instead of going through
        // Companion.
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
