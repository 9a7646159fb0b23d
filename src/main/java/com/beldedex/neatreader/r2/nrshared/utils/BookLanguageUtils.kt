/*
 * Classifies a book's language as Chinese or Western and uses that to choose fonts. It also
 * returns fixed page addresses for the international or local site, and the app version name.
 * getBookLanguage reduces the metadata's first language to a tag, getLanguageIndex turns a tag
 * into ZH or EN, and getFontName and getBookFont use that index to pick a Chinese or Western font.
 * The language checks lowercase with the process default locale, which
 * DeviceInfo2.createLocalizedContext can change.
 */
package com.beldedex.neatreader.r2.nrshared.utils

import com.beldedex.neatreader.r2.model.BookFont
import com.beldedex.neatreader.r2.model.BookSettings
import com.beldedex.neatreader.r2.model.Language
import org.readium.r2.shared.Metadata
import config.AppVersionProvider
import java.util.Locale

object BookLanguageUtils {

    /**
     * ZH and EN are the only values getLanguageIndex returns.
     */
    const val ZH = 0
    const val EN = 1

    /**
     * Chinese tags always give ZH and tags accepted by isEnglishLanguage give EN. Any other tag
     * gives ZH only when systemLanguageFirst is true, and EN otherwise.
     */
    fun getLanguageIndex(bookLanguage: String, systemLanguageFirst: Boolean): Int {
        return if (isChineseLanguage(bookLanguage)
            || (!isEnglishLanguage(bookLanguage) && systemLanguageFirst)
        ) {
            ZH
        } else {
            EN
        }
    }

    /**
     * Only the first metadata language is examined. A Chinese variant is normalised to
     * Language.CHINA.value, any other tag is returned as is, and with no languages the
     * BookFont.DEFAULT value is returned.
     */
    fun getBookLanguage(metadata: Metadata): String {
        var bookLanguage = BookFont.DEFAULT.value
        if (metadata.languages.isNotEmpty()) {
            val language = metadata.languages[0]
            if (isChineseLanguage(language)) {
                bookLanguage = Language.CHINA.value
            } else {
                bookLanguage = language
            }
        }

        return bookLanguage
    }

    // Maps the font family option to a Chinese or a Western font depending on the book language
    fun getFontName(fontFamily: Int, bookLanguage: String, systemLanguageFirst: Boolean): String {
        val languageIndex = getLanguageIndex(bookLanguage, systemLanguageFirst)

        // Options 1 to 4 each pair a Chinese font with a Western one. For example, option 3 gives
        // SHUSONG_JIAN for a ZH index and LATO otherwise. Any other option gives the default font
        // regardless of language.
        return when (fontFamily) {
            1 -> {
                if (languageIndex == ZH) {
                    BookFont.HEITI_JIAN.value
                } else {
                    BookFont.SANS_SERIF.value
                }
            }
            2 -> {
                if (languageIndex == ZH) {
                    BookFont.FANGSONG_JIAN.value
                } else {
                    BookFont.MONOSPACE.value
                }
            }
            3 -> {
                if (languageIndex == ZH) {
                    BookFont.SHUSONG_JIAN.value
                } else {
                    BookFont.LATO.value
                }
            }
            4 -> {
                if (languageIndex == ZH) {
                    BookFont.KAITI_JIAN.value
                } else {
                    BookFont.OPEN_SANS.value
                }
            }
            else -> {
                BookFont.DEFAULT.value
            }
        }
    }

    fun getBookFont(bookSettings: BookSettings, metadata: Metadata, systemLanguageFirst: Boolean): String {
        val bookLanguage = getBookLanguage(metadata)
        val languageIndex = getLanguageIndex(bookLanguage, systemLanguageFirst)

        return if (languageIndex == ZH) {
            // fontFamilyMap must be non-null or the !! throws. The map is looked up by the CHINA
            // or ENGLISH language value, and a missing entry falls back to the default font.
            return bookSettings.fontFamilyMap!![Language.CHINA.value] ?: BookFont.DEFAULT.value
        } else {
            bookSettings.fontFamilyMap!![Language.ENGLISH.value] ?: BookFont.DEFAULT.value
        }
    }

