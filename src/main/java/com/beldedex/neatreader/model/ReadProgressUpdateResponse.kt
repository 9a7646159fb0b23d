/*
 * Value object for the server's reply to a read-progress update, filled by Gson from the keys
 * code, msg and bookGuid, and compared, hashed and printed field by field.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

class ReadProgressUpdateResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    private val message: String,
    @SerializedName("bookGuid")
    val bookGuid: String ) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReadProgressUpdateResponse) return false

        if (code != other.code) return false
        // message stays private, yet it still takes part in equality, hashing and toString.
        if (message != other.message) return false
        if (bookGuid != other.bookGuid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + bookGuid.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReadProgressUpdateResponse(code=$code, message=$message, bookGuid=$bookGuid)"
    }


}
