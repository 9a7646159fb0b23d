/*
 * Carries the result of a login request as parsed by Gson, including the token and user name, and
 * can be put in a Parcel.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String?,
    @SerializedName("nickName")
    val nickName: String?,
    @SerializedName("token")
    val token: String,
    @SerializedName("userName")
    val userName: String
):Parcelable {
    /**
     * Reads the fields in writeToParcel order. message and nickName may be null, while token and
     * userName have non-null types and are read with !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeString(nickName)
        parcel.writeString(token)
        parcel.writeString(userName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginResponse> {
        override fun createFromParcel(parcel: Parcel): LoginResponse {
            return LoginResponse(parcel)
        }

        override fun newArray(size: Int): Array<LoginResponse?> {
            return arrayOfNulls(size)
        }
    }


}
