/*
 * Bundles the server results for read progress, bookmark and note into one object; create sorts
 * any mix of those response objects into the matching slot, and each has method checks whether its
 * slot holds a code of 1 or 2.
 */
package com.beldedex.neatreader.model

data class ReadInfoResponse(
    var readProgressResponse: ReadProgressUpdateResponse = ReadProgressUpdateResponse(0,"", ""),
    var bookMarkResponse: BookMarkUpdateResponse? = null,
    var noteResponse: NoteUpdateResponse? = null
) {

    companion object Factory {
        /**
         * Arguments of any other type are ignored, and if two of the same type are passed, the
         * later one wins.
         */
        fun create(vararg responses: Any): ReadInfoResponse {
            val ret = ReadInfoResponse()
            responses.forEach {
                when (it) {
                    is ReadProgressUpdateResponse -> {
                        ret.readProgressResponse = it
                    }
                    is BookMarkUpdateResponse -> {
                        ret.bookMarkResponse = it
                    }
                    is NoteUpdateResponse -> {
                        ret.noteResponse = it
                    }
                }
            }

            return ret
        }
    }

    fun hasBookMark(): Boolean {
        return (bookMarkResponse?.code == 1 || bookMarkResponse?.code == 2)
    }

    fun hasNote(): Boolean {
        return noteResponse?.code == 1 ||  noteResponse?.code == 2
    }

    fun hasReadProgress(): Boolean {
        return readProgressResponse.code == 1 ||  readProgressResponse.code == 2
    }

}
