/*
 * The order a payment event is tracked for: game order, product, amount, role and server.
 * writeToParcel and the parcel constructor keep the same field order.
 */
package com.xd.intl.payment.entities

import android.os.Parcel
import android.os.Parcelable

open class XDGPurchaseEventParametersBean : Parcelable {
    var gameOrderId: String? = null
    var productId: String? = null
    var payAmount: Double = 0.0
    var roleId: String? = null
    var serverId: String? = null

    constructor(gameOrderId: String?, productId: String?, payAmount: Double, roleId: String?, serverId: String?) {
        this.gameOrderId = gameOrderId
        this.productId = productId
        this.payAmount = payAmount
        this.roleId = roleId
        this.serverId = serverId
    }

    constructor(parcel: Parcel) {
        gameOrderId = parcel.readString()
        productId = parcel.readString()
        payAmount = parcel.readDouble()
        roleId = parcel.readString()
        serverId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gameOrderId)
        parcel.writeString(productId)
        parcel.writeDouble(payAmount)
        parcel.writeString(roleId)
        parcel.writeString(serverId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
