/*
 * Throttles clicks app-wide through one shared timestamp, and switches a view between VISIBLE and
 * GONE.
 */
package com.beldedex.neatreader.r2.nrshared.utils

import android.view.View

object ClickUtils {

    // 点击间隔时间
    private const val MIN_CLICK_DELAY_TIME = 500
    private var lastClickTime: Long = 0L

    /**
     * Every call resets the timestamp, whether or not it is allowed. For example, calls 300 ms and
     * then 900 ms after an allowed click: the first is refused, and the second is allowed because
     * 600 ≥ 500.
     */
    fun isClickAllowed(): Boolean {
        // 当前毫秒时间
        val currentTime = System.currentTimeMillis()
        // 当前时间与上次时间间隔
        val flag = (currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME
        // 点击后当前时间变为上次点击时间
        lastClickTime = currentTime

        return flag
    }

    fun setViewVisible(v: View, visible: Boolean) {
        if (visible) {
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }
    }

}
