/*
 * Describes a book stored on the server. Gson fills it from JSON, the two create helpers build one
 * locally with most fields left at their defaults, and Parcel support lets it be passed between
 * components. Identity rests on the guid alone: equals and hashCode ignore every other field, so
 * copies with different update times still match. The status field is marked transient and so is
 * kept out of Gson, but it is still written to the Parcel.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.database.BookInfo

data class CloudBook(
    @SerializedName("guid")
    val guid: String,
    @SerializedName("md5")
    val md5: String? = null,
    @SerializedName("bookName")
    val bookName: String,
    @SerializedName("fileName")
    val fileName: String = "",
    @SerializedName("bookCover")
    val bookCover: String? = null,
    @SerializedName("fileSize")
    val fileSize: Int = 0,
    @SerializedName("fileType")
    val fileType: Int = 0,
    @SerializedName("ossAddress")
    val ossAddress: String = "",
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("readProgressUpdateTime")
    val readProgressUpdateTime: Long = 0,   //阅读进度更新时间------时间戳
    @SerializedName("bookMarkUpdateTime")
    val bookMarkUpdateTime: Long = 0,     //书签更新时间--------时间戳
    @SerializedName("noteUpdateTime")
    val noteUpdateTime: Long = 0,         //笔记更新时间--------时间戳
    @SerializedName("createUnixTime")
    val createUnixTime: Long = 0,        // 创建时间

    @Transient
    var status: Int = 0
) : Parcelable {



    /**
     * Compares equal to another CloudBook or a BookInfo with the same guid, or to a ShelfBook
     * whose guid5 equals this guid. Any other type is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if(other === this){
            return true
        }else if(other is ShelfBook){
            return other.guid5 == this.guid
        }else if(other is CloudBook){
            return other.guid == this.guid
        }else if(other is BookInfo){
            return other.guid == this.guid
        }
        return false
    }

    /**
     * Hashes only the guid, in line with equals among CloudBooks. If guid.hashCode() is h, the
     * result is 17 * 31 + h = 527 + h.
     */
    override fun hashCode(): Int {
        var res = 17
        res = res * 31 + guid.hashCode()
        return res
    }

    override fun toString(): String {
        return "CloudBook(guid=$guid, md5=$md5, bookName=$bookName, fileName=$fileName, bookCover=$bookCover, fileSize=$fileSize, fileType=$fileType, ossAddress=$ossAddress, createTime=$createTime, readProgressUpdateTime=$readProgressUpdateTime, bookMarkUpdateTime=$bookMarkUpdateTime, noteUpdateTime=$noteUpdateTime, createUnixTime=$createUnixTime, status=$status)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order is the parcel layout. Creator.createFromParcel must read the same fourteen
     * values in the same order, ending with status.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(md5)
        parcel.writeString(bookName)
        parcel.writeString(fileName)
        parcel.writeString(bookCover)
        parcel.writeInt(fileSize)
        parcel.writeInt(fileType)
        parcel.writeString(ossAddress)
        parcel.writeString(createTime)
        parcel.writeLong(readProgressUpdateTime)
        parcel.writeLong(bookMarkUpdateTime)
        parcel.writeLong(noteUpdateTime)
        parcel.writeLong(createUnixTime)
        parcel.writeInt(status)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        /**
         * Builds a book that has a storage address. md5 stays null; fileName and createTime stay
         * empty; fileSize, fileType, the four timestamps and status stay 0.
         */
        fun create(guid: String, bookName: String, bookCover: String?, ossAddress: String): CloudBook{
            return CloudBook(guid, bookName = bookName, bookCover = bookCover, ossAddress = ossAddress)
        }

        /** A book just uploaded from the shelf: its cover URL and file size, the rest default. */
        fun create(guid: String, bookName: String, bookCover: String?, fileSize: Int): CloudBook {
            return CloudBook(guid, bookName = bookName, bookCover = bookCover, fileSize = fileSize)
        }
    }

    class Creator : Parcelable.Creator<CloudBook> {
        override fun createFromParcel(parcel: Parcel): CloudBook {
            // md5 and bookCover are read as nullable. The other string fields have non-null types,
            // so they are read with !!.
            return CloudBook(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CloudBook?> {
            return arrayOfNulls(size)
        }
    }
}
