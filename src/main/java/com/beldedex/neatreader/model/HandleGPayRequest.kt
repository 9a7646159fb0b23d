/*
 * Request body that Gson serializes with token, device id, sale flag and signature; originalJson
 * goes out under the key receipt and mSignature under dataSignature.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class HandleGPayRequest(
    @SerializedName("token")
    val token: String,
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("receipt")
    val originalJson: String,
    @SerializedName("isSale")
    val isSale: Boolean,
    @SerializedName("dataSignature")
    val mSignature: String
)
