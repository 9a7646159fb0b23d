package dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar
import com.beldedex.neatreader.r2.nrshared.R
import app.reader.util.DeviceUtils
import app.reader.util.ModeChecker
import logging.Logger

/**
 * 对话框基类
 * 提供通用的对话框生命周期、布局适配和显示控制
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * 显示前先移除相同 tag 的已有 Fragment，并捕获显示时抛出的异常
     */
    override fun show(manager: FragmentManager, s: String?) {
        // Looks up the same tag that is passed to super.show, so only a fragment registered under
        // that exact tag is handled first.
        val prevFragment: Fragment? = manager.findFragmentByTag(s)
        if (prevFragment != null) {
            manager.beginTransaction().remove(prevFragment).commit()
        }
        // A failure while showing is handed to Logger.logError rather than thrown, so callers continue as
        // if the call returned.
        try {
            super.show(manager, s)
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    // 常量定义
    companion object {
        /**
         * Dialogs shown without a tag all share this tag, so a later one finds an earlier one in
         * show.
         */
        private const val TAG_DEFAULT_DIALOG: String = "LOCALE_DEFAULT_DIALOG"
        const val TAG_LOADING_DIALOG: String = "LOADING_DIALOG"

        /**
         * Fractions of screen pixels: on a 1600 x 2560 screen the portrait pair gives 1072 x 1280.
         */
        const val DEFAULT_PORTRAIT_WIDTH_RATIO: Float = 0.67f
        const val DEFAULT_PORTRAIT_HEIGHT_RATIO: Float = 0.5f
        const val DEFAULT_LANDSCAPE_WIDTH_RATIO: Float = 0.424f
        const val DEFAULT_LANDSCAPE_HEIGHT_RATIO: Float = 0.7f

        /**
         * 将 Window Insets 应用于 View 的 margin
         * 设置 top 和 bottom 的 margin 为系统栏的高度
         */
        private fun applyMarginInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            // The cast throws unless the view's parent supplies margin layout params.
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            // Only top and bottom margins change; left and right margins are kept.
            params.topMargin = insets.top  // top inset
            params.bottomMargin = insets.bottom  // bottom inset
            v.layoutParams = params
            return WindowInsetsCompat.CONSUMED
        }
    }

    abstract fun initData()

    abstract fun initView(view: View)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs after super.S0 returns, before the view exists.
        initData()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Runs after super.onViewCreated, so subclasses receive the inflated view.
        initView(view)
    }

    /**
     * 显示对话框
     * @param fragmentManager FragmentManager
     * @param tag 对话框的 tag
     */
    fun showDialog(fragmentManager: FragmentManager?, tag: String? = null) {
        // 先检查 fragmentManager 是否为 null
        if (fragmentManager == null || isAdded) return

        // 使用 dialog 检查对话框状态，避免重复显示
        if (dialog?.isShowing == true) return

        // A null tag falls back to TAG_DEFAULT_DIALOG.
        show(fragmentManager, tag ?: TAG_DEFAULT_DIALOG)
    }

    fun showLoadingDialog(fragmentManager: FragmentManager?) {
        showDialog(fragmentManager, TAG_LOADING_DIALOG)
    }

    /**
     * 关闭对话框
     */
    fun dismissDialog() {
        // Does nothing unless the dialog exists and is showing.
        if (dialog != null && dialog?.isShowing == true) {
            super.dismiss()
        }
    }

    /**
     * 设置对话框大小（比例模式）
     * @param portraitWidthRatio 竖屏宽度比例
     * @param portraitHeightRatio 竖屏高度比例
     * @param landscapeWidthRatio 横屏宽度比例
     * @param landscapeHeightRatio 横屏高度比例
     */
    fun setDialogSize(
        portraitWidthRatio: Float,
        portraitHeightRatio: Float,
        landscapeWidthRatio: Float,
        landscapeHeightRatio: Float
    ) {
        // Non-tablet devices keep the dialog's own window size.
        if (!DeviceUtils.isTablet(requireActivity())) return

        dialog?.window?.let { window ->
            activity?.let { activity ->
                val metrics = DeviceUtils.getDeviceMetrics(activity)
                // Both size pairs come from the current metrics and are truncated by toInt, e.g.
                // 1600 * 0.424 = 678.4 becomes 678.
                val screenWidth = metrics.widthPixels
                val screenHeight = metrics.heightPixels

                DeviceUtils.setWindowSize(
                    activity,
                    window,
                    (screenWidth * portraitWidthRatio).toInt(),
                    (screenHeight * portraitHeightRatio).toInt(),
                    (screenWidth * landscapeWidthRatio).toInt(),
                    (screenHeight * landscapeHeightRatio).toInt()
                )
            }
        }
    }

    /**
     * 设置对话框大小（固定高度模式）
     * @param portraitWidthRatio 竖屏宽度比例
     * @param portraitHeight 竖屏固定高度（像素）
     * @param landscapeWidthRatio 横屏宽度比例
     * @param landscapeHeight 横屏固定高度（像素）
     */
    fun setDialogSizeWithHeight(
        portraitWidthRatio: Float,
        portraitHeight: Int,
        landscapeWidthRatio: Float,
        landscapeHeight: Int
    ) {
        // Returns silently when activity is null, before the tablet check.
        val activity = this.activity ?: return
        if (!DeviceUtils.isTablet(activity)) return

        dialog?.window?.let { window ->
            val metrics = DeviceUtils.getDeviceMetrics(activity)
            val screenWidth = metrics.widthPixels

            // The fixed heights are passed through as pixels without scaling.
            DeviceUtils.setWindowSize(
                activity,
                window,
                (screenWidth * portraitWidthRatio).toInt(),
                portraitHeight,
                (screenWidth * landscapeWidthRatio).toInt(),
                landscapeHeight
            )
        }
    }

    /**
     * 配置状态栏和窗口边距
     */
    protected fun setupInsets(view: View?) {
        // With window insets the view receives margins; otherwise the view is ignored and
        // ImmersionBar is applied to the fragment.
        if (ModeChecker.useWindowInsets()) {
            // 使用 WindowInsets 监听设置边距
            if (view == null) return
            // The listener replaces any listener already set on this view.
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
                applyMarginInsets(v, windowInsets)
            }
        } else {
            // 使用 ImmersionBar 设置状态栏
            val immersionBar = ImmersionBar.with(this)
            immersionBar.fitsSystemWindows(true)
            immersionBar.statusBarColor(R.color.white)
            immersionBar.statusBarDarkFont(true, 0.2f)
            immersionBar.init()
        }
    }

    /**
     * 初始化 ImmersionBar 状态栏
     */
    protected fun initImmersionBar() {
        // Also returns when dialog is null.
        if (ModeChecker.useWindowInsets()) return  // 使用 WindowInsets 时不初始化 ImmersionBar

        val dialog = this.dialog ?: return
        ImmersionBar.destroy(this.requireActivity(), dialog)
    }
}
