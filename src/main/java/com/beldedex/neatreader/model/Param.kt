/*
 * Records the font and web view size settings paired with a pagination result, read from JSON by
 * Gson and passed between components as a Parcelable.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Param(
    @SerializedName("fontFamily") val fontFamily: String,
    @SerializedName("fontSize") val fontSize: Int,
    @SerializedName("lineHeight") val lineHeight: Float,
    @SerializedName("webviewHeight") val webviewHeight: Int,
    @SerializedName("webviewWidth") val webviewWidth: Int
) : Parcelable {
    /**
     * Field order must match writeToParcel: string, int, float, int, int. The non-null assertion
     * throws if the parcel holds a null string where fontFamily belongs.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Height and width are both ints, so swapping their order here without changing the
     * constructor would silently exchange them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fontFamily)
        parcel.writeInt(fontSize)
        parcel.writeFloat(lineHeight)
        parcel.writeInt(webviewHeight)
        parcel.writeInt(webviewWidth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Param> {
        override fun createFromParcel(parcel: Parcel): Param {
            return Param(parcel)
        }

        override fun newArray(size: Int): Array<Param?> {
            return arrayOfNulls(size)
        }
    }
}
