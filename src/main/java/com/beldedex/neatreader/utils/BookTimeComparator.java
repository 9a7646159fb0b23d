/*
 * Orders shelf books newest first by last-read time, falling back to creation time for books never
 * read, with nulls placed last; compare casts both arguments to ShelfBook.
 */
package com.beldedex.neatreader.utils;

import com.beldedex.neatreader.model.ShelfBook;

import java.util.Comparator;

public final class BookTimeComparator implements Comparator {
    public int compareByTime(ShelfBook first, ShelfBook second) {
        if (first == null) {
            return 1;
        } else if (second == null) {
            return -1;
        } else {
            // A zero last-read time counts as unread. For example, book A read at 500 and book B
            // never read but created at 700 give B first.
            long firstTime = first.getLastReadTime() != 0L ? first.getLastReadTime() : first.getCreateTime();
            long secondTime = second.getLastReadTime() != 0L ? second.getLastReadTime() : second.getCreateTime();
            if (firstTime > secondTime) {
                return -1;
            } else {
                return firstTime < secondTime ? 1 : 0;
            }
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTime((ShelfBook)o1, (ShelfBook)o2);
    }
}
