/*
 * Gson target for the server's per-book reading info: a result code and message, plus bookmark,
 * note and read-progress strings, each paired with its own update time. Every field starts from an
 * initializer in the no-argument constructor, so keys missing from the JSON keep those defaults.
 * equals, hashCode and toString cover all eight fields.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

class ServerBookReadInfoResponse {

    @SerializedName("code")
    val code: Int = 0 // 结果码

    @SerializedName("msg")
    private val msg: String = "" // 结果信息

    @SerializedName("bookMark")
    val bookMark: String = "" // 书签

    @SerializedName("bookMarkUpdateTime")
    val bookMarkUpdateTime: Long = 0 // 书签更新时间

    @SerializedName("note")
    val note: String? = null // 笔记

    @SerializedName("noteUpdateTime")
    val noteUpdateTime: Long = 0

    /**
     * Kept as raw text. ReadProgress.fromJsonSafe accepts such a nullable string and maps null to
     * the default position.
     */
    @SerializedName("readProgress")
    val readProgress: String? = null // 阅读进度

    @SerializedName("readProgressUpdateTime")
    val readProgressUpdateTime: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerBookReadInfoResponse) return false

        if (code != other.code) return false
        if (msg != other.msg) return false
        if (bookMark != other.bookMark) return false
        if (bookMarkUpdateTime != other.bookMarkUpdateTime) return false
        if (note != other.note) return false
        if (noteUpdateTime != other.noteUpdateTime) return false
        if (readProgress != other.readProgress) return false
        if (readProgressUpdateTime != other.readProgressUpdateTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + msg.hashCode()
        result = 31 * result + bookMark.hashCode()
        result = 31 * result + bookMarkUpdateTime.hashCode()
        // note and readProgress are nullable, so a null value contributes 0 to the hash at its
        // step.
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + noteUpdateTime.hashCode()
        result = 31 * result + (readProgress?.hashCode() ?: 0)
        result = 31 * result + readProgressUpdateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ServerBookReadInfoResponse(code=$code, msg=$msg, bookMark=$bookMark, bookMarkUpdateTime=$bookMarkUpdateTime, note=$note, noteUpdateTime=$noteUpdateTime, readProgress=$readProgress, readProgressUpdateTime=$readProgressUpdateTime)"
    }


}
