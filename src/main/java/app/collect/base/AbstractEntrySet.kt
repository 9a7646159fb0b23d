/*
 * Routes the set's final contains and remove through hooks. Membership is decided only by a
 * subclass's containsEntryInternal, while removal falls back to the superclass remove unless
 * removeEntry is overridden.
 */
package app.collect.base

import f8.d_2

abstract class AbstractEntrySet : d_2<MutableMap.MutableEntry<Any?, Any?>>() {

    abstract fun containsEntryInternal(entry: Map.Entry<Any?, Any?>): Boolean

    fun containsEntry(element: Map.Entry<Any?, Any?>): Boolean = containsEntryInternal(element)

    final override fun contains(element: MutableMap.MutableEntry<Any?, Any?>): Boolean {
        return containsEntry(element)
    }

    /**
     * Overriding this is the only way to change remove, since that override is final.
     */
    open fun removeEntry(entry: MutableMap.MutableEntry<Any?, Any?>): Boolean = super.remove(entry)

    final override fun remove(element: MutableMap.MutableEntry<Any?, Any?>): Boolean {
        return removeEntry(element)
    }
}
