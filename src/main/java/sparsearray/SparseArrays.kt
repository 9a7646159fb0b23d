/*
 * Helpers on SparseArray's parallel keys and values arrays, where the shared DELETED marker flags
 * removed slots. Lookups binary-search the first size keys, so keys must stay sorted, and they
 * treat a deleted slot like a missing key.
 */
@file:JvmName("SparseArrays")

package sparsearray

import containerhelpers.BinarySearch

// Marks a removed slot until the array is compacted
private val DELETED = Any()

public fun SparseArray.compact() {
    gc()
}

public fun getDeleted(): Any = DELETED

fun SparseArray.getOrNull(key: Int): Any? {
    val i = BinarySearch.binarySearch(keys, size, key)
    return if (i >= 0) {
        if (values[i] !== DELETED) values[i] else null
    } else null
}

fun SparseArray.getOrDefault(key: Int, default: Any?): Any? {
    val i = BinarySearch.binarySearch(keys, size, key)
    return if (i >= 0) {
        if (values[i] !== DELETED) values[i] else default
    } else default
}

// Moves the live entries to the front and drops the deleted ones
private fun SparseArray.gc() {
    val n = size
    var o = 0

    val keys = this.keys
    val values = this.values

    // Example: values A, DELETED, B end as A, B with size 2. The key of B moves to index 1 and the
    // freed slot is set to null.
    for (i in 0 until n) {
        val value = values[i]

        if (value !== DELETED) {
            if (i != o) {
                keys[o] = keys[i]
                values[o] = value
                values[i] = null
            }

            o++
        }
    }

    this.garbage = false
    this.size = o
}
