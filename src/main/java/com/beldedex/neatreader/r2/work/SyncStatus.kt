/*
 * Reports, per book, which kinds of reading data have finished syncing. Every variant carries the
 * book id and the progress flag, and each adds the flags for its own data. The bookmark and note
 * variants derive isAllSynced from both of their flags.
 */
package com.beldedex.neatreader.r2.work

sealed interface SyncStatus {

    val bookGuid: String

    val isProgressSynced: Boolean

    data class ReadProgressStatus(
        override val bookGuid: String,
        override val isProgressSynced: Boolean,
        val isBookMarkSynced: Boolean,
        val isNoteSynced: Boolean,
    ) : SyncStatus {
        override fun toString(): String =
            "ReadProgress(bookGuid=$bookGuid, isProgressSynced=$isProgressSynced, " +
                "isBookMarkSynced=$isBookMarkSynced, isNoteSynced=$isNoteSynced)"
    }

    data class BookMarkStatus(
        override val bookGuid: String,
        override val isProgressSynced: Boolean,
        val isBookMarkSynced: Boolean,
    ) : SyncStatus {
        /**
         * Computed once at construction from the two flags. For example, progress true and
         * bookmark false gives false.
         */
        val isAllSynced: Boolean = isProgressSynced && isBookMarkSynced

        override fun toString(): String =
            "BookMark(bookGuid=$bookGuid, isProgressSynced=$isProgressSynced, isBookMarkSynced=$isBookMarkSynced)"
    }

    data class BookNoteStatus(
        override val bookGuid: String,
        override val isProgressSynced: Boolean,
        val isNoteSynced: Boolean,
    ) : SyncStatus {
        val isAllSynced: Boolean = isProgressSynced && isNoteSynced

        override fun toString(): String =
            "BookNote(bookGuid=$bookGuid, isProgressSynced=$isProgressSynced, isNoteSynced=$isNoteSynced)"
    }
}
