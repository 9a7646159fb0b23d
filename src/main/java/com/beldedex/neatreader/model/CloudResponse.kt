/*
 * Holds a cloud book-list reply that Gson fills from the JSON keys code, msg, bookList and
 * cloudSize.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

data class CloudResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("bookList")
    val bookList: List<CloudBook>,
    @SerializedName("cloudSize")
    val cloudSize: Long
){
    companion object{
        /**
         * Builds a reply with zero code and size and an empty book list, carrying only the given
         * message.
         */
        fun empty(message:String):CloudResponse{
            return CloudResponse(0,message, listOf(),0)
        }
    }
}
