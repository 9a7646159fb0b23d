package unsigned

/**
 * An array of [UShort] values, exposed as a read-only collection.
 */
@JvmInline
value class UShortArray @PublishedApi internal constructor(@PublishedApi internal val storage: ShortArray) : Collection<UShort> {

    /**
     * Elements start at zero.
     */
    constructor(size: Int) : this(ShortArray(size))

    /**
     * Returns the element at the specified [index] in the array.
     */
    operator fun get(index: Int): UShort = UShort(storage[index])

    /**
     * Only the raw 16 bits are stored; no range check is needed.
     */
    operator fun set(index: Int, value: UShort) { storage[index] = value.data }

    /**
     * Returns the number of elements in the array.
     */
    override val size: Int get() = storage.size

    /**
     * Creates an iterator over the elements of the array.
     */
    override fun iterator(): Iterator<UShort> = ElementIterator(storage)

    /**
     * Returns `true` if [element] is found in the array.
     */
    override fun contains(element: UShort): Boolean = storage.contains(element.data)

    /**
     * Returns `true` if all elements of the [elements] collection are present in this array.
     * If [elements] is empty, returns `true`.
     */
    override fun containsAll(elements: Collection<UShort>): Boolean {
        // An empty collection is contained in any array, including an empty one.
        if (elements.isEmpty()) return true
        // Viewed as Collection<*> so each element's type is tested at runtime; any element that is
        // not a UShort yields false.
        for (x in elements as Collection<*>) if (x !is UShort || !storage.contains(x.data)) return false
        return true
    }

    /**
     *  Returns `true` if the array is empty.
     */
    override fun isEmpty(): Boolean = storage.size == 0

    /**
     * Shows the signed storage, so 65535 prints as -1 here.
     */
    override fun toString(): String = "UShortArray(storage=${storage.contentToString()})"

    private class ElementIterator(private val array: ShortArray) : Iterator<UShort> {
        private var index = 0

        override fun hasNext(): Boolean = index < array.size

        fun nextElement(): UShort {
            val current = index
            // Past the end this throws with the failing index as the message, and the index is not
            // advanced.
            if (current >= array.size) throw NoSuchElementException(index.toString())
            index = current + 1
            return UShort(array[current])
        }

        override fun next(): UShort = nextElement()
    }
}
