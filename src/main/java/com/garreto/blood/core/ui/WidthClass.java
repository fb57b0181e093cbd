package com.garreto.blood.core.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

// Width buckets: COMPACT below 600 dp, MEDIUM from 600 dp, EXPANDED from 840 dp.
public enum WidthClass {
    /**
     * Declared from narrowest to widest, so ordinal rises with width.
     */
    COMPACT, MEDIUM, EXPANDED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
