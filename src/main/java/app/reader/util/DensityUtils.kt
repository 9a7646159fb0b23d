/*
 * Converts between dp, sp and pixels using the context's display metrics: dp uses density and sp
 * uses scaledDensity. The Int-returning conversions add 0.5 before truncating, so positive values
 * round to the nearest whole number.
 */
package app.reader.util

import android.content.Context

object DensityUtils {

    fun dpToPx(context: Context, dp: Float): Float {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f)
    }

    fun pxToDp(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.density
        // For example, 100 px at density 3 gives 33.33 + 0.5 = 33.83, which truncates to 33.
        return (px / scale + 0.5f).toInt()
    }

    fun spToPx(context: Context, sp: Float): Int {
        val scale = context.resources.displayMetrics.scaledDensity
        return (sp * scale + 0.5f).toInt()
    }

    fun pxToSp(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.scaledDensity
        return (px / scale + 0.5f).toInt()
    }

    fun dp2px(context: Context, dp: Float) = dpToPx(context, dp)
    fun px2sp(context: Context, px: Float) = pxToSp(context, px)
    fun sp2px(context: Context, sp: Float) = spToPx(context, sp)
}
