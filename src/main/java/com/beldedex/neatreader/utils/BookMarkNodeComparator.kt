/*
 * Orders BookMarkNode entries by createTime, newest first, with the public compare passing
 * straight to a private helper.
 */
package com.beldedex.neatreader.utils

import com.beldedex.neatreader.model.BookMarkNode

/**
 * 用于给阅读进度的数据按时间倒序排序。
 */
class BookMarkNodeComparator : Comparator<BookMarkNode> {

    override fun compare(o1: BookMarkNode,
                         o2: BookMarkNode): Int {
        return compareByPosition(o1, o2)
    }

    private fun compareByPosition(o1: BookMarkNode, o2: BookMarkNode): Int {
        // A larger createTime returns -1 so it comes first, and equal times give 0.
        return if (o1.createTime > o2.createTime) -1 else if (o1.createTime < o2.createTime) 1 else 0
    }
}
