/*
 * Captures the reader's open position, with an optional bookmark, table-of-contents href and title
 * and a page-info int array, parsed from JSON with a default when no value is given.
 */
package com.beldedex.neatreader.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class OpenPages(
    @SerializedName("currentPosition")
    val currentPosition: CurrentPosition,
    @SerializedName("bookMark")
    val bookMark: BookMarkNode?,
    @SerializedName("tocHref")
    val tocHref: String,
    @SerializedName("tocTitle")
    val tocTitle: String,
    @SerializedName("pageInfo")
    val pageInfo: IntArray
) {
    /**
     * Written by hand because a plain class has no generated toString; contentToString prints the
     * array's elements rather than its identity.
     */
    override fun toString(): String {
        return "OpenPages{" +
                "currentPosition=" + currentPosition +
                ", bookMark='" + bookMark + '\''.toString() +
                ", tocHref='" + tocHref + '\''.toString() +
                ", tocTitle='" + tocTitle + '\''.toString() +
                ", pageInfo=" + pageInfo.contentToString() +
                '}'.toString()
    }

    companion object {
        fun parse(
            value: String?,
            gson: Gson
        ): OpenPages {
            // Null input gives an all-zero CurrentPosition, no bookmark, empty toc strings and a
            // two-element zero page array.
            return if (value != null) gson.fromJson(
                value,
                OpenPages::class.java
            ) else
                OpenPages(CurrentPosition(0,0,0f,0),null, "", "", intArrayOf(0,0))
        }
    }
}
