/*
 * Describes a pagination result: a total page count, per-spine page info, per-TOC-item page
 * numbers, scroll bar navigation nodes and the Param settings that go with them. Gson fills it
 * from JSON by the SerializedName keys. It travels as a Parcelable whose constructor must read
 * fields in exactly the order writeToParcel writes them. Only spinePageInfo is nullable, so it
 * alone carries a presence flag before its size.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaginationDetail(
    @SerializedName("totalPageCount") val totalPageCount: Int,
    @SerializedName("spinePageInfo") val spinePageInfo: List<SpinePageInfo>?,
    @SerializedName("tocItemPageNumber") val tocItemPageNumber: List<TocItemPageInfo>,
    @SerializedName("scrollBarNaviData") val scrollBarNaviData: List<NaviDataNode>,
    @SerializedName("param") val param: Param
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            val spinePageInfo = ArrayList<SpinePageInfo>(size)
            for (i in 0 until size) {
                spinePageInfo.add(SpinePageInfo.createFromParcel(parcel))
            }
            spinePageInfo
        },
        parcel.readInt().let { size ->
            ArrayList<TocItemPageInfo>(size)
                .apply {
                    for (i in 0 until size) {
                        this.add(TocItemPageInfo.CREATOR.createFromParcel(parcel))
                    }
                }
        },
        parcel.readInt().let { size ->
            ArrayList<NaviDataNode>(size)
                .apply {
                    for (i in 0 until size) {
                        add(NaviDataNode.createFromParcel(parcel))
                    }
                }
        },
        Param.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(totalPageCount)
        // The flag and size must come before the elements so the reading constructor knows when to
        // stop; an empty list writes 1 then 0, which reads back as an empty list rather than null.
        if (spinePageInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(spinePageInfo.size)
            spinePageInfo.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(tocItemPageNumber.size)
        tocItemPageNumber.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(scrollBarNaviData.size)
        scrollBarNaviData.forEach {
            it.writeToParcel(parcel, flags)
        }
        param.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaginationDetail> {
        override fun createFromParcel(parcel: Parcel): PaginationDetail {
            return PaginationDetail(parcel)
        }

        override fun newArray(size: Int): Array<PaginationDetail?> {
            return arrayOfNulls(size)
        }
    }
}
