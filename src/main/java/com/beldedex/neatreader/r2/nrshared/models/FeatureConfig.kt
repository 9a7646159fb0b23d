/*
 * Holds three feature switches that Gson fills from JSON by their serialized names and that move
 * between Android components as a Parcelable. Each boolean is written as an int, 1 for true and 0
 * for false, and read back in the same order, with any nonzero int read as true. Changing the
 * field order in one method needs the same change in the other.
 */
package com.beldedex.neatreader.r2.nrshared.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeatureConfig(
    @SerializedName("onlineMode") var onlineMode: Boolean,
    @SerializedName("disablePageComputation") var disablePageComputation: Boolean,
    @SerializedName("disableImgDownload") var disableImgDownload: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (onlineMode) 1 else 0)
        parcel.writeInt(if (disablePageComputation) 1 else 0)
        parcel.writeInt(if (disableImgDownload) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureConfig> = object : Parcelable.Creator<FeatureConfig> {
            override fun createFromParcel(parcel: Parcel): FeatureConfig {
                return FeatureConfig(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<FeatureConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
