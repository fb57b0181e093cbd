/*
 * Five listing categories, each bound to a key string read through getKey, with entries cached
 * once from values().
 */
package com.garreto.blood.listings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Listing category, each with its key. */
public enum ListingType {
    AMBULANCE("ambulance"), DOCTOR("doctor"), PHARMACY("pharmacy"), BLOODBANK("bloodbank"), LAB("lab");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Only the constructor sets this; each key is the constant name in lowercase, for example
     * BLOODBANK gives "bloodbank".
     */
    private final String key;

    private ListingType(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
