/*
 * Lists three profile modes, BASIC, DONOR and FULL, and builds their entries list once from
 * values(), in declaration order.
 */
package com.garreto.blood.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProfileMode {
    BASIC,
    DONOR,
    FULL;

    private static final EnumEntries ENTRIES;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
