package com.beldedex.neatreader.utils

/**
 * Callers still build their log strings, but the content is always discarded.
 */
object LogUtils {

    // Intentionally a no-op.
    fun log(tag: String, content: String) {
    }

}
