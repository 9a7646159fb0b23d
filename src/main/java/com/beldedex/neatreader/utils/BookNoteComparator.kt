/*
 * Orders book notes by updateTime, newest first, so the most recently edited note sorts ahead;
 * equal times compare as 0.
 */
package com.beldedex.neatreader.utils

import com.beldedex.neatreader.model.BookNote

class BookNoteComparator : Comparator<BookNote> {
    override fun compare(o1: BookNote, o2: BookNote): Int {
        if (o1.updateTime > o2.updateTime) {
            return -1
        } else if (o1.updateTime < o2.updateTime) {
            return 1
        }
        return 0
    }
}
