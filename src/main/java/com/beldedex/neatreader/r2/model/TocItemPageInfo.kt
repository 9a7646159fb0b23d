package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Represents information of a Table of Contents item.
 *
 * @property tocHref The href of the Table of Contents item.
 * @property tocTitle The titles of the Table of Contents item, including the title and subtitles.
 * @property pageNumber The page number of the Table of Contents item.
 * @property isSelected Whether the Table of Contents item is currently selected. This is a transient field
 * and is not serialized to JSON.
 * @property position The position of the Table of Contents item in the Table of Contents. This is a
 * transient field and is not serialized to JSON.
 */
data class TocItemPageInfo(
    @SerializedName("tocHref") val tocHref: String,
    @SerializedName("tocTitle") val tocTitle: MutableList<String>?,
    @SerializedName("pageNumber") var pageNumber: String?,
    @Transient var isSelected: Boolean,
    @Transient val position: Int
) : Parcelable {
    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return A bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(tocHref)
        // writeStringList writes a -1 count for a null list, and createStringArrayList turns that
        // back into null, so a null tocTitle survives the round trip.
        out.writeStringList(tocTitle)
        out.writeString(pageNumber)
        // isSelected and position are @Transient, so Gson leaves them out of JSON. They are still
        // parcelled, which means a parcel round trip keeps them and a JSON round trip does not.
        out.writeInt(if (isSelected) 1 else 0)
        out.writeInt(position)
    }

    object TocItemPageInfoCreator : Parcelable.Creator<TocItemPageInfo> {

        override fun createFromParcel(parcel: Parcel): TocItemPageInfo {
            // Named arguments do not change the read order: the reads run top to bottom in
            // writeToParcel's order. The !! on tocHref throws if a null was parcelled.
            return TocItemPageInfo(
                tocHref = parcel.readString()!!,
                tocTitle = parcel.createStringArrayList(),
                pageNumber = parcel.readString(),
                isSelected = parcel.readInt() != 0,
                position = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TocItemPageInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Builder for [TocItemPageInfo] objects.
     */
    class TocItemPageInfoBuilder {
        /**
         * lateinit means build() throws UninitializedPropertyAccessException unless tocHref() was
         * called first.
         */
        private lateinit var tocHref: String
        private var tocTitle: MutableList<String>? = null
        private var pageNumber: String? = null

        @Transient
        private var selected: Boolean = false

        @Transient
        private var position: Int = 0

        /**
         * Sets the position of the Table of Contents item in the Table of Contents.
         *
         * @param position The position of the Table of Contents item.
         * @return The TocItemPageInfoBuilder object for chaining.
         */
        fun position(position: Int) = apply { this.position = position }

        /**
         * Sets the href of the Table of Contents item.
         *
         * @param tocHref The href of the Table of Contents item.
         * @return The TocItemPageInfoBuilder object for chaining.
         */
        fun tocHref(tocHref: String) = apply { this.tocHref = tocHref }

        /**
         * Sets the titles of the Table of Contents item, including the title and subtitles.
         *
         * @param tocTitle The titles of the Table of Contents item.
         * @return The TocItemPageInfoBuilder object for chaining.
         */
        fun tocTitle(tocTitle: MutableList<String>?) = apply { this.tocTitle = tocTitle }

        /**
         * Builds a [TocItemPageInfo] object with the specified properties.
         *
         * @return The [TocItemPageInfo] object with the specified properties.
         */
        fun build(): TocItemPageInfo {

            // Fields never set through this builder keep the defaults declared above, for example
            // position 0.
            return TocItemPageInfo(
                tocHref, tocTitle, pageNumber, selected, position
            )
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TocItemPageInfo> = TocItemPageInfoCreator
    }
}
