/*
 * Holds one activity record that Gson fills from its JSON field names and that can be passed
 * between components as a Parcelable; of its values only activityUnixExpireTime is readable from
 * outside.
 */
package com.beldedex.neatreader.r2.nrshared.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ActivityData (
  @SerializedName("activityExpireTime") private val activityExpireTime: String,
  @SerializedName("activityGuid") private val activityGuid: String,
  @SerializedName("activityId") private val activityId: Int,
  @SerializedName("activityUnixExpireTime") val activityUnixExpireTime: Long,
  @SerializedName("code") private val code: String,
  @SerializedName("createTime") private val createTime: String,
  @SerializedName("expireTime") private val expireTime: String,
  @SerializedName("param") private val params: Int
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ActivityData> {
      // Reads the eight values in exactly the order writeToParcel writes them (two strings, an
      // int, a long, three strings, an int), so any change to one side must be mirrored on the
      // other. Each `!!` throws if a null string was written at that position.
      override fun createFromParcel(input: Parcel) = ActivityData(
        input.readString()!!,
        input.readString()!!,
        input.readInt(),
        input.readLong(),
        input.readString()!!,
        input.readString()!!,
        input.readString()!!,
        input.readInt()
      )

      override fun newArray(size: Int) = arrayOfNulls<ActivityData>(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(output: Parcel, flags: Int) {
    output.writeString(activityExpireTime)
    output.writeString(activityGuid)
    output.writeInt(activityId)
    output.writeLong(activityUnixExpireTime)
    output.writeString(code)
    output.writeString(createTime)
    output.writeString(expireTime)
    output.writeInt(params)
  }
}
