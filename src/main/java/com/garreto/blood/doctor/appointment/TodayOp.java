/*
 * Operations on today's appointments, with package actions last; entries are cached from values(),
 * so ordinals follow declaration order and inserting a constant shifts later ones.
 */
package com.garreto.blood.doctor.appointment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TodayOp {
    START, PAUSE, RESUME, NEXT,
    SET, OK, LATER, WRITE, HISTORY, FEE,
    ARRIVED, NOSHOW, REMOVE, RECEIPT, CONFIRM,
    // Treatment package actions.
    PKG_GIVE, PKG_ATTACH, PKG_DETACH;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
