/*
 * Carries a sale-activity response that Gson reads from JSON and that can be passed as a
 * Parcelable: an optional ActivityData, an activity type, a result code and a message.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.beldedex.neatreader.r2.nrshared.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GetUserSaleResponse(
    @SerializedName("activityData") val activityData: ActivityData?,
    @SerializedName("activityType") val activityType: Int,
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 1 or 0 marks whether ActivityData follows, so the reader knows whether to call
        // ActivityData's creator before it reads the two ints.
        if (activityData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            activityData.writeToParcel(parcel, flags)
        }
        parcel.writeInt(activityType)
        parcel.writeInt(code)
        parcel.writeString(msg)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GetUserSaleResponse> = object : Parcelable.Creator<GetUserSaleResponse> {
            override fun createFromParcel(parcel: Parcel) = GetUserSaleResponse(
                if (parcel.readInt() == 0) null else ActivityData.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
            override fun newArray(size: Int): Array<GetUserSaleResponse?> = arrayOfNulls(size)
        }
    }
}
