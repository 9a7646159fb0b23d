/*
 * Holds one category from the server JSON (name, guid, color and the guids of its books) and
 * carries it in a Parcel. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.LinkedHashSet

data class CategoryNode(
    @SerializedName("name")
    var name: String,
    @SerializedName("guid")
    val guid: String,
    @SerializedName("color")
    var color: Int,
    @SerializedName("bookGuid")
    var bookGuidSet: MutableSet<String>?
): Parcelable {
    /**
     * The set goes in as null because its length is only known after the three fixed fields are
     * read; the body then fills it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        null
    ){
        var set: MutableSet<String>? = null
        // A zero flag restores null rather than an empty set. For {"a","b"}, the parcel holds 1,
        // 2, "a", "b", and LinkedHashSet keeps that order.
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            set = LinkedHashSet(size)
            for (i in 0 until size) {
                set.add(parcel.readString()!!)
            }
        }
        bookGuidSet = set
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(name)
            writeString(guid)
            writeInt(color)
            if (bookGuidSet == null){
                writeInt(0);
            }else{
                writeInt(1)
                writeInt(bookGuidSet!!.size)
                bookGuidSet!!.forEach {
                    writeString(it)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryNode> {
        override fun createFromParcel(parcel: Parcel): CategoryNode {
            return CategoryNode(parcel)
        }

        override fun newArray(size: Int): Array<CategoryNode?> {
            return arrayOfNulls(size)
        }
    }
}
