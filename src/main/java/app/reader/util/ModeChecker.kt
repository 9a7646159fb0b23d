package app.reader.util

import android.os.Build

/**
 * Each check is inclusive, so it returns true on the named release itself.
 */
object ModeChecker {

    fun isQOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun isTiramisuOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    fun isOreoOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun supportsNotificationChannels() = isOreoOrLater()
    fun needsNotificationPermission() = isTiramisuOrLater()
    fun isScopedStorage() = isQOrLater()
    fun skipStoragePermission() = isQOrLater()

    /** From Android 15 the app draws edge to edge, so views take the window insets themselves. */
    fun useWindowInsets() = Build.VERSION.SDK_INT >= 35
    fun useInsetsListener() = useWindowInsets()
    fun isLightMode() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
