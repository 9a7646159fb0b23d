/*
 * Holds a version response that Gson fills from the code, msg and record JSON keys, and lets it
 * pass between Android components as a Parcelable. writeToParcel and
 * VersionResponseCreator.createFromParcel must use the same field order: status code, message, a
 * presence flag, then the nested record's fields. Equality and hashing cover all three fields,
 * including the private message.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class VersionResponse constructor(
  @SerializedName("code")
  val statusCode: Int,
  @SerializedName("msg")
  private val message: String,
  @SerializedName("record")
  val record: VersionRecord?
) : Parcelable {
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(statusCode)
    out.writeString(message)
    // An int flag of 0 means no record follows, and 1 means the record's own fields come next.
    if (record == null) out.writeInt(0)
    else {
      out.writeInt(1)
      record.writeToParcel(out, flags)
    }
  }

  override fun describeContents(): Int = 0

  override operator fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VersionResponse) return false

    if (statusCode != other.statusCode) return false
    if (message != other.message) return false
    if (record != other.record) return false

    return true
  }

  override fun hashCode(): Int {
    var result = statusCode
    result = 31 * result + message.hashCode()
    result = 31 * result + (record?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "VersionResponse(code=$statusCode, message=$message, record=$record)"
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VersionResponse> = VersionResponseCreator()
  }

  class VersionResponseCreator : Parcelable.Creator<VersionResponse> {
    override fun newArray(size: Int): Array<VersionResponse?> {
      return arrayOfNulls(size)
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A null message string makes the non-null
     * assertion throw.
     */
    override fun createFromParcel(parcel: Parcel): VersionResponse {
      return VersionResponse(
        parcel.readInt(),
        parcel.readString()!!,
        when (parcel.readInt()) {
          0 -> null
          else -> VersionRecord.CREATOR.createFromParcel(parcel)
        }
      )
    }
  }
}
