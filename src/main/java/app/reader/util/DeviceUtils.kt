/*
 * Works out the device's orientation and whether it counts as a tablet, and uses that to set
 * window brightness, dialog window sizes and LinearLayout child widths. The tablet test joins two
 * checks: the physical diagonal worked out from getDisplayMetrics, and the configuration size
 * class from isLargeScreen. The width setters do nothing unless that test passes, and they choose
 * a width from the orientation name. Brightness is written to the activity window's attributes but
 * read from the system setting. The one-line members at the end only forward to these methods.
 */
package app.reader.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import java.math.BigDecimal
import kotlin.math.pow
import kotlin.math.sqrt

object DeviceUtils {

    /**
     * Fills a new DisplayMetrics on each call, so each tablet check measures the display again.
     */
    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        return dm
    }

    fun getOrientationName(context: Context): String {
        val configuration = context.resources
        // Any orientation other than landscape, including undefined, is reported as portrait.
        return if (configuration != null && configuration.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Orientation.LANDSCAPE.value
        } else {
            Orientation.PORTRAIT.value
        }
    }

    /**
     * Diagonal in inches, rounded up to one decimal. E.g. 1200x1920 px at 240 dpi gives 5x8 in,
     * sqrt(89)=9.43, so 9.5.
     */
    fun isTablet(activity: Activity): Boolean {
        val dm = getDisplayMetrics(activity)
        // Pixels divided by dots per inch gives each side in inches, and each axis uses its own
        // dpi, which can differ. The squares feed Pythagoras for the diagonal.
        val x = (dm.widthPixels / dm.xdpi).toDouble().pow(2.0).toFloat()
        val y = (dm.heightPixels / dm.ydpi).toDouble().pow(2.0).toFloat()
        val screenInches = sqrt((x + y).toDouble()).toFloat() // 屏幕尺寸
        val decimalFormat = BigDecimal(screenInches.toDouble())
        // ROUND_UP rounds away from zero, so a 7.61 inch diagonal becomes 7.7 and passes the
        // threshold below.
        val screenSize: Float =
            java.lang.Float.parseFloat(decimalFormat.setScale(1, BigDecimal.ROUND_UP).toString())

        // Needs both the large size class and at least 7.7 inches.
        return isLargeScreen(activity) && screenSize >= 7.7f
    }

    fun isLargeScreen(context: Context): Boolean {
        // Infix and binds tighter than >=, so the masked size class is compared; large and xlarge
        // both pass.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun setScreenBrightness(activity: Activity, brightness: Int) {
        val window = activity.window
        val layoutParams = window.attributes

        // -1 hands brightness back to the system setting; otherwise 0..100 maps to 0.0..1.0, e.g.
        // 60 gives 0.6.
        if (brightness == -1) {
            layoutParams.screenBrightness = -1F
        } else {
            layoutParams.screenBrightness = brightness / 100f
        }

        // Assigning the params back is what makes the window apply the new brightness.
        window.attributes = layoutParams
    }

    /**
     * Returns the raw system setting, or 0 when it cannot be read.
     */
    fun getScreenBrightness(context: Context?, showPromptWhenError: Boolean): Float {
        var brightness = 0f
        try {
            // Any exception from this read, such as a missing setting, leaves the result at 0.
            brightness = Settings.System.getInt(context?.contentResolver, Settings.System.SCREEN_BRIGHTNESS).toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            // The toast is shown only on request, and context may be null at this point.
            if (showPromptWhenError) {
                ToastHelper.getInstance().showLong(
                    context, context?.getString(R.string.error_screen_brightness)
                )
            }
        }

        return brightness
    }

    /**
     * The two width and height pairs go straight to setLayout, landscape pair first, and the
     * orientation picks which pair is used.
     */
    fun setDialogLayout(context: Context, window: Window, landscapeWidth: Int, landscapeHeight: Int, portraitWidth: Int, portraitHeight: Int) {
        if (getOrientationName(context) == Orientation.LANDSCAPE.value) {
            window.setLayout(landscapeWidth, landscapeHeight)
        } else {
            window.setLayout(portraitWidth, portraitHeight)
        }
    }

    /**
     * Only applies on tablets. Each view's layoutParams must be LinearLayout.LayoutParams or the
     * cast throws. Reassigning them triggers a relayout.
     */
    fun setLinearWidthByOrientation(activity: Activity, views: Array<View>, landscapeWidth: Int, portraitWidth: Int) {
        // On a device that is not a tablet the views keep their current widths.
        if (isTablet(activity)) {
            for (component in views) {
                val lnp = component.layoutParams as LinearLayout.LayoutParams
                if (getOrientationName(activity) == Orientation.LANDSCAPE.value) {
                    lnp.width = landscapeWidth
                } else {
                    lnp.width = portraitWidth
                }
                component.layoutParams = lnp
            }
        }
    }

    /**
     * Like the method above, but one width is used whatever the orientation. It has the same
     * tablet gate and the same LinearLayout.LayoutParams cast rule.
     */
    fun setLinearWidth(activity: Activity, views: Array<View>, width: Int) {
        if (isTablet(activity)) {
            for (component in views) {
                val lnp = component.layoutParams as LinearLayout.LayoutParams
                lnp.width = width
                component.layoutParams = lnp
            }
        }
    }


    /**
     * isRotationAllowed is just the tablet test, and deviceDescription is the only alias that
     * forwards outside this object, to DeviceInfo2.
     */
    fun getDeviceMetrics(activity: Activity) = getDisplayMetrics(activity)
    fun getOrientation(context: Context) = getOrientationName(context)
    fun getScreenOrientation(context: Context) = getOrientationName(context)
    fun isRotationAllowed(activity: Activity) = isTablet(activity)
    fun getBrightness(context: Context?, showPromptWhenError: Boolean) = getScreenBrightness(context, showPromptWhenError)
    fun deviceDescription(context: Context) = DeviceInfo2.getPlatformName(context)
    /**
     * a and b are the landscape width and height, and c and d are the portrait width and height.
     */
    fun setWindowSize(context: Context, window: Window, a: Int, b: Int, c: Int, d: Int) = setDialogLayout(context, window, a, b, c, d)
    fun applyDialogSize(context: Context, window: Window, a: Int, b: Int, c: Int, d: Int) = setDialogLayout(context, window, a, b, c, d)
    fun setDialogWindowSize(context: Context, window: Window, a: Int, b: Int, c: Int, d: Int) = setDialogLayout(context, window, a, b, c, d)
    fun setViewWidths(activity: Activity, views: Array<View>, width: Int) = setLinearWidth(activity, views, width)
    fun setViewsWidth(activity: Activity, views: Array<View>, landscapeWidth: Int, portraitWidth: Int) =
        setLinearWidthByOrientation(activity, views, landscapeWidth, portraitWidth)
}
