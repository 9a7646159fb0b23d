/*
 * Bundles a parsed book's metadata, an optional table of contents as Readium Link objects and an
 * optional base64 cover string, read from JSON by Gson and passed as a Parcelable.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.readium.r2.shared.Link

data class ParsedBookInfo(
    @SerializedName("bookMeta") val bookMeta: BookMeta,
    @SerializedName("bookToc") val bookToc: List<Link>?,
    @SerializedName("bookCover") val bookCoverBase64: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        BookMeta.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) {
            null
        } else {
            val thisSize = parcel.readInt()
            val linkArrayList = ArrayList<Link>(thisSize)
            for (i in 0 until thisSize) {
                linkArrayList.add(parcel.readSerializable() as Link)
            }
            linkArrayList
        },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        bookMeta.writeToParcel(parcel, flags)
        if (bookToc == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(bookToc.size)
            bookToc.forEach {
                parcel.writeSerializable(it)
            }
        }
        // writeString accepts null, so a missing cover comes back as null through readString in
        // the constructor.
        parcel.writeString(bookCoverBase64)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParsedBookInfo> {
        override fun createFromParcel(parcel: Parcel): ParsedBookInfo {
            return ParsedBookInfo(parcel)
        }

        override fun newArray(size: Int): Array<ParsedBookInfo?> {
            return arrayOfNulls(size)
        }
    }
}
