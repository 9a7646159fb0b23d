package app.reader.util

import config.AppVersionProvider
import com.beldedex.neatreader.r2.nrshared.models.BookFont
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.Language
import java.util.Locale
import org.readium.r2.shared.Metadata

object ReaderLinks {

    // Language groups returned by getLanguageGroup
    const val ZH = 0
    const val EN = 1

    /**
     * Returns the font the user chose for the book's language group, or the default font.
     */
    fun resolveBookFont(bookSettings: BookSettings, metadata: Metadata, international: Boolean): String {
        val lang = detectLanguage(metadata)
        val langGrp = getLanguageGroup(lang, international)
        // Map language group to app language constant: ZH(0)=Chinese, EN(1)=other
        val appLanguage = if (langGrp == ZH) Language.CHINA.value else Language.ENGLISH.value
        // The !! throws NullPointerException when fontFamilyMap is null. A map with no entry for
        // this language falls through to the default font.
        val fontFamilyName = bookSettings.fontFamilyMap!![appLanguage]
        if (fontFamilyName != null) {
            return fontFamilyName
        }
        return BookFont.DEFAULT.value
    }

    fun detectLanguage(metadata: Metadata): String {
        if (metadata.languages.isNotEmpty()) {
            // Only the first listed language counts. Any Chinese variant is normalised to
            // Language.CHINA.value, so callers see one code for all of them.
            val language = metadata.languages[0]
            return if (isChineseLanguage(language)) Language.CHINA.value else language
        }
        return BookFont.DEFAULT.value
    }

    // Maps a font slot (1-4) to a Chinese or a Latin font, depending on the book's language group.
    fun resolveFontName(fontId: Int, bookLanguage: String, international: Boolean): String {
        val languageGroup = getLanguageGroup(bookLanguage, international)
        // Slot ids outside 1 to 4, including 0 and negatives, give the default font.
        return when (fontId) {
            2 -> if (languageGroup == ZH) BookFont.FANGSONG_JIAN.value else BookFont.MONOSPACE.value
            1 -> if (languageGroup == ZH) BookFont.HEITI_JIAN.value else BookFont.SANS_SERIF.value
            3 -> if (languageGroup == ZH) BookFont.SHUSONG_JIAN.value else BookFont.LATO.value
            4 -> if (languageGroup == ZH) BookFont.KAITI_JIAN.value else BookFont.OPEN_SANS.value
            else -> BookFont.DEFAULT.value
        }
    }

    /**
     * Language grouping: returns ZH(0) for Chinese, EN(1) for English and the other listed
     * Western languages; any other language is ZH when [international] is set, else EN.
     */
    fun getLanguageGroup(bookLanguage: String, international: Boolean): Int {
        // Chinese is checked before the Latin list, so a tag matching both groups resolves to ZH.
        if (isChineseLanguage(bookLanguage)) {
            return ZH
        }
        if (isLatinLanguage(bookLanguage)) {
            return EN
        }
        // Unlisted languages follow the site choice: ZH on the international site, EN otherwise.
        return if (international) ZH else EN
    }

    fun isChineseLanguage(bookLanguage: String): Boolean {
        // Locale.ROOT keeps the lowercasing independent of the device locale, which could
        // otherwise change letters such as "I" and break the comparisons.
        val lower = bookLanguage.lowercase(Locale.ROOT)
        val language = Language.CHINA
        // Prefix matching accepts any tag that begins with the base value, such as one with a
        // region suffix. The aliases match only exactly.
        return lower == language.value || lower.startsWith(language.value)
            || lower == Language.CHINA_ALIAS1.value || lower == Language.CHINA_ALIAS2.value
            || lower == Language.CHINA_ALIAS3.value || lower == Language.CHINA_ALIAS4.value
            || lower == Language.CHINA_ALIAS5.value
    }

    fun isLatinLanguage(bookLanguage: String): Boolean {
        val lower = bookLanguage.lowercase(Locale.ROOT)
        val language = Language.ENGLISH
        // ENGLISH_ALIAS2 must match exactly; the other languages match by prefix.
        return lower == language.value || lower.startsWith(language.value)
            || lower == Language.ENGLISH_ALIAS2.value || lower.startsWith(Language.SPANISH.value)
            || lower.startsWith(Language.GERMAN.value)
            || lower.startsWith(Language.FRENCH.value)
            || lower.startsWith(Language.ITALIAN.value)
            || lower.startsWith(Language.SWEDISH.value)
            || lower.startsWith(Language.RUSSIAN.value)
            || lower.startsWith(Language.PORTUGUESE.value)
            || lower.startsWith(Language.DANISH.value)
    }

    // --- Site links; `international` selects the international site ---

    fun agreementUrl(international: Boolean): String =
        if (international) "https://www.app-global.example/info#target=agreement"
        else "https://www.app-china.example/info#target=agreement"

    /**
     * Only the non-international privacy link uses a separate page rather than an #target
     * fragment.
     */
    fun privacyUrl(international: Boolean): String =
        if (international) "https://www.app-global.example/info#target=privacy"
        else "https://www.app-china.example/mobile-privacy-info"

    fun aboutUrl(international: Boolean): String =
        if (international) "https://www.app-global.example/info#target=about"
        else "https://www.app-china.example/info#target=about"

    fun contactUrl(international: Boolean): String =
        if (international) "https://www.app-global.example/info#target=contact"
        else "https://www.app-china.example/info#target=contact"

    /**
     * substring(8) throws StringIndexOutOfBoundsException if the provider's value is shorter than
     * 8 characters.
     */
    fun getAppVersion(): String {
        // Skips the 8-character prefix of the provider's value
        return AppVersionProvider.fullVersion().substring(8)
    }

    /** The membership plans page, in the app's assets (assets/membership/index.html). */
    private const val PLANS_PAGE = "file:///android_asset/membership/index.html"

    fun upgradeUrl(international: Boolean): String {
        // The template is returned unformatted. Callers must fill the four %s in order: os,
        // version, logintoken, deviceid. The page sends the website's orders to the app's server.
        return "$PLANS_PAGE?server=${AppVersionProvider.getBaseUrl()}&os=%s&version=%s&logintoken=%s&deviceid=%s"
    }

    fun resetPasswordUrl(international: Boolean): String =
        if (international) "https://www.app-global.example/users/reset_password_mobile"
        else "https://www.app-china.example/users/reset_password_mobile"

    fun deleteAccountUrl(international: Boolean): String =
        if (international) "https://www.app-global.example/account-delete-info"
        else "https://www.app-china.example/account-delete-info"

    fun membershipUrl(international: Boolean): String = PLANS_PAGE

    /**
     * There is only one link here, and it is returned whatever the site.
     */
    fun thirdPartyLoginNoticeUrl(): String =
        "https://www.app-china.example/article/20190805-third-party-login-notification"

}
