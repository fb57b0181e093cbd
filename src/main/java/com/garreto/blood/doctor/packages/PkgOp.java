/*
 * Three package operations, give, attach and detach, with an entries list cached once from
 * values() in declaration order.
 */
package com.garreto.blood.doctor.packages;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PkgOp {
    GIVE, ATTACH, DETACH;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
