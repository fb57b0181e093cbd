/*
 * Twelve end reasons, several sharing names with CallFailure constants though the two enums are
 * separate types; getEntries returns one list built at load.
 */
package com.garreto.blood.calls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EndReason {
    HANGUP,
    REMOTE_ENDED,
    DECLINED,
    NO_ANSWER,
    MISSED,
    CANCELLED,
    BUSY,
    FAILED,
    NOT_ALLOWED,
    OFF,
    UNAVAILABLE,
    BLOCKED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EndReason> getEntries() {
        return ENTRIES;
    }
}
