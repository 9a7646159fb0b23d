/*
 * Gives fragments two ways to keep content clear of system bars, and a way to size a LinearLayout
 * container from the screen metrics. applyInsets picks its path from
 * ModeChecker.useWindowInsets(). In one path, a WindowInsetsCompat listener copies the top and
 * bottom bar and cutout insets into the container's padding. In the other, the Insetter library
 * pads the container for the status and navigation bars. resizeContainer scales the screen size by
 * fixed ratios into the container's layout params. shouldHandleInsets is true when a subclass's
 * shouldApplyInsets returns true or FragmentUtils.shouldHandleInsets agrees.
 */
package dialog

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import insets.InsetsAware
import dev.chrisbanes.insetter.InsetterApplyTypeDsl
import dev.chrisbanes.insetter.InsetterDsl
import dev.chrisbanes.insetter.applyInsetter
import app.reader.util.DeviceUtils
import app.reader.util.FragmentUtils
import app.reader.util.ModeChecker

/**
 * Fragment 基类：用于处理窗口边距 (Insets) 和容器尺寸
 * 支持横竖屏自适应布局
 */
abstract class InsetsFragment : Fragment(), InsetsAware {

    companion object {
        /**
         * 应用 Insets 到容器，处理系统栏避让
         */
        private fun applyPaddingInsets(container: View, view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            // The combined type mask gives, for each side, the larger of the bar and cutout
            // insets.
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

            // 设置容器内边距
            container.setPadding(
                container.paddingLeft,
                insets.top,  // top inset
                container.paddingRight,
                insets.bottom   // bottom inset
            )

            // Runs the view's own default inset handling and returns its result instead of
            // consuming the insets.
            return ViewCompat.onApplyWindowInsets(view, windowInsets)
        }

        /**
         * 配置 Insets 应用器
         */
        private fun configureInsets(applier: InsetterDsl) {
            // IME insets are left out, so the on-screen keyboard adds no padding here.
            applier.type(ime = false, navigationBars = true, statusBars = true) { configureType(this) }
        }

        /**
         * 配置单个 Insets 类型
         */
        private fun configureType(type: InsetterApplyTypeDsl) {
            type.padding()
        }
    }

    /**
     * 调整容器尺寸以适应屏幕
     * @param container 容器 View
     * @param isPortrait 是否为横屏/平板模式
     */
    fun resizeContainer(container: LinearLayout, isPortrait: Boolean) {
        // requireActivity throws when the fragment is not attached, so call this only while
        // attached.
        val activity = requireActivity()
        val metrics = DeviceUtils.getDeviceMetrics(activity)
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels

        // A true flag picks the first pair: a 2000x1200 screen gives 848x840 for true and 1340x840
        // for false.
        setLayoutSize(
            layout = container,
            isTablet = isPortrait,
            portraitWidth = (screenWidth * 0.424f).toInt(),
            portraitHeight = (screenHeight * 0.7f).toInt(),
            landscapeWidth = (screenWidth * 0.67f).toInt(),
            landscapeHeight = (screenHeight * 0.7f).toInt()
        )
    }

    /**
     * 设置布局尺寸（内部方法）
     */
    private fun setLayoutSize(
        layout: LinearLayout,
        isTablet: Boolean,
        portraitWidth: Int,
        portraitHeight: Int,
        landscapeWidth: Int,
        landscapeHeight: Int
    ) {
        val layoutParams = layout.layoutParams
        layoutParams.width = if (isTablet) portraitWidth else landscapeWidth
        layoutParams.height = if (isTablet) portraitHeight else landscapeHeight
        // Assigning the params back is what makes the view request a layout with the new size.
        layout.layoutParams = layoutParams
    }

    /**
     * 应用 Insets 到容器
     */
    fun applyInsets(container: View) {
        // Window insets mode pads the container through a listener; otherwise Insetter pads it.
        if (ModeChecker.useWindowInsets()) {
            ViewCompat.setOnApplyWindowInsetsListener(container) { view, insets ->
                applyPaddingInsets(container, view, insets)
            }
        } else {
            container.applyInsetter { configureInsets(this) }
        }
    }

    /**
     * 重写此方法控制是否应用 Insets
     */
    override fun shouldHandleInsets(): Boolean {
        return shouldApplyInsets() || FragmentUtils.shouldHandleInsets(this)
    }

    /**
     * 控制是否应用 Insets，默认为 false
     * 子类可重写此方法自定义
     */
    open fun shouldApplyInsets(): Boolean {
        return false
    }

}
