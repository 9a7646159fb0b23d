/*
 * Six category colours, each carrying a fixed integer code from 1 (GRAY) to 6 (RED) in declaration
 * order, read through getValue.
 */
package com.beldedex.neatreader.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CategoryColor {
    GRAY(1),
    BLUE(2),
    GREEN(3),
    PURPLE(4),
    ORANGE(5),
    RED(6);

    /**
     * Built once from values(), so getEntries hands back the same shared list in declaration order
     * on every call.
     */
    private static final EnumEntries<CategoryColor> ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int value;

    CategoryColor(int value) {
        this.value = value;
    }

    public static EnumEntries<CategoryColor> getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return value;
    }

}