    fun isChineseLanguage(bookLanguage: String): Boolean {
        val language = bookLanguage.lowercase(Locale.getDefault())
        // Matches the exact CHINA value, any tag starting with it, or one of five exact aliases.
        return language == Language.CHINA.value || language.startsWith(Language.CHINA.value) || language == Language.CHINA_ALIAS1.value || language == Language.CHINA_ALIAS2.value || language == Language.CHINA_ALIAS3.value || language == Language.CHINA_ALIAS4.value || language == Language.CHINA_ALIAS5.value
    }

    fun isEnglishLanguage(bookLanguage: String): Boolean {
        val language = bookLanguage.lowercase(Locale.getDefault())
        // Besides English, tags starting with the Spanish, German, French, Italian, Swedish,
        // Russian, Portuguese or Danish values also return true, so those books take the EN branch
        // in getLanguageIndex.
        return language == Language.ENGLISH.value || language.startsWith(Language.ENGLISH.value) || language == Language.ENGLISH_ALIAS2.value || language.startsWith(
            Language.SPANISH.value
        ) || language.startsWith(Language.GERMAN.value) || language.startsWith(Language.FRENCH.value) || language.startsWith(
            Language.ITALIAN.value
        ) || language.startsWith(Language.SWEDISH.value) || language.startsWith(Language.RUSSIAN.value) || language.startsWith(
            Language.PORTUGUESE.value
        ) || language.startsWith(Language.DANISH.value)
    }

    /**
     * Each address getter returns the global-site address when isInternational is true and the
     * local-site one otherwise.
     */
    fun getAboutUrl(isInternational: Boolean): String {
        return if (isInternational) {
            "https://www.global-site.example/info#target=about"
        } else {
            "https://www.local-site.example/info#target=about"
        }
    }

    fun getContactUrl(isInternational: Boolean): String {
        return if (isInternational) {
            "https://www.global-site.example/info#target=contact"
        } else {
            "https://www.local-site.example/info#target=contact"
        }
    }

    fun getAccountDeleteUrl(isInternational: Boolean): String {
        return if (isInternational) {
            "https://www.global-site.example/account-delete-info"
        } else {
            "https://www.local-site.example/account-delete-info"
        }
    }

    fun getResetPasswordUrl(isInternational: Boolean): String {
        return if (isInternational) {
            "https://www.global-site.example/users/reset_password_mobile"
        } else {
            "https://www.local-site.example/users/reset_password_mobile"
        }
    }

    fun getMembershipUrl(isInternational: Boolean): String {
        return if (isInternational) {
            "https://www.global-site.example/membership-mobile"
        } else {
            "https://www.local-site.example/membership-mobile"
        }
    }

    fun getPrivacyUrl(isInternational: Boolean): String {
        // Here the two variants differ in path as well as host.
        return if (isInternational) {
            "https://www.global-site.example/info#target=privacy"
        } else {
            "https://www.local-site.example/mobile-privacy-info"
        }
    }

    fun getThirdPartyLoginUrl(): String {
        // Has no international variant; the local-site address is always returned.
        return "https://www.local-site.example/article/20190805-third-party-login-notification"
    }

    fun getUpgradeUrl(isInternational: Boolean): String {
        // Returns a format template rather than a ready address. Its four %s slots are filled in
        // order with os, version, login token and device id, for example through String.format.
        return if (isInternational) {
            "https://www.global-site.example/account/upgrade?os=%s&version=%s&logintoken=%s&deviceid=%s"
        } else {
            "https://www.local-site.example/account/upgrade?os=%s&version=%s&logintoken=%s&deviceid=%s"
        }
    }

    fun getAgreementUrl(isInternational: Boolean): String {
        return if (isInternational) {
            "https://www.global-site.example/info#target=agreement"
        } else {
            "https://www.local-site.example/info#target=agreement"
        }
    }

    fun getVersionName(): String {
        // Drops the first eight characters of the version info; a string shorter than eight
        // characters throws StringIndexOutOfBoundsException.
        return AppVersionProvider.getVersionInfo().substring(8)
    }

}
