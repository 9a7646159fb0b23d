/*
 * Pairs the JPG and PNG formats with their lowercase extension strings.
 */
package com.beldedex.neatreader.r2.nrshared.utils

enum class ImageFormat(val value: String) {
    JPG("jpg"),
    PNG("png")
}
