/*
 * Six style constants; getEntries exposes them in declaration order through a single list created
 * when the enum is initialized.
 */
package com.garreto.blood.calls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContactStyle {
    ROW,
    PRIMARY_PHONE,
    CHIPS,
    ICONS,
    TILES,
    HALVES;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContactStyle> getEntries() {
        return ENTRIES;
    }
}
