/*
 * Six payment views, declared from no fee through refunded, with an entries list built once from
 * values().
 */
package com.garreto.blood.doctor.appointment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PayView {
    NO_FEE, UNPAID, CLAIMED, PAID, REJECTED, REFUNDED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
