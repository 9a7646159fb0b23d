/*
 * Request body Gson serializes when a new book is uploaded. The factory create combines the
 * caller's token, device id and optional cover string with the fields read from a stored BookInfo
 * record. Bookmarks, notes and reading progress are sent as nullable strings, each with its own
 * update time.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.database.BookInfo
import com.beldedex.neatreader.utils.BookUtils

data class UploadNewBookRequest(
    @SerializedName("token") private val token: String,
    @SerializedName("deviceId") private val deviceId: String,
    @SerializedName("ossCover") private val ossCover: String?,
    @SerializedName("bookGuid") private val guid: String,
    @SerializedName("bookName") private val bookName: String,
    @SerializedName("fileName") private val fileName: String,
    @SerializedName("fileType") private val fileType: Int,
    @SerializedName("fileSize") private val fileSize: Int,
    @SerializedName("addTime") private val addTime: Long,
    @SerializedName("bookMark") private val bookMark: String?,
    @SerializedName("md5") private val md5: String?,
    @SerializedName("bookMarkUpdateTime") private val bookMarkUpdateTime: Long,
    @SerializedName("note") private val note: String?,
    @SerializedName("noteUpdateTime") private val noteUpdateTime: Long,
    @SerializedName("readProgress") private val readProgress: String?,
    @SerializedName("readProgressUpdateTime") private val readProgressUpdateTime: Long
) {
    companion object UploadNewBookRequestFactory {
        fun create(
            token: String,
            deviceId: String,
            ossCover: String?,
            bookInfo: BookInfo
        ): UploadNewBookRequest {
            // The arguments are positional and must match the constructor's order. fileName is
            // bookName plus "." plus BookUtils.bookTypeName(fileType), so "Dune" with a type name
            // of "epub" gives "Dune.epub". addTime is taken from createTime, and md5 comes from
            // getMD5().
            return UploadNewBookRequest(
                token, deviceId, ossCover, bookInfo.guid, bookInfo.bookName,
                bookInfo.bookName + "." + BookUtils.bookTypeName(bookInfo.fileType),
                bookInfo.fileType, bookInfo.fileSize, bookInfo.createTime,
                bookInfo.bookMark, bookInfo.getMD5(), bookInfo.bookMarkUpdateTime,
                bookInfo.note, bookInfo.noteUpdateTime, bookInfo.readProgress,
                bookInfo.readProgressUpdateTime
            )
        }
    }
}
