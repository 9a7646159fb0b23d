package unsigned

@JvmInline
value class UShort internal constructor(internal val data: Short) : Comparable<UShort> {
    companion object {
        /**
         * A constant holding the minimum value an instance of UShort can have.
         */
        val MIN_VALUE: UShort = UShort(0)

        /**
         * A constant holding the maximum value an instance of UShort can have.
        */
        val MAX_VALUE: UShort = UShort((-1).toShort())

        /**
         * The number of bytes used to represent an instance of UShort in a binary form.
         */
        const val SIZE_BYTES = 2

        /**
         * The number of bits used to represent an instance of UShort in a binary form.
         */
        const val SIZE_BITS = 16
    }

    /**
     * Masking with 0xffff drops sign extension, so data -1 compares as 65535 and sorts above 1.
     */
    override fun compareTo(other: UShort): Int = (this.data.toInt() and 0xffff).compareTo(other.data.toInt() and 0xffff)
    override fun toString(): String = (data.toInt() and 0xffff).toString()
}
