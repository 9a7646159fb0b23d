/*
 * Two image formats, each carrying a fixed lowercase extension string ("jpg" or "png"), with a
 * Kotlin EnumEntries list built once from values() for iteration.
 */
package com.beldedex.neatreader.r2.nrshared.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ImageFormat {
    JPG("jpg"),
    PNG("png");

    private static final EnumEntries<ImageFormat> entries = EnumEntriesKt.enumEntries(values());
    final private String value;

    ImageFormat(String value) {
        this.value = value;
    }

    public static EnumEntries<ImageFormat> getEntries() {
        return entries;
    }

    public final String getValue() {
        return value;
    }
}
