/*
 * Enumerates reading directions, each carrying its lowercase string form.
 */
package com.beldedex.neatreader.r2.nrshared.models

enum class ReaderMode(var value: String) {
    HORIZONTAL("horizontal"),
    VERTICAL("vertical")
}
