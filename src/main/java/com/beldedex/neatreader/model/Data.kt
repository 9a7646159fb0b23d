/*
 * Holds one purchase order from the server, with the JSON key order mapped to orderId, and makes
 * it Parcelable so it can be handed between components.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("order")
    val orderId: String,
    @SerializedName("startTime")
    val startTime: Long,
    @SerializedName("expireTime")
    val expireTime: String,
    @SerializedName("price")
    val price: Float,
    @SerializedName("type")
    val type: Int,
    @SerializedName("duration")
    val duration: Int
) : Parcelable {
    /**
     * startTime is written as a Long but expireTime as a String, matching their declared types.
     * createFromParcel reads these six values back in this exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeLong(startTime)
        parcel.writeString(expireTime)
        parcel.writeFloat(price)
        parcel.writeInt(type)
        parcel.writeInt(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            return Data(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }
}
