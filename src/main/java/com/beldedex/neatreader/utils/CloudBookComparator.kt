/*
 * Orders CloudBook items by createUnixTime, newest first.
 */
package com.beldedex.neatreader.utils

import com.beldedex.neatreader.model.CloudBook

/**
 * 用于给云端书籍按时间倒序排序。
 */
class CloudBookComparator : Comparator<CloudBook> {

    override fun compare(o1: CloudBook,
                         o2: CloudBook): Int {
        return compareByTime(o1, o2)
    }

    private fun compareByTime(o1: CloudBook, o2: CloudBook): Int {
        // Returns -1 when o1 is newer so it sorts ahead, and 0 for equal times.
        return if (o1.createUnixTime > o2.createUnixTime) -1 else if (o1.createUnixTime < o2.createUnixTime) 1 else 0
    }
}
