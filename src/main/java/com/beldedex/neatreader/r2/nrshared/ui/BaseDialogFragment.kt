/*
 * Abstract base for dialog fragments whose J0 and h1 overrides call the subclass hooks
 * onDialogCreated and initViews after their super calls. showDialog and showLoadingDialog avoid a
 * second show and go through the n2 override, which first removes any fragment already under the
 * same tag and logs failures instead of throwing. The sizing helpers return early off tablets and
 * scale the display's pixel size by the given ratios.
 */
package com.beldedex.neatreader.r2.nrshared.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.utils.ScreenUtils
import logging.Logger

/**
 * DialogFragment基类
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * These width ratios match the literals in BaseFragment.resizeContainer (0.67 portrait, 0.424
     * landscape).
     */
    companion object {
        const val TAG_LOADING_DIALOG = "LOADING_DIALOG"
        /**
         * Used when showDialog gets a null tag, so that path always passes n2 a non-null tag.
         */
        private const val TAG_DEFAULT_DIALOG = "LOCALE_DEFAULT_DIALOG"

        const val DEFAULT_PORTRAIT_WIDTH_RATIO = 0.67f
        const val DEFAULT_PORTRAIT_HEIGHT_RATIO = 0.5f
        const val DEFAULT_LANDSCAPE_WIDTH_RATIO = 0.424f
        const val DEFAULT_LANDSCAPE_HEIGHT_RATIO = 0.7f
    }

    /**
     * 初始化视图
     */
    abstract fun initViews(view: View)

    /**
     * 弹框创建完成回调
     */
    abstract fun onDialogCreated()

    /**
     * onDialogCreated runs only after super.J0 returns.
     */
    override fun J0(savedInstanceState: Bundle?) {
        super.J0(savedInstanceState)
        onDialogCreated()
    }

    override fun h1(view: View, savedInstanceState: Bundle?) {
        super.h1(view, savedInstanceState)
        initViews(view)
    }

    /**
     * 使用 FragmentManager 展示 Dialog，并确保只展示一次
     */
    fun showDialog(fragmentManager: FragmentManager?, tag: String? = null) {
        if (fragmentManager == null) return

        // 避免重复显示同一个 Fragment
        val d = g2()

        // With a dialog present, it shows only if t0() is false and the dialog is not showing. A
        // second call while the first is visible therefore does nothing. With no dialog it always
        // shows.
        if (d != null) {
            if (!t0() && !d.isShowing) {
                n2(fragmentManager, tag ?: TAG_DEFAULT_DIALOG)
            }
        } else {
            n2(fragmentManager, tag ?: TAG_DEFAULT_DIALOG)
        }
    }

    /**
     * 展示加载中弹窗
     */
    fun showLoadingDialog(fragmentManager: FragmentManager?) {
        showDialog(fragmentManager, TAG_LOADING_DIALOG)
    }

    override fun Q0() {
        super.Q0()
    }

    /**
     * Removing the old fragment in its own transaction before super.n2 keeps one tag from mapping
     * to two fragments. An exception from super.n2 is only logged.
     */
    override fun n2(manager: FragmentManager, tag: String?) {
        // 若已存在同 tag 的 Fragment，主动移除，避免重复展示
        val existingFragment = manager.f(tag)
        if (existingFragment != null) {
            manager.b().l(existingFragment).h()
        }
        try {
            super.n2(manager, tag)
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    /**
     * 为弹窗内容维持状态栏
     */
    protected fun initStatusBar() {
        val bar = ImmersionBar.t0(this)
        bar.k(true)
        bar.k0(R.color.white)
        bar.m0(true, .2f)
        bar.I()
    }

    /**
     * 对弹窗应用状态栏配置
     */
    protected fun applyStatusBarToDialog() {
        // Does nothing when g2() returns null.
        val dialog = g2()
        if (dialog != null) {
            val activity = G1()
            ImmersionBar.f(activity, dialog)
        }
    }

    /**
     * 设置弹框大小（按比例）
     */
    fun setDialogSizeRatio(
        widthRatio: Float,
        heightRatio: Float,
        otherLandscapeWidthRatio: Float,
        otherLandscapeHeightRatio: Float
    ) {
        // Example: on a 1600x2560 display, 0.67 and 0.5 give 1072x1280, and 0.424 and 0.7 give
        // 678x1792. toInt truncates 678.4 to 678.
        val activity = G1()
        // 非平板设备不设置自定义尺寸
        if (!ScreenUtils.isTablet(activity)) return
        val window = g2()?.window ?: return
        val hostActivity = this.M() ?: return
        val displayMetrics = ScreenUtils.getDisplayMetrics(hostActivity)

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val width = (screenWidth * widthRatio).toInt()
        val height = (screenHeight * heightRatio).toInt()
        val landWidth = (screenWidth * otherLandscapeWidthRatio).toInt()
        val landHeight = (screenHeight * otherLandscapeHeightRatio).toInt()
        ScreenUtils.setDialogLayout(hostActivity, window, width, height, landWidth, landHeight)
    }

    /**
     * 设置弹框宽度（按屏幕比例）与高度
     */
    fun setDialogWidth(
        widthRatio: Float,
        height: Int,
        otherLandscapeWidthRatio: Float,
        otherLandscapeHeight: Int
    ) {
        // Only widths are ratio-based here. Heights pass through as pixel values unchanged.
        val activity = this.M() ?: return

        // 非平板设备不设置自定义尺寸
        if (!ScreenUtils.isTablet(activity)) return

        val window = g2()?.window ?: return
        val displayMetrics = ScreenUtils.getDisplayMetrics(activity)

        val widthPixels = displayMetrics.widthPixels
        val width = (widthPixels * widthRatio).toInt()
        val landWidth = (widthPixels * otherLandscapeWidthRatio).toInt()

        ScreenUtils.setDialogLayout(activity, window, width, height, landWidth, otherLandscapeHeight)
    }

    /**
     * 手动解除对话框展示
     */
    fun dismissIfShowing() {
        // super.e2() is called directly, so any subclass override of e2 is bypassed.
        if (g2() != null && g2().isShowing) {
            super.e2()
        }
    }
}
