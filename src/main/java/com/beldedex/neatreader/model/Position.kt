/*
 * Holds a rectangle as eight doubles, x, y, width and height plus top, right, bottom and left
 * edges, mapped from JSON by Gson and carried as a Parcelable.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Position(
    @SerializedName("x") val x: Double,
    @SerializedName("y") val y: Double,
    @SerializedName("width") val width: Double,
    @SerializedName("height") val height: Double,
    @SerializedName("top") val top: Double,
    @SerializedName("right") val right: Double,
    @SerializedName("bottom") val bottom: Double,
    @SerializedName("left") val left: Double
) : Parcelable {
    /**
     * The eight doubles are read by position, so this order must stay identical to writeToParcel;
     * reordering one side would put the width value into height without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    /**
     * Nothing is derived between fields; each value is stored as given, so width is not checked
     * against right minus left.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(x)
        parcel.writeDouble(y)
        parcel.writeDouble(width)
        parcel.writeDouble(height)
        parcel.writeDouble(top)
        parcel.writeDouble(right)
        parcel.writeDouble(bottom)
        parcel.writeDouble(left)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position {
            return Position(parcel)
        }

        override fun newArray(size: Int): Array<Position?> {
            return arrayOfNulls(size)
        }
    }
}
