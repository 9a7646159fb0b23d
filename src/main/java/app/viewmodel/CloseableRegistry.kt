/*
 * Holds closeables by key, closing each one when it is replaced or when the registry closes;
 * anything added after closing is closed at once instead of stored.
 */
package app.viewmodel

class CloseableRegistry {

    @Volatile
    private var closed: Boolean = false
    private val syncLock = SyncLock()
    private val closeableMap: MutableMap<String, AutoCloseable> = LinkedHashMap()
    private val closeableSet: MutableSet<AutoCloseable> = LinkedHashSet()

    private fun closeQuietly(closeable: AutoCloseable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    fun setCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeQuietly(closeable)
            return
        }

        // closed is checked again under the lock because close() may have run since the first
        // check; in that case the new closeable itself is closed rather than stored.
        var old: AutoCloseable? = null
        synchronized(syncLock) {
            old = if (closed) closeable else closeableMap.put(key, closeable)
        }
        // Closing runs outside the lock; old is the value replaced under the same key, or null for
        // a new key.
        closeQuietly(old)
    }

    /**
     * 清除所有可关闭对象
     */
    fun close() {
        if (closed.not()) {
            closed = true
            synchronized(syncLock) {
                for (value in closeableMap.values) {
                    closeQuietly(value)
                }
                for (value in closeableSet) {
                    closeQuietly(value)
                }
                closeableSet.clear()
            }
        }
    }


    fun getCloseable(key: String): AutoCloseable? {
        synchronized(syncLock) { return closeableMap[key] }
    }
}
