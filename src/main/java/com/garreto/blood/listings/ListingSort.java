/*
 * Each sort option carries a fixed wire string, read through getWire, with entries cached once
 * from values().
 */
package com.garreto.blood.listings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Listing sort options, each with its wire key. */
public enum ListingSort {
    NEAR("near"), RATING("rating"), OPEN("open");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Only the constructor sets this, so each constant's string never changes; every value is the
     * constant name in lowercase.
     */
    private final String wire;

    private ListingSort(String wire) {
        this.wire = wire;
    }

    public final String getWire() {
        return this.wire;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
