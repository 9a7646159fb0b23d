package config

import app.reader.util.DeviceInfo2

/**
 * App-wide settings: the version, the book formats the app takes, the port base of the book server and the
 * server the app talks to. The server's base URL follows the chosen site; the setting
 * `neatreader.server.url` (a system property) points it elsewhere, e.g. at a server on this machine.
 */
object AppVersionProvider {

    /** The version the app reports to the server and shows in About. */
    const val VERSION_NAME = "8.1.8"
    const val SERVER_URL_SETTING = "neatreader.server.url"

    private val channels = arrayOf("epub", "txt", "pdf", "mobi", "azw", "azw3")

    @JvmStatic
    var basePort: Int = 0

    @Volatile
    private var siteUrl: String = DeviceInfo2.getWebsiteBaseUrl(111)

    /** "Version " followed by the version name. */
    @JvmStatic
    fun fullVersion(): String = "Version $VERSION_NAME"

    @JvmStatic
    fun getVersionInfo(): String = fullVersion()

    /** The book file extensions the app takes, without the dot. */
    fun getChannels(): Array<String> = channels

    /** The chosen site's base URL. */
    fun selectedServer(): String = siteUrl

    fun setClickCount(url: String) {
        siteUrl = url
    }

    /** The API base URL, ending in a slash as Retrofit wants it. */
    @JvmStatic
    fun getBaseUrl(): String {
        val url = System.getProperty(SERVER_URL_SETTING) ?: siteUrl
        return if (url.endsWith("/")) url else "$url/"
    }
}
