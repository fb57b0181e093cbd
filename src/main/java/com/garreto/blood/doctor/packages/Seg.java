/*
 * Three segment states, done, booked and free, with entries cached once from values() in
 * declaration order.
 */
package com.garreto.blood.doctor.packages;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Seg {
    DONE, BOOKED, FREE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
