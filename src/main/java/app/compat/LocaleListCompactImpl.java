/*
 * Keeps an ordered list of distinct locales together with its comma-joined language tags, both
 * fixed at construction. The constructor copies each new locale, skips repeats and builds the tag
 * string in the same pass. The other methods read nothing but these two fields.
 */
package app.compat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

final class LocaleListCompactImpl implements LocaleListInterface {

    /**
     * Distinct locales in first-seen order; never contains null.
     */
    private final Locale[] localeList;

    /**
     * Comma-separated language or language-COUNTRY tags, one per entry of localeList, for example
     * "en-US,fr".
     */
    private final String languageTags;

    /** A group of constants representing the current en and ar pseudolocales. */
    private static final Locale PSEUDO_EN = new Locale("en", "XA");
    private static final Locale PSEUDO_AR = new Locale("ar", "XB");

    private static final Locale[] EMPTY_LOCALES = new Locale[0];
    private static final Locale DEFAULT_LATIN = LocaleTags.forLanguageTag("en-Latn");

    LocaleListCompactImpl(Locale... list) {
        // No locales gives the shared empty array and an empty tag string.
        if (list.length == 0) {
            localeList = EMPTY_LOCALES;
            languageTags = "";
        } else {
            final ArrayList<Locale> localeList = new ArrayList<>();
            final HashSet<Locale> seenLocales = new HashSet<>();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.length; i++) {
                final Locale l = list[i];
                // A null entry aborts construction and names its index, for example "list[2] is
                // null".
                if (l == null) {
                    throw new NullPointerException("list[" + i + "] is null");
                } else if (!seenLocales.contains(l)) {
                    // Each kept locale is a clone, so the stored entries are separate objects from
                    // the caller's.
                    final Locale localeClone = (Locale) l.clone();
                    if (!localeList.isEmpty()) {
                        sb.append(',');
                    }
                    localeList.add(localeClone);
                    LocaleListCompactImpl.appendLocale(sb, localeClone);
                    seenLocales.add(localeClone);
                }
            }
            this.localeList = localeList.toArray(new Locale[0]);
            languageTags = sb.toString();
        }
    }

    /**
     * Writes only the language and, when present, a hyphen and the country; script and variant are
     * left out, so a Locale with language sr, country RS and any variant gives "sr-RS".
     */
    static void appendLocale(StringBuilder resultSb, Locale locale) {
        resultSb.append(locale.getLanguage());
        String country = locale.getCountry();
        if (country != null && !country.isEmpty()) {
            resultSb.append('-');
            resultSb.append(locale.getCountry());
        }
    }

    public String toLanguageTags() {
        return languageTags;
    }

    public Object getFirst() {
        return null;
    }

    /**
     * Two lists are equal when they hold equal locales in the same order, so (en, fr) differs from
     * (fr, en).
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LocaleListCompactImpl)) {
            return false;
        }

        final Locale[] otherLocaleList = ((LocaleListCompactImpl) other).localeList;
        if (localeList.length != otherLocaleList.length) {
            return false;
        }

        for (int i = 0; i < localeList.length; i++) {
            if (!localeList[i].equals(otherLocaleList[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * An index outside 0 to size()-1 returns null instead of throwing.
     */
    public Locale get(int index) {
        return index >= 0
                && index < localeList.length ? localeList[index] : null;
    }

    /**
     * Same 31-based fold as List.hashCode, starting from 1, so equal lists give equal hashes.
     */
    public int hashCode() {
        int result = 1;
        for (Locale locale : this.localeList) {
            result = 31 * result + locale.hashCode();
        }
        return result;
    }

    public boolean isEmpty() {
        return localeList.length == 0;
    }

    public int size() {
        return localeList.length;
    }

    /**
     * Uses Locale.toString, so entries appear as en_US rather than in the form of toLanguageTags,
     * giving for example [en_US,fr].
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < localeList.length; i++) {
            sb.append(localeList[i]);
            if (i < localeList.length - 1) {
                sb.append(',');
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
