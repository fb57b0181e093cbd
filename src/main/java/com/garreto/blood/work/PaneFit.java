package com.garreto.blood.work;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** How a pane fits the space it is given. */
public enum PaneFit {
    SCROLL,
    WIDE,
    SELF;

    /**
     * Declaration order sets this list's order and every ordinal.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
