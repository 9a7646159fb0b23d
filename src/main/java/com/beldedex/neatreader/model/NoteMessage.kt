/*
 * Wraps a note together with its position and a type string, for Gson parsing and Parcel transfer.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NoteMessage(
    @SerializedName("type")
    val type: String,
    @SerializedName("position")
    val position: Position,
    @SerializedName("note")
    val bookNote: BookNote
) : Parcelable {
    /**
     * Position and BookNote are written inline without a class marker, so they are read by calling
     * their CREATOR directly. The order must match writeToParcel: type, then position, then note.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        Position.CREATOR.createFromParcel(parcel),
        BookNote.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        position.writeToParcel(parcel, flags)
        bookNote.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NoteMessage> {
        override fun createFromParcel(parcel: Parcel): NoteMessage {
            return NoteMessage(parcel)
        }

        override fun newArray(size: Int): Array<NoteMessage?> {
            return arrayOfNulls(size)
        }
    }

}
