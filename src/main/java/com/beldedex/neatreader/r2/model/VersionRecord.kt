package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VersionRecord(
    @SerializedName("description") val description: String,
    @SerializedName("downloadUrl") private val downloadUrl: String,
    @SerializedName("newVersionNumber") val newVersionNumber: String,
    @SerializedName("targetMinVersion") private val targetMinVersion: String,
    @SerializedName("targetPlatform") private val targetPlatform: String
) : Parcelable {
    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Five strings are written in a fixed order, and VersionRecordCreator reads them back by
        // position.
        out.writeString(description)
        out.writeString(downloadUrl)
        out.writeString(newVersionNumber)
        out.writeString(targetMinVersion)
        out.writeString(targetPlatform)
    }

    object VersionRecordCreator : Parcelable.Creator<VersionRecord> {
        /**
         * Create a new instance of the VersionRecord class, instantiating it from the given Parcel whose data had previously been written by [VersionRecord.writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the VersionRecord class.
         */
        override fun createFromParcel(parcel: Parcel): VersionRecord {
            // All five parameters are String, so a reordered read would compile and silently swap
            // values. Each !! throws NullPointerException if that slot holds a null string.
            return VersionRecord(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Create a new array of the VersionRecord class, with every entry initialized to null.
         *
         * @param size The size of the array.
         * @return An array of nulls.
         */
        override fun newArray(size: Int): Array<VersionRecord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionRecord> = VersionRecordCreator
    }
}
