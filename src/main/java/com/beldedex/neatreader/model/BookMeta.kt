/*
 * Holds the descriptive metadata of an EPUB book. Gson fills it from the JSON keys named in
 * @SerializedName, and it is passed between components as a Parcelable. All seven fields are
 * private and nullable. They are written to and read from the parcel in one fixed order, title
 * first and rights last. BookMetaBuilder sets each field through an optional chained call, and any
 * field not set stays null in the built object.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BookMeta(
        @SerializedName("title") private val title: String?,
        @SerializedName("author") private val author: String?,
        @SerializedName("description") private val description: String?,
        @SerializedName("epubVersion") private val epubVersion: String?,//epub版本
        @SerializedName("publisher") private val publisher: String?,//发行人
        @SerializedName("language") private val language: String?,//语言
        @SerializedName("rights") private val rights: String?) : Parcelable {

    /**
     * writeString accepts null, so every field, including a missing title, survives the round trip
     * as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(description)
        parcel.writeString(epubVersion)
        parcel.writeString(publisher)
        parcel.writeString(language)
        parcel.writeString(rights)
    }

    override fun describeContents(): Int {
        return 0
    }

    class BookMetaCreator : Parcelable.Creator<BookMeta> {
        override fun createFromParcel(parcel: Parcel): BookMeta {
            // These seven reads must stay in the same order as writeToParcel; since every field is
            // a String, a swap would not fail and would only put values in the wrong fields.
            return BookMeta(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<BookMeta?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BookMeta> = BookMetaCreator()
    }

    /**
     * The builder can be used in any call order; a later call to the same setter replaces the
     * earlier value.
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
         * No field is checked here, so a BookMeta built with no setter calls has all seven fields
         * null.
         */
        fun build(): BookMeta {
            return BookMeta(title, author, description, epubVersion, publisher, language, rights)
        }

        fun withAuthor(author: String?): BookMetaBuilder {
            this.author = author
            return this
        }

        fun withDescription(description: String?): BookMetaBuilder {
            this.description = description
            return this
        }

        /**
         * Unlike most setters, withEpubVersion and withTitle take a non-null String, so a null
         * title or version can only come from not calling them.
         */
        fun withEpubVersion(epubVersion: String): BookMetaBuilder {
            this.epubVersion = epubVersion
            return this
        }

        fun withPublisher(publisher: String?): BookMetaBuilder {
            this.publisher = publisher
            return this
        }

        fun withLanguage(language: String?): BookMetaBuilder {
            this.language = language
            return this
        }

        fun withRights(rights: String?): BookMetaBuilder {
            this.rights = rights
            return this
        }

        /**
         * A non-null argument is required here, while the constructor and parcel still allow title
         * to be null.
         */
        fun withTitle(title: String): BookMetaBuilder {
            this.title = title
            return this
        }

    }
}
