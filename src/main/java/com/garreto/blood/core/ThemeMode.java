/*
 * Lists three theme choices, each paired with a lowercase code string.
 */
package com.garreto.blood.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThemeMode {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    /**
     * Built once at class load, so getEntries returns the same list each call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String code;

    ThemeMode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
