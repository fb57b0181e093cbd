/*
 * Three options whose declaration order sets their ordinals; getEntries returns a list built once
 * at class load.
 */
package com.garreto.blood.calls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallOption {
    PHONE,
    APP,
    VIDEO;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CallOption> getEntries() {
        return ENTRIES;
    }
}
