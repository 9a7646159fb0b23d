/*
 * Holds the state of one book transfer task as a mutable data class that can travel through an
 * Android Parcel, plus a fluent builder that creates new tasks from defaults. writeToParcel and
 * CREATOR.createFromParcel handle the eleven constructor fields in one fixed order, so both sides
 * must change together. The field filePath is outside the constructor and is not written, so it
 * comes back null after every parcel round trip. BookLoadTaskBuilder keeps its own copy of the
 * fields, and build() passes them by position to the constructor.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable

data class BookLoadTask(
        var cldPosition: Int,
        var libPosition: Int,
        var isComplete: Boolean,
        val bookGuid: String?,
        val bookName: String?,
        val fileType: Int,
        val taskType: Int,
        var ossAddress: String?,
        var interruptMsg: String?,
        var createTime: Long,
        var progress: Int
) : Parcelable {

    /** Local file reported by the transfer service while the task runs; not parcelled. */
    var filePath: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cldPosition)
        parcel.writeInt(libPosition)
        // Parcel has no boolean slot here, so true is written as 1 and false as 0;
        // createFromParcel reads any nonzero int back as true.
        parcel.writeInt(if (isComplete) 1 else 0)
        parcel.writeString(bookGuid)
        parcel.writeString(bookName)
        parcel.writeInt(fileType)
        parcel.writeInt(taskType)
        parcel.writeString(ossAddress)
        parcel.writeString(interruptMsg)
        parcel.writeLong(createTime)
        parcel.writeInt(progress)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BookLoadTask> {
            override fun createFromParcel(parcel: Parcel): BookLoadTask {
                // Reads must follow the write order exactly. Many fields share the Int type, so
                // swapping two readInt calls would not fail and would quietly mix up positions,
                // types or progress.
                return BookLoadTask(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<BookLoadTask?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Unset fields keep these defaults: both positions -1, fileType 1, taskType 5, createTime 0
     * and progress 0. interruptMsg and progress have no setter, so every built task starts with a
     * null interruptMsg and progress 0.
     */
    class BookLoadTaskBuilder {
        private var cldPosition: Int = -1
        private var libPosition: Int = -1
        private var isComplete: Boolean = false
        private var bookGuid: String? = null
        private var bookName: String? = null
        private var fileType: Int = 1
        private var taskType: Int = 5
        private var ossAddress: String? = null
        private var interruptMsg: String? = null
        private var createTime: Long = 0
        private var progress: Int = 0

        fun withCldPosition(cldPosition: Int): BookLoadTaskBuilder {
            this.cldPosition = cldPosition
            return this
        }

        fun withLibPosition(libPosition: Int): BookLoadTaskBuilder {
            this.libPosition = libPosition
            return this
        }

        fun withComplete(isComplete: Boolean): BookLoadTaskBuilder {
            this.isComplete = isComplete
            return this
        }

        fun withBookGuid(bookGuid: String): BookLoadTaskBuilder {
            this.bookGuid = bookGuid
            return this
        }

        fun withBookName(bookName: String): BookLoadTaskBuilder {
            this.bookName = bookName
            return this
        }


        fun withFileType(fileType: Int): BookLoadTaskBuilder {
            this.fileType = fileType
            return this
        }

        fun withTaskType(taskType: Int): BookLoadTaskBuilder {
            this.taskType = taskType
            return this
        }

        fun withOssAddress(ossAddress: String?): BookLoadTaskBuilder {
            this.ossAddress = ossAddress
            return this
        }

        fun withCreateTime(createTime: Long): BookLoadTaskBuilder {
            this.createTime = createTime
            return this
        }

        /**
         * Arguments are positional and must match the constructor order; a new constructor field
         * needs a matching builder field here.
         */
        fun build(): BookLoadTask {
            return BookLoadTask(cldPosition, libPosition, isComplete, bookGuid, bookName, fileType, taskType, ossAddress, interruptMsg, createTime, progress)
        }
    }

}
