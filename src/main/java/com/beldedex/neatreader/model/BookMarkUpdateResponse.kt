/*
 * Gson-parsed reply to a bookmark update, holding a status code, message and book GUID.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class BookMarkUpdateResponse(
    @SerializedName("code") var code: Int,
    @SerializedName("msg") private var message: String,
    @SerializedName("bookGuid") var bookGuid: String
)
