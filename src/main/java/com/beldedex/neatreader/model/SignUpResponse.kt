/*
 * Gson target for the sign-up reply: a response code, a message and the token, each keeping its
 * default when its key is absent. equals, hashCode and toString work field by field.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

// 上传注册信息，服务器返回的登录用token

class SignUpResponse {
    @SerializedName("code")
    val code: Int = 0 // 服务器响应码

    @SerializedName("msg")
    val message: String = "" // 服务器返回信息

    @SerializedName("token")
    val token: String = "" // 登录表示

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignUpResponse) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (token != other.token) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal responses always hash alike.
     */
    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }

    override fun toString(): String {
        return "SignUpResponse(code=$code, message=$message, token=$token)"
    }


}
