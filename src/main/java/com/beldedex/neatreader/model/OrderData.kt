/*
 * Carries an integer code plus a nested Data payload, mapped from JSON through Gson's
 * SerializedName keys and passed between Android components as a Parcelable.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderData(
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: Data
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: the code int first, then Data's fields inline with
     * no null marker, through Data.CREATOR.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            Data.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        data.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderData> {
        override fun createFromParcel(parcel: Parcel): OrderData {
            return OrderData(parcel)
        }

        override fun newArray(size: Int): Array<OrderData?> {
            return arrayOfNulls(size)
        }
    }
}
