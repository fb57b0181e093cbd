/*
 * Defines five reach states and exposes them, in declaration order, as a Kotlin EnumEntries list.
 */
package com.garreto.blood.blood;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReachState {
    SENT,
    BELL,
    NONE,
    FAILED,
    WAITING;

    /**
     * Built once at class initialization, so every getEntries call returns this same instance.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
