/*
 * Iterators over a SparseArray's keys and values in index order. Each checks its index against
 * size() on every hasNext call, so the walk follows the array's current size.
 */
@file:JvmName("SparseArrayIterators")

package sparsearray

public fun SparseArray.keyIterator(): IntIterator {
    return object : IntIterator() {
        private var index = 0

        override fun nextInt(): Int {
            return keyAt(index++)
        }

        override fun hasNext(): Boolean {
            return index < size()
        }
    }
}

public fun SparseArray.valueIterator(): Iterator<Any?> {
    return object : Iterator<Any?> {
        private var index = 0

        override fun hasNext(): Boolean {
            return index < size()
        }

        override fun next(): Any? {
            return valueAt(index++)
        }
    }
}
