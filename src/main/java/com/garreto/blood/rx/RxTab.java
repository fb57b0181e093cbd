/*
 * Three list tabs; getEntries returns one list, built once from values() and kept in declaration
 * order.
 */
package com.garreto.blood.rx;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RxTab {
    ACTIVE,
    PAST,
    ALL;

    private static final EnumEntries<RxTab> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RxTab> getEntries() {
        return ENTRIES;
    }
}
