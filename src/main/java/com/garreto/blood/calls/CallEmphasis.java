/*
 * Three constants in a fixed order; getEntries returns one list built from values() when the enum
 * loads.
 */
package com.garreto.blood.calls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallEmphasis {
    EQUAL,
    SECONDARY,
    ICONS;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CallEmphasis> getEntries() {
        return ENTRIES;
    }
}
