/*
 * Lists six category colors, each carrying an integer code from 1 to 6.
 */
package com.beldedex.neatreader.r2.model

enum class CategoryColor(val value: Int) {
    GRAY(1),
    BLUE(2),
    GREEN(3),
    PURPLE(4),
    ORANGE(5),
    RED(6)
}
