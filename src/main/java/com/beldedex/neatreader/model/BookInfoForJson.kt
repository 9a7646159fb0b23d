/*
 * Holds everything about one book that is sent as JSON: metadata, table of contents, spine, notes,
 * bookmarks and reading progress with their update times, plus the content base URL and file URL.
 * Gson writes each property under its @SerializedName key. Instances come from the nested builder,
 * where each setter stores one value and build() passes all of them to the constructor in one
 * call. Once built, setReadProgress is the only shown way to change a value.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName
import org.readium.r2.shared.Link

/**
 * Every property is private, so other classes reach the values only through Gson's reflection or
 * the data-class equals, hashCode and toString.
 */
data class BookInfoForJson(
    @SerializedName("fileType") private val fileType: Int,
    @SerializedName("bookMeta") private val bookMeta: BookMeta?,
    @SerializedName("bookToc") private val bookToc: List<Link>?,
    @SerializedName("bookContentHttpBaseUrl") private val bookContentHttpBaseUrl: String,
    @SerializedName("bookSpineItems") private val bookSpineItems: List<SpineNode>?,
    @SerializedName("note") private val note: List<BookNote>?,
    @SerializedName("noteUpdateTime") private var noteUpdateTime: Long?,
    @SerializedName("readProgress") private var readProgress: ReadProgress?,
    @SerializedName("readProgressUpdateTime") private var readProgressUpdateTime: Long?,
    @SerializedName("bookMark") private val bookMark: List<BookMarkNode>?,
    @SerializedName("bookMarkUpdateTime") private var bookMarkUpdateTime: Long?,
    @SerializedName("bookFileUrl") private val bookFileUrl: String
) {

    /**
     * Replaces only the progress object; readProgressUpdateTime keeps whatever value it was built
     * with.
     */
    fun setReadProgress(readProgress: ReadProgress?) {
        this.readProgress = readProgress
    }

    /**
     * Setters may be called in any order and more than once, with the last call winning, and each
     * returns this so calls can be chained. Any value never set keeps the default declared below.
     */
    class BookInfoForJsonBuilder {
        /**
         * Used as the file type when setFileType is never called.
         */
        private var fileType = 1
        private var bookMeta: BookMeta? = null
        private var bookToc: List<Link>? = null
        /**
         * Empty string instead of null because the matching constructor parameter is a non-null
         * String.
         */
        private var bookContentBaseUrl: String = ""
        private var bookSpineItems: List<SpineNode>? = null
        private var notes: List<BookNote>? = null
        private var noteUpdateTime: Long? = null
        private var readProgress: ReadProgress? = null
        private var readProgressUpdateTime: Long? = null
        private var bookMarks: List<BookMarkNode>? = null
        private var bookMarkUpdateTime: Long? = null
        private var bookFileUrl = ""

        fun setFileType(type: Int): BookInfoForJsonBuilder {
            this.fileType = type
            return this
        }

        fun setBookMeta(bookMeta: BookMeta?): BookInfoForJsonBuilder {
            this.bookMeta = bookMeta
            return this
        }

        fun setBookToc(bookToc: List<Link>?): BookInfoForJsonBuilder {
            this.bookToc = bookToc
            return this
        }

        /**
         * Stored in bookContentBaseUrl, which reaches the JSON under the key
         * "bookContentHttpBaseUrl".
         */
        fun setBookContentBaseUrl(bookContentHttpBaseUrl: String): BookInfoForJsonBuilder {
            this.bookContentBaseUrl = bookContentHttpBaseUrl
            return this
        }

        fun setBookSpineItems(bookSpineItems: List<SpineNode>?): BookInfoForJsonBuilder {
            this.bookSpineItems = bookSpineItems
            return this
        }

        fun setNotes(notes: List<BookNote>?): BookInfoForJsonBuilder {
            this.notes = notes
            return this
        }

        fun setNoteUpdateTime(noteUpdateTime: Long?): BookInfoForJsonBuilder {
            this.noteUpdateTime = noteUpdateTime
            return this
        }

        fun setReadProgress(readProgress: ReadProgress?): BookInfoForJsonBuilder {
            this.readProgress = readProgress
            return this
        }

        fun setReadProgressUpdateTime(readProgressUpdateTime: Long?): BookInfoForJsonBuilder {
            this.readProgressUpdateTime = readProgressUpdateTime
            return this
        }

        fun setBookMarks(bookMarks: List<BookMarkNode>?): BookInfoForJsonBuilder {
            this.bookMarks = bookMarks
            return this
        }

        fun setBookMarkUpdateTime(bookMarkUpdateTime: Long?): BookInfoForJsonBuilder {
            this.bookMarkUpdateTime = bookMarkUpdateTime
            return this
        }

        fun setBookFileUrl(fileUrl: String): BookInfoForJsonBuilder {
            this.bookFileUrl = fileUrl
            return this
        }

        /**
         * Arguments are positional and must follow the constructor's order. Lists are passed as
         * the same objects, not copied, so repeated build() calls share them.
         */
        fun build(): BookInfoForJson {
            return BookInfoForJson(
                fileType, bookMeta, bookToc, bookContentBaseUrl, bookSpineItems,
                notes, noteUpdateTime, readProgress, readProgressUpdateTime,
                bookMarks, bookMarkUpdateTime, bookFileUrl
            )
        }
    }
}
