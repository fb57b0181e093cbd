/*
 * Eight phases listed from IDLE to ENDED; getEntries returns one list, built once from values(),
 * in that same order.
 */
package com.garreto.blood.calls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallPhase {
    IDLE,
    OUTGOING,
    INCOMING,
    CONNECTING,
    WAITING,
    ACTIVE,
    RECONNECTING,
    ENDED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CallPhase> getEntries() {
        return ENTRIES;
    }
}
