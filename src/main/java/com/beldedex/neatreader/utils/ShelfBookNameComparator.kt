/*
 * Orders ShelfBook items by bookName, ascending, through compareValues.
 */
package com.beldedex.neatreader.utils

import com.beldedex.neatreader.model.ShelfBook

class ShelfBookNameComparator : Comparator<ShelfBook> {

    override fun compare(o1: ShelfBook, o2: ShelfBook): Int {
        return compareByName(o1, o2)
    }

    private fun compareByName(o1: ShelfBook, o2: ShelfBook): Int {
        try {
            val s1 = o1.bookName
            val s2 = o2.bookName
            // A book with no name sorts before the named ones.
            return compareValues(s1, s2)
        } catch (e: Exception) {
        }

        // Reached only when reading or comparing the names throws. The pair is then treated as
        // equal.
        return 0
    }
}
