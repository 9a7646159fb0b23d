/*
 * Gson-mapped reply holding a code, message and book guid, all as mutable vars.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class GeneralResponse(
    @SerializedName("code")
    var code: Int,
    @SerializedName("msg")
    var message: String,
    @SerializedName("bookGuid")
    var bookGuid: String
) {
    companion object

}
