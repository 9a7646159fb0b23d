/*
 * Holds the five values Gson writes for a bookmark update under the listed keys: token, device id,
 * book guid, an optional bookmark string and an update time. Gson reads private fields by
 * reflection, so the private modifiers do not hide them from JSON.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

class UpdateServerBookMarkRequest(
    @SerializedName("token") private val token: String,
    @SerializedName("deviceId") private val deviceId: String,
    @SerializedName("bookGuid") private val bookGuid: String,
    @SerializedName("bookMark") private val bookMark: String?,
    @SerializedName("updateTime") private val updateTime: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateServerBookMarkRequest) return false

        if (token != other.token) return false
        if (deviceId != other.deviceId) return false
        if (bookGuid != other.bookGuid) return false
        if (bookMark != other.bookMark) return false
        if (updateTime != other.updateTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + bookGuid.hashCode()
        // A null bookMark hashes as 0, and two nulls compare equal in equals.
        result = 31 * result + (bookMark?.hashCode() ?: 0)
        // Long.hashCode folds the high and low 32 bits together; for example, an updateTime of 1
        // contributes 1.
        result = 31 * result + updateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "UpdateServerBookMarkRequest(token=$token, deviceId=$deviceId, bookGuid=$bookGuid, bookMark=$bookMark, updateTime=$updateTime)"
    }
}
