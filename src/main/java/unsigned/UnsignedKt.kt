package unsigned

/** Compares [v1] and [v2] as unsigned values. */
public fun uintCompare(v1: Int, v2: Int): Int = (v1 xor Int.MIN_VALUE).compareTo(v2 xor Int.MIN_VALUE)

/** Compares [v1] and [v2] as unsigned values. */
public fun ulongCompare(v1: Long, v2: Long): Int = (v1 xor Long.MIN_VALUE).compareTo(v2 xor Long.MIN_VALUE)

/** Converts [v], read as an unsigned value, to a string in the given [radix]. */
public fun ulongToString(v: Long, radix: Int): String {
    // Non-negative values print the same signed or unsigned.
    if (v >= 0) return v.toString(radix)
    // Halving with ushr makes the value non-negative so signed division works. For v = -1, radix
    // 10, quotient is 1844674407370955160 and rem is 15.
    val quotient = ((v ushr 1) / radix) shl 1
    val rem = v - quotient * radix
    // rem is below 2 * radix, so one correction suffices: here div becomes 1844674407370955161 and
    // r becomes 5.
    val (div, r) = if (rem >= radix) (quotient + 1) to (rem - radix) else quotient to rem

    // after the above transformation `r` is in `0..Long.MAX_VALUE` range,
    // so can be converted to string via regular [Long.toString] which is faster.
    return div.toString(radix) + r.toString(radix)
}
