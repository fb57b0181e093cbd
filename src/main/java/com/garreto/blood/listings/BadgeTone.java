/*
 * Four badge tones, good, neutral, warn and info, with entries cached once from values() in
 * declaration order.
 */
package com.garreto.blood.listings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BadgeTone {
    GOOD, NEUTRAL, WARN, INFO;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
