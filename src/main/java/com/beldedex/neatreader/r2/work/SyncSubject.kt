/*
 * Describes one item to sync for a book: its reading progress string, its bookmarks or its notes.
 * Each variant can be written into an Android Parcel and rebuilt from it. Each variant writes its
 * strings in a fixed order, and its creator reads them back in that same order. createSubject maps
 * a numeric type code to the matching variant.
 */
package com.beldedex.neatreader.r2.work

import android.os.Parcel
import android.os.Parcelable

sealed interface SyncSubject {

    data class ReadProgress(
        val bookGuid: String,
        val progressStr: String,
    ) : SyncSubject, Parcelable {
        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeString(bookGuid)
            // The order must match createFromParcel, with bookGuid first and progressStr second;
            // swapping one side would put the progress string into the id.
            dest.writeString(progressStr)
        }

        override fun describeContents(): Int {
            // No file descriptors are written, so no content flags are set.
            return 0
        }

        class ReadProgressCreator : Parcelable.Creator<ReadProgress> {
            /**
             * The !! throws if the parcel holds a null string, so a subject is rebuilt only when
             * both strings are present.
             */
            override fun createFromParcel(parcel: Parcel): ReadProgress = ReadProgress(
                bookGuid = parcel.readString()!!,
                progressStr =
                parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<ReadProgress?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ReadProgress> = ReadProgressCreator()
        }
    }

    data class BookMark(
        val bookGuid: String,
    ) : SyncSubject, Parcelable {
        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeString(bookGuid)
        }

        override fun describeContents(): Int {
            return 0
        }

        class BookMarkCreator : Parcelable.Creator<BookMark> {
            override fun createFromParcel(parcel: Parcel): BookMark = BookMark(
                bookGuid = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<BookMark?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BookMark> = BookMarkCreator()
        }
    }

    data class BookNote(
        val bookGuid: String,
    ) : SyncSubject, Parcelable {
        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeString(bookGuid)
        }

        override fun describeContents(): Int {
            return 0
        }

        class BookNoteCreator : Parcelable.Creator<BookNote> {
            override fun createFromParcel(parcel: Parcel): BookNote = BookNote(
                bookGuid = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<BookNote?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BookNote> = BookNoteCreator()
        }
    }

    companion object {
        // Subject types: 3 = read progress, 4 = bookmark, 5 = note
        fun createSubject(
            subjectType: Int,
            bookGuid: String,
            progressStr: String?,
        ): SyncSubject = when (subjectType) {
            3 -> {
                // Only read progress needs progressStr. A null here throws
                // IllegalArgumentException, while types 4 and 5 ignore the value.
                requireNotNull(progressStr)

                ReadProgress(
                    bookGuid = bookGuid,
                    progressStr = progressStr,
                )
            }

            4 -> BookMark(
                bookGuid = bookGuid,
            )

            5 -> BookNote(
                bookGuid = bookGuid,
            )

            else -> {
                // Any other code, such as 6, throws IllegalStateException.
                error("Unsupported subject: $subjectType")
            }
        }
    }
}
