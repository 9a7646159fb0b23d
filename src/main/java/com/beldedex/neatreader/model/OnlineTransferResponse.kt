/*
 * Gson-mapped reply describing a transferred file by name, Int size, type code and address string,
 * alongside a code and message.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class OnlineTransferResponse(
    @SerializedName("code")
    var code: Int,
    @SerializedName("msg")
    var message: String,
    @SerializedName("fileName")
    var fileName: String,
    @SerializedName("fileSize")
    var fileSize: Int,
    @SerializedName("fileType")
    var fileType: Int,
    @SerializedName("address")
    var address: String
)
