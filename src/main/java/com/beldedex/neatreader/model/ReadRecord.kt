/*
 * Common shape for per-book reading records, each keyed by book guid with a progress string; notes
 * and bookmarks add their own payload string.
 */
package com.beldedex.neatreader.model

interface ReadRecord {
    val bookGuid: String
    val progressStr: String

    data class BookNote(
        override val bookGuid: String,
        override val progressStr: String,
        val noteStr: String
    ) : ReadRecord

    /**
     * Carries only the shared guid and progress fields, with no extra payload.
     */
    data class ReadProgress(override val bookGuid: String, override val progressStr: String) :
        ReadRecord

    data class BookMark(
        override val bookGuid: String,
        override val progressStr: String,
        val bookMarkStr: String
    ) :
        ReadRecord
}
