/*
 * Represents one bookmark as a spine index, reading progress, title and creation time. It can be
 * passed through a Parcel and is converted to and from a JSON array with Gson. parseOrReport tries
 * Gson first. If that throws, it reports the raw string to the ErrorLogger and parses again with
 * org.json, filling in a missing createTime from the caller's timestamp. fromJson turns null into
 * an empty list and toJson turns an empty list into null, so an empty set of bookmarks is stored
 * as null.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.beldedex.neatreader.r2.apiclient.exception.ServerBadDataException
import org.json.JSONArray
import logging.ErrorLogger

data class BookMarkNode(
        @SerializedName("spineIndex") val spineIndex: Int = 0,
        @SerializedName("progress") val progress: Float = 0f,
        @SerializedName("title") val title: String = "Bookmark",
        @SerializedName("createTime") val createTime: Long = 0L
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(spineIndex)
        parcel.writeFloat(progress)
        parcel.writeString(title)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    class BookMarkNodeCreator : Parcelable.Creator<BookMarkNode> {
        override fun createFromParcel(parcel: Parcel): BookMarkNode {
            // The !! holds because title is non-null, so writeToParcel never writes a null string.
            return BookMarkNode(parcel.readInt(), parcel.readFloat(), parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<BookMarkNode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BookMarkNode> = BookMarkNodeCreator()

        /**
         * A null input gives an empty list. If Gson returns null, for example for the JSON literal
         * null, the !! throws, and parseOrReport catches it.
         */
        fun fromJson(bookMarks: String?, gson: Gson): List<BookMarkNode> =
                bookMarks?.let { gson.fromJson<List<BookMarkNode>>(it, object : TypeToken<List<BookMarkNode>>() {}.type)!! } ?: listOf()


        // 书签json数据处理，若书签数据没有createTime字段则使用传入的时间
        fun parseOrReport(it: String?, timestamp: Long, gson: Gson, reportManager: ErrorLogger): List<BookMarkNode> = try {
            fromJson(it, gson)
        } catch (e: Exception) {
            // The fallback is only reached with a non-null string, because fromJson already
            // handles null. If the fallback throws too, for example on text that is not a JSON
            // array or lacks spineIndex, that exception reaches the caller.
            reportManager.reportError("书签解析失败, $it", ServerBadDataException(e.message).initCause(e))
            parseWithFallbackTime(it, timestamp)
        }

        private fun parseWithFallbackTime(it: String?, timestamp: Long): List<BookMarkNode> {
            // spineIndex, progress and title are required here, and getInt, getDouble and
            // getString throw when any of them is missing.
            val array = JSONArray(it)
            val list = mutableListOf<BookMarkNode>()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                list.add(
                        BookMarkNode(
                                spineIndex = item.getInt("spineIndex"),
                                progress = item.getDouble("progress").toFloat(),
                                title = item.getString("title"),
                                createTime = try {
                                    // A missing or non-numeric createTime falls back to the
                                    // caller's time. For example,
                                    // {"spineIndex":3,"progress":0.5,"title":"x"} with timestamp
                                    // 1000 gives createTime 1000.
                                    item.getLong("createTime")
                                } catch (e: Exception) {
                                    timestamp
                                }
                        )
                )
            }
            return list
        }


        /**
         * Returns null, not "[]", for an empty list, which fromJson turns back into an empty list.
         */
        fun toJson(bookMarkList: List<BookMarkNode>, gson: Gson): String? = if (bookMarkList.isEmpty()) null
        else gson.toJson(bookMarkList)
    }
}
