/*
 * Lists three navigation layouts; getEntries exposes the constants as one cached EnumEntries list.
 */
package com.garreto.blood.core.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NavMode {
    BAR, RAIL, DRAWER;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
