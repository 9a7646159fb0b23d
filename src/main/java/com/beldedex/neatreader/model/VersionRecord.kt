/*
 * Describes an available app version: its description, download URL, version number, minimum
 * target version and target platform, which Gson reads from the keys given. Only description and
 * newVersionNumber are visible outside the class. The private fields still take part in equals,
 * hashCode, toString and the parcel. The five strings are parceled in declaration order and read
 * back in that same order, and VersionResponse relies on that order when it nests a record inside
 * its own parcel.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class VersionRecord(
    @SerializedName("description") val description: String,
    @SerializedName("downloadUrl") private val downloadUrl: String,
    @SerializedName("newVersionNumber") val newVersionNumber: String,
    @SerializedName("targetMinVersion") private val targetMinVersion: String,
    @SerializedName("targetPlatform") private val targetPlatform: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionRecord) return false

        if (description != other.description) return false
        if (downloadUrl != other.downloadUrl) return false
        if (newVersionNumber != other.newVersionNumber) return false
        if (targetMinVersion != other.targetMinVersion) return false
        if (targetPlatform != other.targetPlatform) return false

        return true
    }

    /**
     * hashCode uses the usual 31-multiplier fold over all five strings, which matches the fields
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = description.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        result = 31 * result + newVersionNumber.hashCode()
        result = 31 * result + targetMinVersion.hashCode()
        result = 31 * result + targetPlatform.hashCode()
        return result
    }

    override fun toString(): String {
        return "VersionRecord(description=$description, downloadUrl=$downloadUrl, newVersionNumber=$newVersionNumber, targetMinVersion=$targetMinVersion, targetPlatform=$targetPlatform)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Strings are written in declaration order, and ParcelCreator passes its reads to the
            // constructor positionally, so reordering either side swaps values between fields.
            writeString(description)
            writeString(downloadUrl)
            writeString(newVersionNumber)
            writeString(targetMinVersion)
            writeString(targetPlatform)
        }
    }

    class ParcelCreator : Parcelable.Creator<VersionRecord> {
        override fun createFromParcel(parcel: Parcel): VersionRecord {
            return parcel.run {
                VersionRecord(
                    readString()!!, readString()!!, readString()!!, readString()!!, readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<VersionRecord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionRecord> = ParcelCreator()
    }
}
