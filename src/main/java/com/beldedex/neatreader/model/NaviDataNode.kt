/*
 * Pairs a page number, kept as a string, with the list of titles on that page. It is parsed by
 * Gson and can travel in a Parcel.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NaviDataNode(
    @SerializedName("pageNumber")
    val pageNumber: String,
    @SerializedName("titles")
    val titles: List<String>
) : Parcelable {
    /**
     * createStringArrayList reads what writeStringList wrote, the length first and then each
     * string, and returns a new ArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pageNumber)
        parcel.writeStringList(titles)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NaviDataNode> {
        override fun createFromParcel(parcel: Parcel): NaviDataNode {
            return NaviDataNode(parcel)
        }

        override fun newArray(size: Int): Array<NaviDataNode?> {
            return arrayOfNulls(size)
        }
    }
}
