/*
 * Wraps a result code, a message and an optional VersionRecord, which Gson reads under code, msg
 * and record. For Parcel, it writes the code, then the message, then a presence marker. When a
 * record exists, the record's own fields follow the marker. createFromParcel reads the marker and
 * passes the same parcel to VersionRecord.CREATOR, so the nested fields are read in place.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class VersionResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") private val message: String,
    @SerializedName("record") val record: VersionRecord?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(code)
            writeString(message)
            // The marker tells the reader whether record fields follow. A null record adds only an
            // int 0 after the message, and the reader then returns null without reading further.
            if (record == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The record appends its five strings directly into this parcel, not as a separate
                // nested object.
                record.writeToParcel(this, flags)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionResponse) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (record != other.record) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + (record?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VersionResponse(code=$code, message=$message, record=$record)"
    }

    class ParcelCreator : Parcelable.Creator<VersionResponse> {
        override fun createFromParcel(parcel: Parcel): VersionResponse {
            return parcel.run {
                VersionResponse(
                    readInt(),
                    readString()!!,
                    if (readInt() == 0) null else VersionRecord.CREATOR.createFromParcel(this)
                )
            }
        }

        override fun newArray(size: Int): Array<VersionResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionResponse> = ParcelCreator()
    }
}
