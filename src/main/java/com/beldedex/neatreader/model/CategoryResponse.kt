/*
 * Carries the server's reply to a category request, parsed by Gson, and can travel in a Parcel.
 * The failure helper builds a local reply when no server reply is available.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("categoryInfo")
    val categoryInfo: String?,
    @SerializedName("categoryUpdateTime")
    val categoryUpdateTime: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeString(categoryInfo)
        parcel.writeLong(categoryUpdateTime)
    }

    /**
     * Reads the fields in writeToParcel order: message is forced non-null with !!, while
     * categoryInfo may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readLong()
    )

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryResponse> {
            override fun createFromParcel(parcel: Parcel): CategoryResponse {
                return CategoryResponse(parcel)
            }

            override fun newArray(size: Int): Array<CategoryResponse?> {
                return arrayOfNulls(size)
            }
        }

        // Code 0 and update time 0 mark the failure, with no category info. A null msg becomes
        // "Request failed".
        fun failure(msg: String?): CategoryResponse {
            return CategoryResponse(0, msg ?: "Request failed", null, 0)
        }
    }
}
