/*
 * Describes one book load task as a Parcelable data class, so it can travel in Android bundles and
 * intents; the Parcelize plugin generates the parcel code from the constructor properties. Tasks
 * are assembled through the nested builder: each chained setter stores one value and returns the
 * same builder, and build() copies the current values into a new task. Positions, completion,
 * address, interrupt message and progress are var and can change after building, while guid, name,
 * types and creation time stay fixed.
 */
package com.beldedex.neatreader.r2.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BookLoadTask(var cldPosition: Int,
                        var libPosition: Int,
                        var isComplete: Boolean,
                        val bookGuid: String?,
                        val bookName: String?,
                        val fileType: Int,
                        val taskType: Int,
                        var ossAddress: String?,
                        var interruptMsg: String?,
                        val createTime: Long,
                        var progress: Int) : Parcelable {

    /**
     * Unset fields keep the defaults declared below, so a caller only needs to set what differs.
     */
    class BookLoadTaskBuilder {
        /**
         * Both positions stay -1 unless their setters are called.
         */
        private var cldPosition = -1
        private var libPosition = -1
        private var complete = false
        private var bookGuid: String? = null
        private var bookName: String? = null
        private var fileType = 1
        private var taskType = 5
        private var ossAddress: String? = null
        /**
         * No setter exists for this field or progress, so every built task starts with a null
         * message and progress 0.
         */
        private var interruptMsg: String? = null
        private var createTime: Long = 0
        private var progress: Int = 0

        fun setCldPosition(cldPosition: Int): BookLoadTaskBuilder {
            this.cldPosition = cldPosition
            return this
        }

        fun setLibPosition(libPosition: Int): BookLoadTaskBuilder {
            this.libPosition = libPosition
            return this
        }

        fun setComplete(complete: Boolean): BookLoadTaskBuilder {
            this.complete = complete
            return this
        }

        /**
         * Takes a non-null String, so bookGuid is null only when this setter is never called;
         * setBookName works the same way for bookName.
         */
        fun setBookGuid(bookGuid: String): BookLoadTaskBuilder {
            this.bookGuid = bookGuid
            return this
        }

        fun setBookName(bookName: String): BookLoadTaskBuilder {
            this.bookName = bookName
            return this
        }

        fun setFileType(fileType: Int): BookLoadTaskBuilder {
            this.fileType = fileType
            return this
        }

        fun setTaskType(taskType: Int): BookLoadTaskBuilder {
            this.taskType = taskType
            return this
        }

        fun setOssAddress(ossAddress: String?): BookLoadTaskBuilder {
            this.ossAddress = ossAddress
            return this
        }

        fun setCreateTime(createTime: Long): BookLoadTaskBuilder {
            this.createTime = createTime
            return this
        }

        /**
         * The builder is not reset, so calling build() again returns another task with whatever
         * values are current.
         */
        fun build(): BookLoadTask {
            return BookLoadTask(cldPosition, libPosition, complete, bookGuid, bookName, fileType, taskType, ossAddress, interruptMsg, createTime, progress)
        }

    }
}
