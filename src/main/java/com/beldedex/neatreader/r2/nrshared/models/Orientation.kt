/*
 * Enumerates screen orientations, each carrying its lowercase string form.
 */
package com.beldedex.neatreader.r2.nrshared.models

enum class Orientation(var value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape")
}
