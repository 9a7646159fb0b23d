package logging

import android.content.Context

/**
 * The app's error and event reporter. There is no crash-reporting service here: each report goes to the
 * app's log (see [Logger]).
 */
class ErrorLogger(private val context: Context) {

    fun init() = Logger.info("reporting started for %s", context.packageName)

    fun report(msg: String, t: Throwable?) = if (t == null) Logger.info(msg) else Logger.error(t, msg)
    fun reportError(msg: String, t: Throwable?) = report(msg, t)
    fun logError(msg: String, t: Throwable?) = report(msg, t)
    fun error(msg: String, t: Throwable?) = report(msg, t)
    fun log(msg: String) = Logger.info(msg)
    /** The reader page's browser, reported with the page's later errors. */
    fun setUserAgent(userAgent: String) = Logger.info("user agent %s", userAgent)
    fun logEvent(name: String) = Logger.info("event %s", name)
    fun logEvent(name: String, key: String, value: String?) = Logger.info("event %s: %s = %s", name, key, value)

    fun reportUser(userName: String?, server: Int, deviceId: String?) =
        Logger.info("user %s, server %s, device %s", userName, server, deviceId)

    fun reportAgreement(userName: String?, lang: Int, deviceId: String?) =
        Logger.info("terms accepted: user %s, language %s, device %s", userName, lang, deviceId)
}
