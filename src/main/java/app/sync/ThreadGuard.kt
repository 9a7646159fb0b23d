/*
 * Throws IllegalStateException when code runs on the wrong thread, found by comparing the current
 * Looper with the main Looper.
 */
package app.sync

import android.os.Looper

object ThreadGuard {
    private val isMainThread: Boolean
        get() = Looper.getMainLooper() == Looper.myLooper()

    fun assertBackgroundThread() {
        if (isMainThread) {
            throw IllegalStateException("当前操作不在子线程!")
        }
    }

    fun assertMainThread() {
        if (!isMainThread) {
            throw IllegalStateException("当前操作不在主线程: ${Thread.currentThread()}")
        }
    }
}
