package com.beldedex.neatreader.r2.nrshared.utils

import java.util.Locale

/**
 * Byte counts as short text in 1024 steps: 500 -> "500B", 524288 -> "512K", 1610612736 -> "1.5G".
 * One decimal is kept unless it is zero; the decimal mark follows the default locale ("1,5G").
 */
object SizeConverter {

    object BTrim {
        private const val UNITS = "BKMGT"

        fun convert(size: Long): String {
            var value = size.toDouble()
            var unit = 0
            while (value >= 1024 && unit < UNITS.length - 1) {
                value /= 1024
                unit++
            }
            val text = String.format(Locale.getDefault(), "%.1f", value)
            val trimmed = if (text.endsWith("0")) text.substring(0, text.length - 2) else text
            return trimmed + UNITS[unit]
        }

        fun convert(size: Int): String = convert(size.toLong())
    }
}
