package math

import kotlin.math.roundToInt

object ProgressPercent {
    /** A percentage as a whole number from 0 to 100. */
    fun percent(value: Float): Int = value.roundToInt().coerceIn(0, 100)
}
