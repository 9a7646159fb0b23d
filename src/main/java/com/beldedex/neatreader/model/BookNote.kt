/*
 * Represents a highlighted text range in one spine item, with a color, the quoted text, an
 * optional note and an update time. It is passed through a Parcel and stored as a Gson JSON array.
 * equals and hashCode replace the data class versions and use only guid. Two notes with the same
 * guid count as equal even when their text, range or color differ, so sets, maps and list contains
 * or remove treat an edited copy as the same note.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class BookNote(
        @SerializedName("guid") var guid: String,
        @SerializedName("spineIndex") var spineIndex: Int,
        @SerializedName("startCharIndex") var startCharIndex: Int,
        @SerializedName("endCharIndex") var endCharIndex: Int,
        @SerializedName("color") var color: Int,
        @SerializedName("text") var text: String,
        @SerializedName("note") var note: String?,
        @SerializedName("updateTime") var updateTime: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeInt(spineIndex)
        parcel.writeInt(startCharIndex)
        parcel.writeInt(endCharIndex)
        parcel.writeInt(color)
        parcel.writeString(text)
        parcel.writeString(note)
        parcel.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares guid alone, so data class equality over all fields does not apply.
     */
    override fun equals(any: Any?): Boolean {
        if (this === any) {
            return true
        }
        if (any !is BookNote) {
            return false
        }
        return any.guid == this.guid
    }

    override fun hashCode(): Int {
        // Uses guid only, which keeps it consistent with equals; the 17 * 31 offset adds no
        // information.
        return 17 * 31 + guid.hashCode()
    }

    class BookNoteCreator : Parcelable.Creator<BookNote> {
        override fun createFromParcel(parcel: Parcel): BookNote {
            // guid and text are non-null, so the !! reads match what writeToParcel wrote. note
            // stays nullable.
            return BookNote(parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt(),
                    parcel.readInt(), parcel.readString()!!, parcel.readString(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<BookNote?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BookNote> = BookNoteCreator()

        /**
         * A null input gives an empty list, and Gson returning null, as for the literal null,
         * throws at !!. No fallback or error reporting is done here, unlike the bookmark parser.
         */
        fun fromJson(bookNotes: String?, gson: Gson): List<BookNote> =
                bookNotes?.let { gson.fromJson<List<BookNote>>(it, object : TypeToken<List<BookNote>>() {}.type)!! } ?: listOf()


        /**
         * An empty list becomes null rather than "[]", which fromJson reads back as an empty list.
         */
        fun toJson(bookNoteList: List<BookNote>, gson: Gson): String? = if (bookNoteList.isEmpty()) null
        else gson.toJson(bookNoteList)
    }


}
