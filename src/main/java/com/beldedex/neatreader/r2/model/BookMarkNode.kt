/*
 * Models a bookmark as a position in the book (spine index plus progress), a title and a creation
 * time. It converts bookmark lists to and from JSON text through Gson. Reading tries Gson first;
 * if Gson throws, the error is reported and the text is read again with org.json. Writing turns an
 * empty list into null, and parseWithGson turns null back into an empty list.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.beldedex.neatreader.r2.apiclient.exception.ServerBadDataException
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import logging.ErrorLogger

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so fields
 * missing from the JSON keep these defaults.
 */
@Parcelize
data class BookMarkNode(@SerializedName("spineIndex") val spineIndex: Int = 0,
                        @SerializedName("progress") val progress: Float = 0f,
                        @SerializedName("title") val title: String = "Bookmark",
                        @SerializedName("createTime") val createTime: Long = 0) : Parcelable {


    companion object {
        /**
         * Null input never reaches the fallback, because parseWithGson returns an empty list for
         * it. If the org.json path also fails, its exception goes to the caller.
         */
        fun parseBookMarks(s: String?, defaultCreateTime: Long, gson: Gson, reportManager: ErrorLogger): List<BookMarkNode> {
            // Falls back to manual JSON parsing when Gson cannot read the data
            return try {
                parseWithGson(s, gson)
            } catch (e: Exception) {
                reportManager.reportError("书签解析失败, $s", ServerBadDataException(e.message).initCause(e))
                parseWithJson(s, defaultCreateTime)
            }
        }

        private fun parseWithJson(s: String?, defaultCreateTime: Long): List<BookMarkNode> {
            val jsonArray = JSONArray(s)
            return ArrayList<BookMarkNode>().apply {
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    // spineIndex, progress and title are required here; getInt, getDouble or
                    // getString throws when one is missing, ending the whole parse.
                    val spineIndex = json.getInt("spineIndex")
                    val progress = json.getDouble("progress").toFloat()
                    val title = json.getString("title")
                    // A missing or non-numeric createTime falls back to the caller's default
                    // instead of failing the entry.
                    val createTime = try {
                        json.getLong("createTime")
                    } catch (e: Exception) {
                        defaultCreateTime
                    }
                    add(BookMarkNode(spineIndex, progress, title, createTime))
                }
            }
        }

        fun parseWithGson(s: String?, gson: Gson): List<BookMarkNode> {
            return if (s == null) emptyList() else gson.fromJson(s, BookMarkNodeListType().type)
        }

        fun serializeBookMarks(bookMarkList: List<BookMarkNode>, gson: Gson): String? {
            return if (bookMarkList.isEmpty()) null else gson.toJson(bookMarkList)
        }

        /**
         * Subclassing TypeToken records the generic List<BookMarkNode> type, which a plain class
         * literal would lose at runtime.
         */
        class BookMarkNodeListType : TypeToken<List<BookMarkNode>>()
    }

}
