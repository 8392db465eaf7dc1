/*
 * Extends XDGPurchaseEventParametersBean with a product name and a payment channel, and makes the
 * result Parcelable. writeToParcel writes the superclass fields first and then the two strings.
 * The parcel constructor reads them back in that same order, so the two must stay in step.
 */
package com.xd.intl.payment.entities

import android.os.Parcel
import android.os.Parcelable

class ADPurchaseEventParamsBean: XDGPurchaseEventParametersBean {

    lateinit var productName: String
    lateinit var paymentChannel: String
    
    constructor(
        gameOrderId: String?,
        productId: String?,
        payAmount: Double,
        roleId: String?,
        serverId: String?,
        productName: String,
        paymentChannel: String
    ) : super(gameOrderId, productId, payAmount, roleId, serverId) {
        this.productName = productName
        this.paymentChannel = paymentChannel
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null read from the parcel becomes an empty string, so both lateinit properties are
        // always set.
        productName = parcel.readString()?:""
        paymentChannel = parcel.readString()?:""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(productName)
        parcel.writeString(paymentChannel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable mechanism looks up this CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<ADPurchaseEventParamsBean> {
        override fun createFromParcel(parcel: Parcel): ADPurchaseEventParamsBean {
            return ADPurchaseEventParamsBean(parcel)
        }

        override fun newArray(size: Int): Array<ADPurchaseEventParamsBean?> {
            return arrayOfNulls(size)
        }
    }
}
