/*
 * Orders shelf books most recent first, using lastReadTime, or createTime when lastReadTime is 0.
 */
package com.beldedex.neatreader.utils

import com.beldedex.neatreader.model.ShelfBook

class ShelfBookComparator : Comparator<ShelfBook> {
    override fun compare(o1: ShelfBook, o2: ShelfBook): Int {
        // For example, an unread book created at 500 sorts ahead of a book last read at 300.
        val o1Time = if (o1.lastReadTime != 0L) {
            o1.lastReadTime
        } else {
            o1.createTime
        }

        val o2Time = if (o2.lastReadTime != 0L) {
            o2.lastReadTime
        } else {
            o2.createTime
        }

        when {
            o1Time > o2Time -> {
                return -1
            }
            o1Time < o2Time -> {
                return 1
            }
            else -> {
                return 0
            }
        }
    }
}
