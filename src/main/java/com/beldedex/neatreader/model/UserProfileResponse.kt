/*
 * Gson-parsed user profile reply. Only code, userName, nickName, avatar and the membership and
 * trial fields are public, and the rest stay private. nickName and avatar are declared nullable.
 * Gson fills fields by reflection, so a key missing from the JSON can leave even a non-null
 * property unset.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") private val message: String,
    @SerializedName("userName") val userName: String,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("registerTime") private val registerTime: String,
    @SerializedName("registerSource") private val registerSource: Int,
    @SerializedName("qqId") private val qqId: String,
    @SerializedName("weixinId") private val weixinId: String,
    @SerializedName("weiboId") private val weiboId: String,
    @SerializedName("googleId") private val googleId: String,
    @SerializedName("facebookId") private val facebookId: String,
    @SerializedName("membershipExpireTime") val membershipExpireTime: Long,
    @SerializedName("membershipType") val membershipType: Int,
    @SerializedName("trial") val trial: Int
)
