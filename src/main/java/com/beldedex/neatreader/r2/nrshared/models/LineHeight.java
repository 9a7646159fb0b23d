/*
 * Line-spacing presets, each holding a float multiplier from SMALL at 1.2 to LARGE at 2.0, with a
 * Kotlin-style entries list built once from values().
 */
package com.beldedex.neatreader.r2.nrshared.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LineHeight {
    SMALL(1.2f),
    NORMAL(1.5f),
    MEDIUM(1.8f),
    LARGE(2.0f);

    private static final EnumEntries<LineHeight> entries = EnumEntriesKt.enumEntries(values());
    private float value;

    LineHeight(float value) {
        this.value = value;
    }

    public static EnumEntries<LineHeight> getEntries() {
        return entries;
    }

    public final float getValue() {
        return value;
    }

    /**
     * Changes the multiplier on the shared enum constant itself, so every holder of that preset
     * sees the new value.
     */
    public final void setValue(float value) {
        this.value = value;
    }
}
