/*
 * Describes a book stored in the cloud, built from JSON by Gson through the serialized names, from
 * the short create factory, or from a Parcel. Identity rests on guid alone: equals matches another
 * CloudBook or a BookInfo with the same guid, or a ShelfBook whose guid3 equals it, and hashCode
 * hashes only guid. The transient status field is skipped by Gson but still travels in the Parcel.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.database.BookInfo

data class CloudBook
constructor(
    @field:SerializedName("guid")
    val guid: String,
    @field:SerializedName("md5")
    val md5: String? = null,
    @field:SerializedName("bookName")
    val bookName: String,
    @field:SerializedName("fileName")
    val fileName: String = "",

    @field:SerializedName("bookCover")
    val bookCover: String? = null,
    @field:SerializedName("fileSize")
    val fileSize: Int = 0,
    @field:SerializedName("fileType")
    val fileType: Int = 0,

    @field:SerializedName("ossAddress")
    val ossAddress: String = "",
    @field:SerializedName("createTime")
    val createTime: String = "",
    @field:SerializedName("readProgressUpdateTime")
    val readProgressUpdateTime: Long = 0L,
    @field:SerializedName("bookMarkUpdateTime")
    val bookMarkUpdateTime: Long = 0L,
    @field:SerializedName("noteUpdateTime")
    val noteUpdateTime: Long = 0L,
    @field:SerializedName("createUnixTime")
    val createUnixTime: Long = 0L,
    @field:Transient
    var status: Int = 0
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CloudBook> {
            override fun createFromParcel(`in`: Parcel): CloudBook {
                // Reads fields in exactly the order writeToParcel writes them. Only md5 and
                // bookCover may be null, and a null in any other string throws.
                return CloudBook(
                    `in`.readString()!!,
                    `in`.readString(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readLong(),
                    `in`.readLong(),
                    `in`.readLong(),
                    `in`.readLong(),
                    `in`.readInt()
                )
            }

            override fun newArray(size: Int): Array<CloudBook?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Fills only guid, name, cover and address. Every other field takes its default, such as
         * empty strings, size 0 and times 0L.
         */
        fun create(guid: String, bookName: String, bookCover: String?, ossAddress: String): CloudBook {
            return CloudBook(guid = guid, bookName = bookName, bookCover = bookCover, ossAddress = ossAddress)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (other === this)
            return true

        // Compares by guid only, so two CloudBooks that differ in name or status are equal. Any
        // other type returns false.
        when (other) {
            is ShelfBook -> return other.guid3 == guid
            is CloudBook -> return other.guid == guid
            is BookInfo -> return other.guid == guid
        }
        return false
    }

    override fun hashCode(): Int {
        // Seeds with 17 and folds in guid, giving 31 * 17 + guid.hashCode(), so CloudBooks equal
        // by guid share a hash.
        var result = 17
        result = 31 * result + guid.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(md5)
        out.writeString(bookName)
        out.writeString(fileName)
        out.writeString(bookCover)
        out.writeInt(fileSize)
        out.writeInt(fileType)
        out.writeString(ossAddress)
        out.writeString(createTime)
        out.writeLong(readProgressUpdateTime)
        out.writeLong(bookMarkUpdateTime)
        out.writeLong(noteUpdateTime)
        out.writeLong(createUnixTime)
        // Status is written last and read back last, so it survives a Parcel round trip even
        // though JSON never carries it.
        out.writeInt(status)
    }
}
