package app.reader.util

import android.view.View

/**
 * 双击点击保护
 */
object ClickGuard {
    private var lastClickTime: Long = 0
    private const val MIN_CLICK_DELAY_TIME = 500
    fun isNotDoubleClick(): Boolean {
            val currentTime = System.currentTimeMillis()
            // Needs at least 500 ms since the previous read. For example, reads at 0, 300 and 900
            // ms give true, false, true.
            val bool = if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) true else false
            // Updated on rejected reads too, so taps under 500 ms apart stay blocked.
            lastClickTime = currentTime
            return bool
        }

    /**
     * Locks the view against taps for the guard's delay (lock = true), or unlocks it at once.
     */
    fun lockView(v: View, lock: Boolean) {
        v.isEnabled = !lock
        if (lock) v.postDelayed({ v.isEnabled = true }, MIN_CLICK_DELAY_TIME.toLong())
    }

    fun setVisible(v: View, isVisible: Boolean) {
        if (isVisible) {
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }
    }
}
