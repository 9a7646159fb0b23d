/*
 * Models one table-of-contents entry: an href, optional title segments and an optional page
 * number, which Gson maps by the SerializedName keys. The Transient selected and position fields
 * are left out of JSON, because Gson skips transient fields by default. The Builder fills href,
 * titles and position. The Parcelable part writes all five fields in a fixed order, and
 * ParcelCreator reads them back in that same order, so a new field must be added to both at the
 * same spot.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TocItemPageInfo(
    @SerializedName("tocHref") val tocHref: String,
    @SerializedName("tocTitle") val tocTitle: List<String>?,
    @SerializedName("pageNumber") var pageNumber: String?,
    @Transient var selected: Boolean,
    @Transient val position: Int
) : Parcelable {

    class Builder {
        /**
         * tocHref is lateinit, so build() throws UninitializedPropertyAccessException if
         * setTocHref was never called.
         */
        private lateinit var tocHref: String
        private var tocTitle: List<String>? = null
        /**
         * The Builder has no setter for pageNumber or selected, so every built item starts with a
         * null pageNumber and selected false; pageNumber can be assigned on the built object
         * later.
         */
        private var pageNumber: String? = null
        @Transient
        private var selected: Boolean = false
        @Transient
        private var position: Int = 0

        fun setTocHref(tocHref: String): Builder {
            this.tocHref = tocHref
            return this
        }

        fun setTocTitle(tocTitle: List<String>?): Builder {
            this.tocTitle = tocTitle
            return this
        }

        fun setPosition(position: Int): Builder {
            this.position = position
            return this
        }

        fun build(): TocItemPageInfo {
            return TocItemPageInfo(tocHref, tocTitle, pageNumber, selected, position)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TocItemPageInfo) return false

        if (tocHref != other.tocHref) return false
        if (tocTitle != other.tocTitle) return false
        if (pageNumber != other.pageNumber) return false
        if (selected != other.selected) return false
        if (position != other.position) return false

        return true
    }

    /**
     * pageNumber and selected are vars that feed hashCode and equals, so changing either after the
     * item is put in a hash-based set or map leaves it under its old hash.
     */
    override fun hashCode(): Int {
        var result = tocHref.hashCode()
        result = 31 * result + (tocTitle?.hashCode() ?: 0)
        result = 31 * result + (pageNumber?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        result = 31 * result + position
        return result
    }

    override fun toString(): String {
        return "TocItemPageInfo(tocHref=$tocHref, tocTitle=$tocTitle, pageNumber=$pageNumber, isSelected=$selected, position=$position)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(tocHref)
            // writeStringList writes a -1 length for null, and createStringArrayList returns null
            // for that, so a null tocTitle survives the round trip.
            writeStringList(tocTitle)
            writeString(pageNumber)
            // The Boolean goes out as 1 or 0, and the reader treats any nonzero int as true.
            writeInt(if (selected) 1 else 0)
            writeInt(position)
        }
    }

    class ParcelCreator : Parcelable.Creator<TocItemPageInfo> {
        override fun createFromParcel(parcel: Parcel): TocItemPageInfo {
            return parcel.run {
                TocItemPageInfo(
                    readString()!!,
                    createStringArrayList(),
                    readString(),
                    readInt() != 0,
                    readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<TocItemPageInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TocItemPageInfo> = ParcelCreator()
    }
}
