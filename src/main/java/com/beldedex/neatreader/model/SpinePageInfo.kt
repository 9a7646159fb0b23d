/*
 * Holds two page counts for one spine item, pageCountPassed and pageCount, mapped from JSON by
 * Gson and passed between components as a Parcelable.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SpinePageInfo(
    @SerializedName("pageCountPassed") val pageCountPassed: Int,
    @SerializedName("pageCount") val pageCount: Int
) : Parcelable {
    /**
     * Reads pageCountPassed then pageCount, the same order writeToParcel uses; both are plain ints
     * with no null flag.
     */
    constructor(parcel: Parcel): this(
            parcel.readInt(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageCountPassed)
        parcel.writeInt(pageCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpinePageInfo> {
        override fun createFromParcel(parcel: Parcel): SpinePageInfo {
            return SpinePageInfo(parcel)
        }

        override fun newArray(size: Int): Array<SpinePageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
