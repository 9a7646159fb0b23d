/*
 * Holds one category: its name, guid, integer color and the optional set of book guids in it. It
 * moves through Gson by the serialized names or through a Parcel. writeToParcel and CREATOR must
 * handle the same fields in the same order, because a Parcel carries no field names.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryNode constructor(
    @field:SerializedName("name")
    var name: String,
    @field:SerializedName("guid")
    val guid: String,
    @field:SerializedName("color")
    var color: Int,
    @field:SerializedName("bookGuid")
    var bookGuidSet: Set<String>?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryNode> {
            override fun createFromParcel(`in`: Parcel): CategoryNode {
                // Throws if name or guid was written as null, since both properties are non-null.
                return CategoryNode(
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readInt(),
                    if (`in`.readInt() == 0)
                        null
                    else {
                        // Reached only after a flag of 1: the next int is the count of guids that
                        // follow. A LinkedHashSet keeps them in written order.
                        val size = `in`.readInt()
                        LinkedHashSet<String>(size).apply {
                            for (i in 0 until size)
                                add(`in`.readString()!!)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<CategoryNode?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(guid)
        out.writeInt(color)
        // The local copy lets Kotlin smart-cast the var property after the null check. A null set
        // writes only 0, and {"a","b"} writes 1, 2, "a", "b".
        val set = bookGuidSet
        if (set == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(set.size)
            for (s in set) {
                out.writeString(s)
            }
        }
    }

}
