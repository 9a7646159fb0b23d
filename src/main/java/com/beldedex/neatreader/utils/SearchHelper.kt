package com.beldedex.neatreader.utils

/** Holds the current search keyword; matching ignores case. */
object SearchHelper {

    private var keyword: String = ""

    @JvmStatic
    fun setKeyword(input: String) {
        keyword = input.lowercase()
    }

    /** Where the keyword starts in the target, or -1. */
    @JvmStatic
    fun indexOf(target: String?): Int = target?.lowercase()?.indexOf(keyword) ?: -1
}
