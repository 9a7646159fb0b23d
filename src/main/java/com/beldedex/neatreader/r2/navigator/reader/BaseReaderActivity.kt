/*
 * Keeps the display awake while a reader screen is in the foreground and lets it sleep after an
 * idle period. onResume keeps the screen on and restarts the countdown from autoHideDelay, onPause
 * allows screen-off and stops it, and touches pause and restart it. Subclasses supply the delay,
 * the corner hit test and the back and exit hooks.
 */
package com.beldedex.neatreader.r2.navigator.reader

import android.os.CountDownTimer
import android.view.MotionEvent
import app.reader.util.FragmentUtils
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.BookUtils
import logging.Logger

abstract class BaseReaderActivity : BaseActivity() {

  companion object {
    const val NO_REFRESH = -1
    const val ADD_ASSOCIATE_REFRESH = 1
    const val CLOSE_LOGIN = 2
    const val TOP_LEFT = 3
    const val BOTTOM_RIGHT = 4
    const val CLOSE_REFRESH_READ_TIME = 5
  }

  // 5, 15 and 30 minutes
  private val shortTimeoutMs = 300000L
  private val mediumTimeoutMs = 900000L
  private val longTimeoutMs = 1800000L
  private var hideTimer: CountDownTimer? = null
  /**
   * Area code from hitTestArea for the latest dispatched touch, set before the event is handled;
   * subclasses can read it but only this class writes it.
   */
  protected var touchArea = -1
    private set
  protected var refreshFlag = NO_REFRESH

  abstract val autoHideDelay: Int
  abstract fun onTouchContinue()
  abstract fun handleCornerTap(corner: Int)
  abstract fun hitTestArea(x: Int, y: Int): Int
  abstract fun onBeforeExit()
  abstract fun isBackBlocked(): Boolean

  /**
   * The tick interval equals the full length, so only onFinish does work: it lets the screen turn
   * off once the idle time runs out.
   */
  private class HideTimer(millis: Long, private val activity: BaseReaderActivity) : CountDownTimer(millis, millis) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
      BookUtils.allowScreenOff(activity.window)
    }
  }

  private fun cancelHideTimer() {
    hideTimer?.cancel()
  }

  private fun resumeHideTimer() {
    hideTimer?.start()
  }

  /**
   * Maps the delay in minutes to milliseconds; 0 leaves no timer, and any value other than 5, 15
   * or 30 gets 30 minutes, so 10 gives 1800000 ms.
   */
  private fun startHideTimer(time: Int) {
    Logger.log("count设置, 时间为: $time")
    if (time == 0) return
    val finalTime = when (time) {
      5 -> shortTimeoutMs
      15 -> mediumTimeoutMs
      30 -> longTimeoutMs
      else -> longTimeoutMs
    }
    // An existing timer is kept as is, which is why resetHideTimer clears the field first.
    if (hideTimer == null) {
      hideTimer = HideTimer(finalTime, this)
      hideTimer?.start()
    }
  }

  fun resetHideTimer(time: Int) {
    cancelHideTimer()
    hideTimer = null
    startHideTimer(time)
  }

  /**
   * Open fragments get the back press first, then isBackBlocked can stop it; only otherwise does
   * onBeforeExit run and the activity finish.
   */
  override fun onBackPressed() {
    if (FragmentUtils.handleBackPressed(this)
      || isBackBlocked()
    ) {
      return
    }
    super.onBackPressed()
    onBeforeExit()
    finish()
  }

  override fun onPause() {
    super.onPause()
    BookUtils.allowScreenOff(window)
    cancelHideTimer()
  }

  override fun onResume() {
    super.onResume()
    BookUtils.keepScreenOn(window)
    resetHideTimer(autoHideDelay)
  }

  /**
   * ACTION_DOWN pauses the countdown, and ACTION_UP or ACTION_CANCEL starts it again from its full length. Other
   * actions landing in a corner area are passed to handleCornerTap and consumed here, so they
   * never reach the views.
   */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    touchArea = hitTestArea(ev.rawX.toInt(), ev.rawY.toInt())
    when (ev.action) {
      MotionEvent.ACTION_DOWN -> cancelHideTimer()
      MotionEvent.ACTION_CANCEL -> resumeHideTimer()
      MotionEvent.ACTION_UP -> {
        resumeHideTimer()
        onTouchContinue()
        return super.dispatchTouchEvent(ev)
      }
      else -> {
        if (touchArea == TOP_LEFT || touchArea == BOTTOM_RIGHT) {
          handleCornerTap(touchArea)
          return true
        }
        onTouchContinue()
      }
    }
    return super.dispatchTouchEvent(ev)
  }
}
