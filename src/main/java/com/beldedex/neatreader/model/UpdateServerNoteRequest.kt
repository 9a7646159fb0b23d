/*
 * Holds the five values Gson writes for a note update under the listed keys: token, device id,
 * book guid, an optional note string and an update time. Gson reads the private fields by
 * reflection.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

class UpdateServerNoteRequest(
    @SerializedName("token") private val token: String,
    @SerializedName("deviceId") private val deviceId: String,
    @SerializedName("bookGuid") private val bookGuid: String,
    @SerializedName("note") private val note: String?,
    @SerializedName("updateTime") private val updateTime: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateServerNoteRequest) return false

        if (token != other.token) return false
        if (deviceId != other.deviceId) return false
        if (bookGuid != other.bookGuid) return false
        if (note != other.note) return false
        if (updateTime != other.updateTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + bookGuid.hashCode()
        // A null note hashes as 0, and two null notes compare equal in equals.
        result = 31 * result + (note?.hashCode() ?: 0)
        // Long.hashCode folds the high and low 32 bits together, so large timestamps still yield
        // an Int.
        result = 31 * result + updateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "UpdateServerNoteRequest(token=$token, deviceId=$deviceId, bookGuid=$bookGuid, note=$note, updateTime=$updateTime)"
    }
}
