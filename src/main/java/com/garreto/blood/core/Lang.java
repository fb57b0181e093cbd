/*
 * Lists the two supported languages, each paired with a short code string.
 */
package com.garreto.blood.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Lang {
    EN("en"),
    BN("bn");

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
