/*
 * Abstract base for fragments. Its Q0 override calls onViewReady after super. resizeContainer
 * sizes a LinearLayout to fractions of the display by orientation, and configSystemUiHeight
 * applies status and navigation bar insets through the insetter library. For FullScreenAware it
 * reports full screen when a subclass opts in through shouldHideSystemUi or when
 * FragmentBackHelper.childHandlesBack returns true for this fragment.
 */
package com.beldedex.neatreader.r2.nrshared.ui

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.beldedex.neatreader.r2.nrshared.interfaces.FullScreenAware
import com.beldedex.neatreader.r2.nrshared.utils.FragmentBackHelper
import com.beldedex.neatreader.r2.nrshared.utils.ScreenUtils
import insetter.applyInsetter

/**
 * Fragment基类
 */
abstract class BaseFragment : Fragment(), FullScreenAware {
    /**
     * 视图准备完成回调
     */
    abstract fun onViewReady()

    override fun Q0() {
        super.Q0()
        onViewReady()
    }

    /**
     * 设置容器尺寸
     */
    private fun setContainerSize(
        container: LinearLayout,
        isLandscape: Boolean,
        widthL: Int,
        heightL: Int,
        widthP: Int,
        heightP: Int
    ) {
        val layoutParams = container.layoutParams
        layoutParams.width = if (isLandscape) widthL else widthP
        layoutParams.height = if (isLandscape) heightL else heightP
        container.layoutParams = layoutParams
    }

    /**
     * 根据屏幕方向调整容器大小
     */
    fun resizeContainer(container: LinearLayout, isLandscape: Boolean) {
        val activity = G1()
        val displayMetrics = ScreenUtils.getDisplayMetrics(activity)
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels

        // Height is 0.7 of screen height in both orientations, and only the width changes.
        // Example: a 1600 px wide display gives 678 in landscape and 1072 in portrait.
        setContainerSize(
            container,
            isLandscape,
            (widthPixels * 0.424f).toInt(),
            (heightPixels * 0.7f).toInt(),
            (widthPixels * 0.67f).toInt(),
            (heightPixels * 0.7f).toInt()
        )
    }

    /**
     * 配置系统导航栏/状态栏区域
     */
    fun configSystemUiHeight(container: View) {
        container.applyInsetter {
            // consume() marks these insets as consumed by this container.
            type(navigationBar = true, statusBar = true) { consume() }
        }
    }

    /**
     * 是否需要隐藏系统 UI（状态栏/导航栏）
     */
    open fun shouldHideSystemUi(): Boolean = false

    override fun isFullScreen(): Boolean {
        return shouldHideSystemUi() || FragmentBackHelper.childHandlesBack(this)
    }
}
