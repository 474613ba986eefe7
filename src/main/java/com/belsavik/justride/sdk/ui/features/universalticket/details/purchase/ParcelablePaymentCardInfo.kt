package com.belsavik.justride.sdk.ui.features.universalticket.details.purchase

import android.os.Parcel
import android.os.Parcelable

/**
 * A card a ticket was paid with, as the purchase details show it: the masked number and the card
 * type, e.g. "**** 1111" and "VISA".
 */
class ParcelablePaymentCardInfo(val maskedPan: String, val paymentCardType: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(maskedPan)
        parcel.writeString(paymentCardType)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ParcelablePaymentCardInfo> {
        override fun createFromParcel(parcel: Parcel) =
            ParcelablePaymentCardInfo(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int) = arrayOfNulls<ParcelablePaymentCardInfo>(size)
    }
}
