/*
 * Five chamber state kinds, with an entries list built once from values() in declaration order.
 */
package com.garreto.blood.doctor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChamberStateKind {
    NOW, TODAY, LATER, UNKNOWN, NONE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
