/*
 * Enumerates four stock-list filters and exposes them through a shared EnumEntries list.
 */
package com.garreto.blood.shop.stock;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Filters for the stock list. */
public enum StockFilter {
    ALL,
    LOW,
    EXP,
    OUT;

    /**
     * Built once from values(), so getEntries returns the same list each call, in declaration
     * order.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
