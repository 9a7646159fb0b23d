/*
 * Gson-mapped storage configuration reply: a temporary access key id, secret and security token
 * with an expiration string, plus host, bucket name and endpoint, with both a statusCode and a
 * code/msg pair.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class OssConfigResponse(
    @SerializedName("statusCode")
    var statusCode: Int,
    @SerializedName("accessKeyId")
    var accessKeyId: String,
    @SerializedName("accessKeySecret")
    var accessKeySecret: String,
    @SerializedName("securityToken")
    var securityToken: String,
    @SerializedName("expiration")
    var expiration: String,
    @SerializedName("host")
    var host: String,
    @SerializedName("code")
    var code: Int,
    @SerializedName("msg")
    var msg: String,
    @SerializedName("bucketName")
    var bucketName: String,
    @SerializedName("endPoint")
    var endPoint: String
)
