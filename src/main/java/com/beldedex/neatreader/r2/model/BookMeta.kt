/*
 * Stores a book's descriptive metadata (title, author, description, EPUB version, publisher,
 * language, rights) as a Parcelable data class whose Gson names match the property names. The
 * nested builder lets callers set only the fields they have, chaining setters before calling
 * build().
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class BookMeta(@SerializedName("title") val title: String?,
                    @SerializedName("author") val author: String?,
                    @SerializedName("description") val description: String?,
                    @SerializedName("epubVersion") val epubVersion: String?,
                    @SerializedName("publisher") val publisher: String?,
                    @SerializedName("language") val language: String?,
                    @SerializedName("rights") val rights: String?) : Parcelable {


    /**
     * Any field whose setter is never called is passed to BookMeta as null.
     */
    class BookMetaBuilder {
        private var title: String? = null
        private var author: String? = null
        private var description: String? = null
        private var epubVersion: String? = null
        private var publisher: String? = null
        private var language: String? = null
        private var rights: String? = null

        /**
         * Title and epubVersion setters accept only non-null strings; the others take null, so
         * they can be cleared.
         */
        fun setTitle(title: String): BookMetaBuilder {
            this.title = title
            return this
        }

        fun setAuthor(author: String?): BookMetaBuilder {
            this.author = author
            return this
        }

        fun setDescription(description: String?): BookMetaBuilder {
            this.description = description
            return this
        }

        fun setEpubVersion(epubVersion: String): BookMetaBuilder {
            this.epubVersion = epubVersion
            return this
        }

        fun setPublisher(publisher: String?): BookMetaBuilder {
            this.publisher = publisher
            return this
        }

        fun setLanguage(language: String?): BookMetaBuilder {
            this.language = language
            return this
        }

        fun setRights(rights: String?): BookMetaBuilder {
            this.rights = rights
            return this
        }

        /**
         * The builder is not reset, so later setter calls do not affect a BookMeta already built.
         */
        fun build(): BookMeta {
            return BookMeta(title, author, description, epubVersion, publisher, language, rights)
        }
    }
}
