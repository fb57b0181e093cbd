package com.garreto.blood.calls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Call failure kinds. ENTRIES is created once, so every getEntries call shares it.
 */
public enum CallFailure {
    NOT_ALLOWED,
    BLOCKED,
    OFF,
    BUSY,
    GONE,
    UNAVAILABLE,
    RATE_LIMIT,
    NETWORK,
    OTHER;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CallFailure> getEntries() {
        return ENTRIES;
    }
}
