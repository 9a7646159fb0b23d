/*
 * Gson-parsed order reply: a status code plus app id, nonce, package value, partner id, prepay id,
 * signature and a timestamp kept as a String.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class WxOrderResponse(
    @SerializedName("code") var code: Int,
    @SerializedName("appId") var appId: String,
    @SerializedName("nonceStr") var nonceStr: String,
    @SerializedName("packageValue") var packageValue: String,
    @SerializedName("partnerId") var partnerId: String,
    @SerializedName("prepayId") var prepayId: String,
    @SerializedName("sign") var sign: String,
    @SerializedName("timeStamp") var timeStamp: String
)
