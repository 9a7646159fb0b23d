/*
 * Gathers device and locale data: a DeviceInfo built from build properties and webview sizes, a
 * stable device id made as a UUID from hashes of build fields, a small JSON summary and a platform
 * name. It also builds a Context for the app language stored in the UserProfile preferences, and
 * as a side effect sets the process-wide default locale that other lowercase calls depend on.
 * restartApp relaunches the app through its launch intent, and getWebsiteBaseUrl picks a base
 * address from a domain code. The one-line functions at the end only delegate, so each returns
 * whatever the method it calls returns.
 */
package app.reader.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import com.beldedex.neatreader.r2.nrshared.models.DeviceInfo
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

object DeviceInfo2 {

    private const val SERIAL = "SERIAL"
    private const val DEFAULT_SERIAL = "0123456ABCDEFGHI"

    /**
     * Reports "pad" when DeviceUtils.isLargeScreen is true and "phone" otherwise. The language is
     * "zh-Hans" only when chinese is true, else "en". The webview sizes and top inset are passed
     * to the builder as given.
     */
    fun createDeviceInfo(context: Context, webviewHeight: Int, webviewWidth: Int, unsafeTopHeight: Int, chinese: Boolean): DeviceInfo {
        var deviceType = "phone"
        if (DeviceUtils.isLargeScreen(context)) {
            deviceType = "pad"
        }

        return DeviceInfo.Builder()
            .withOsVersion(Build.VERSION.RELEASE)
            .withDeviceType(deviceType)
            .withModel(Build.MODEL)
            .withWebviewHeight(webviewHeight)
            .withWebviewWidth(webviewWidth)
            .withUnsafeTopHeight(unsafeTopHeight)
            .withLanguage(if (chinese) "zh-Hans" else "en")
            .build()
    }

    fun getDeviceId(): String {
        var realSerial = DEFAULT_SERIAL
        try {
            // Build.SERIAL is read by reflection; if the field is missing, null, or reading it
            // throws, DEFAULT_SERIAL is kept.
            val serialObj = Build::class.java.getField(SERIAL).get(null)
            if (null != serialObj) {
                realSerial = serialObj.toString()
            }
        } catch (e: Exception) {
        }

        // Appends thirteen single digits to "35", each a field length modulo 10, so the string is
        // always 15 characters long. For example, a MODEL of length 12 contributes "2".
        val m_szDevIDShort = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.SUPPORTED_ABIS.size % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10 // 13

        // Both UUID halves are String.hashCode values widened to Long, so each is sign-extended
        // from 32 bits. The same build fields and serial always give the same id.
        return UUID(m_szDevIDShort.hashCode().toLong(), realSerial.hashCode().toLong()).toString()
    }

    fun getDeviceInfoJson(): String {
        val jsonObject = JSONObject()
        try {
            // "locale" holds only the default locale's country code, not a full language tag. If
            // put throws JSONException, the keys added before it stay in the output.
            jsonObject.put("locale", Locale.getDefault().country)
            jsonObject.put("language", Locale.getDefault().language)
            jsonObject.put("android-version", Build.VERSION.RELEASE)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("manufacturer", Build.MANUFACTURER)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject.toString()
    }

    fun getPlatformName(context: Context): String {
        return if (DeviceUtils.isLargeScreen(context)) {
            "android-pad"
        } else {
            "android-phone"
        }
    }

    fun restartApp(context: Context) {
        val packageManager = context.packageManager
        // Throws IllegalArgumentException when the package has no launch intent.
        val intent = requireNotNull(packageManager.getLaunchIntentForPackage(context.packageName)) {
            "Unable to get launch intent for ${context.packageCodePath}."
        }
        // CLEAR_TASK together with NEW_TASK discards the existing task and starts the launcher
        // activity in a fresh one. NEW_TASK also lets a non-Activity context start it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun getAppLanguage(context: Context): Int {
        val settings: SharedPreferences =
            context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // -1 means no language was chosen, and getLocalizedContext then returns null.
        return settings.getInt("APP_LANGUAGE", -1)
    }

    private fun getSystemLocale(): Locale {
        val locale: Locale
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0)
        } else {
            locale = Locale.getDefault()
        }
        return locale
    }

    private fun getLocaleForLanguage(language: Int): Locale {
        // 0 selects Locale.CHINA and 1 selects Locale.ENGLISH. Any other value follows the system
        // locale, giving CHINA only when its language is "zh".
        return when (language) {
            0 -> {
                Locale.CHINA
            }
            1 -> {
                Locale.ENGLISH
            }
            else -> {
                if (getSystemLocale().language == "zh") {
                    Locale.CHINA
                } else {
                    Locale.ENGLISH
                }
            }
        }

    }

    private fun createLocalizedContext(context: Context, locale: Locale): Context {
        // This changes the process-wide default locale, which also affects the lowercase() calls
        // in ReaderLinks.
        Locale.setDefault(locale)

        val res = context.resources
        // Copying the configuration leaves the resources' own configuration untouched when
        // setLocale runs.
        val config = Configuration(res.configuration)
        config.setLocale(locale)

        // Returns a new context while the passed one keeps its old resources, so callers must use
        // the returned context.
        return context.createConfigurationContext(config)
    }

    /**
     * Returns null when no app language is stored, so the caller keeps its own context. Otherwise
     * it also changes the default locale through createLocalizedContext.
     */
    fun getLocalizedContext(context: Context): Context? {
        var localizedContext: Context? = null
        val language = getAppLanguage(context)
        if (language != -1) {
            localizedContext = createLocalizedContext(context, getLocaleForLanguage(language))
        }

        return localizedContext
    }

    fun getWebsiteBaseUrl(domain: Int): String {
        // Only domain code 110 yields the local-site base; every other value, including unknown
        // ones, yields the global one.
        return if (domain == 110) {
            "https://www.local-site.example"
        } else {
            "https://www.global-site.example"
        }
    }


    fun wrapContext(context: Context) = getLocalizedContext(context)
    fun createDeviceId() = getDeviceId()
    fun getDeviceId(context: Context) = getPlatformName(context)
    fun getAndroidVersion(context: Context) = getPlatformName(context)
    fun getDeviceModel() = getDeviceInfoJson()
    fun getDeviceName() = getDeviceInfoJson()
    fun getClickCount(server: Int) = getWebsiteBaseUrl(server)

    /** After the language or server changed, or the user left: start over from the launcher. */
    fun collect(context: Context) = restartApp(context)
    fun saveDeviceInfo(context: Context) = restartApp(context)
    fun onLoggedOut(context: Context) = restartApp(context)
    fun handleInvalidStatus(activity: Activity) = restartApp(activity)
}
