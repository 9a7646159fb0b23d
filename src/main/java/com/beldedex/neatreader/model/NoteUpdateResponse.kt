/*
 * Gson-mapped reply to a note update, carrying a code, a message and a book guid.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class NoteUpdateResponse(
    @SerializedName("code")
    var code: Int,
    @SerializedName("msg")
    var message: String,
    @SerializedName("bookGuid")
    var bookGuid: String
)
