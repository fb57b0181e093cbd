/*
 * Seven failure kinds; reordering them changes their ordinals, and getEntries returns the same
 * list, created once from values(), on every call.
 */
package com.garreto.blood.chat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChatFailure {
    RATE_LIMIT,
    NOT_ALLOWED,
    BLOCKED,
    CLOSED,
    TOO_LATE,
    NETWORK,
    OTHER;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ChatFailure> getEntries() {
        return ENTRIES;
    }
}
