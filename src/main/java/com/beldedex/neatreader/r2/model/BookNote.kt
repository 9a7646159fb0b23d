/*
 * Represents a highlighted text range in a chapter, with its color, selected text, optional note
 * and update time. Notes are compared by guid alone, and lists are converted to and from JSON with
 * Gson, with an empty list written as null.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import kotlinx.parcelize.Parcelize

@Parcelize
data class BookNote(@SerializedName("guid") val guid: String,
                    @SerializedName("spineIndex") val spineIndex: Int,
                    @SerializedName("startCharIndex") val startCharIndex: Int,
                    @SerializedName("endCharIndex") val endCharIndex: Int,
                    @SerializedName("color") var color: Int,
                    @SerializedName("text") var text: String,
                    @SerializedName("note") var note: String?,
                    @SerializedName("updateTime") val updateTime: Long) : Parcelable {
    /**
     * Two notes with the same guid are equal even if color, text or note differ, so list lookups
     * and removals match by guid.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookNote) return false
        return other.guid == guid
    }

    companion object {
        fun parseNotes(s: String?, gson: Gson): List<BookNote> {
            return if (s == null) emptyList() else gson.fromJson(s, BookNoteListType().type)
        }

        fun serializeNotes(bookNoteList: List<BookNote>, gson: Gson): String? {
            return if (bookNoteList.isEmpty()) null else gson.toJson(bookNoteList)
        }

        class BookNoteListType : TypeToken<List<BookNote>>()
    }

    /**
     * Uses only guid, matching equals: the result is 527 plus the guid's hash code.
     */
    override fun hashCode(): Int {
        return 31 * 17 + guid.hashCode()
    }

}
