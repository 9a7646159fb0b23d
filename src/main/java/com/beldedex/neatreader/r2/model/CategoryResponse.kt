/*
 * Carries a server reply about categories, with a result code, message, optional category info
 * string and update time. It moves through Gson by the serialized names or through a Parcel in one
 * fixed field order.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryResponse constructor(
    @field:SerializedName("code")
    val code: Int,
    @field:SerializedName("msg")
    val message: String,
    @field:SerializedName("categoryInfo")
    val categoryInfo: String?,
    @field:SerializedName("categoryUpdateTime")
    val categoryUpdateTime: Long
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryResponse> {
            override fun createFromParcel(`in`: Parcel): CategoryResponse {
                // A null message from the parcel becomes an empty string, because the property is
                // non-null.
                return CategoryResponse(
                    `in`.readInt(),
                    `in`.readString() ?: "",
                    `in`.readString(),
                    `in`.readLong()
                )
            }

            override fun newArray(size: Int): Array<CategoryResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a reply with code 0, no category info and update time 0L. A null message becomes
         * "Request failed".
         */
        fun failure(message: String?): CategoryResponse {
            return CategoryResponse(
                code = 0,
                message = message ?: "Request failed",
                categoryInfo = null,
                categoryUpdateTime = 0L
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
        out.writeString(message)
        out.writeString(categoryInfo)
        out.writeLong(categoryUpdateTime)
    }

}
